/*
 * On a touch-down, highlights the frame at its fixed index. This listener never resets that frame.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.R;

class HttpFrameTouchListener implements
    View.OnTouchListener
{
    final HttpParamAct activity;
    private final int index;

    HttpFrameTouchListener(HttpParamAct activity, int index)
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
        // Returning false lets the view's own touch handling still run.
        return false;
    }
}
