package com.telritra.btfimobilelite.ui.cases;

import android.widget.CompoundButton;

import com.telritra.btfimobilelite.R;

/**
 * Any change, whether checked or unchecked, moves the highlight from the three text field frames to
 * the save state frame.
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
        activity.userNameFrame.setImageResource(R.drawable.param_frame_bg_normal);
        activity.passwordFrame.setImageResource(R.drawable.param_frame_bg_normal);
        activity.totalTimesFrame.setImageResource(R.drawable.param_frame_bg_normal);
        activity.saveStateFrame.setImageResource(R.drawable.param_frame_bg_focus);
    }
}
