/*
 * Switches the frame at its index between the focused and normal images on each focus change.
 * Disabled views are ignored, so a locked field's frame stays as it was set elsewhere.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.util.Logger;

class PingFrameFocusListener implements
    View.OnFocusChangeListener
{
    final PingParamAct activity;
    private final int index;

    PingFrameFocusListener(PingParamAct activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // For a disabled view, this logs a warning with the view id and returns, leaving the frame
        // unchanged.
        if (!v.isEnabled())
        {
            Logger.warn("PingParamAct",
                "<func: onFocusChange> the view is diabled, just reutrn, view:"
                    + v.getId());
            return;
        }
        if (hasFocus)
        {
            activity.frames[index].setImageResource(R.drawable.param_frame_bg_focus);
        }
        else
        {
            activity.frames[index].setImageResource(R.drawable.param_frame_bg_normal);
        }
    }
}
