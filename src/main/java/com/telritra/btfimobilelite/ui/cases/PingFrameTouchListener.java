/*
 * On a touch-down, highlights the frame at its fixed index; this listener never resets it.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.R;

class PingFrameTouchListener implements
    View.OnTouchListener
{
    final PingParamAct activity;
    private final int index;

    PingFrameTouchListener(PingParamAct activity, int index)
    {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            activity.frames[index].setImageResource(R.drawable.param_frame_bg_focus);
            break;
        default:
            break;
        }
        // Returning false lets the view go on with its own touch handling.
        return false;
    }
}
