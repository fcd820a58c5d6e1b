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
        activity.viewOne.setImageResource(R.drawable.param_frame_bg_normal);
        activity.viewTwo.setImageResource(R.drawable.param_frame_bg_normal);
        activity.viewThree.setImageResource(R.drawable.param_frame_bg_normal);
        activity.viewFour.setImageResource(R.drawable.param_frame_bg_focus);
    }
}
