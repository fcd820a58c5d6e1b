package com.telritra.btfimobilelite.ui.cases;

import android.widget.CompoundButton;

import com.telritra.btfimobilelite.R;

/**
 * Any change, whether checked or unchecked, moves the highlight from the three radio frames to the
 * custom frame.
 */
class WebCheckedChangeListener implements
    CompoundButton.OnCheckedChangeListener
{
    final WebParamAct activity;

    WebCheckedChangeListener(WebParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        activity.radioFrame1.setImageResource(R.drawable.param_frame_bg_normal);
        activity.radioFrame2.setImageResource(R.drawable.param_frame_bg_normal);
        activity.radioFrame3.setImageResource(R.drawable.param_frame_bg_normal);
        activity.customFrame.setImageResource(R.drawable.param_frame_bg_focus);
    }
}
