package com.telritra.btfimobilelite.ui.cases;

import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.R;

/**
 * Highlights only the touched frame, and the save state frame is always reset.
 */
class WebFrameTouchListener implements
    View.OnTouchListener
{
    private final int index;
    final WebParamAct activity;

    WebFrameTouchListener(WebParamAct activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The loop runs to the length of editTexts, so frames must be at least that long.
        for (int i = 0; i < activity.editTexts.length; i++)
        {
            if (index == i)
            {
                activity.frames[i].setImageResource(R.drawable.param_frame_bg_focus);
            }
            else
            {
                activity.frames[i].setImageResource(R.drawable.param_frame_bg_normal);
            }
        }
        activity.saveStateFrame.setImageResource(R.drawable.param_frame_bg_normal);
        // Unconsumed, so the touched view still handles the event.
        return false;
    }
}
