/*
 * Gives the confirm and reset buttons a pressed text colour while touched. The colour returns to
 * white on release, on cancel, or when the finger slides outside the button.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class HttpButtonTouchListener implements
    View.OnTouchListener
{
    final HttpParamAct activity;

    HttpButtonTouchListener(HttpParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The cast means this listener may only be set on Button views; any other view throws
        // ClassCastException.
        Button button = (Button) v;
        int action = event.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            // Buttons other than confirmButton and resetButton keep their colour on down, but
            // still turn white on up.
            if (button == activity.confirmButton)
            {
                button.setTextColor(0xff006ac0);
            }
            else if (button == activity.resetButton)
            {
                button.setTextColor(0xffff991d);
            }
            break;
        // Every button returns to white on up, on cancel or after moving outside the view.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            button.setTextColor(Color.WHITE);
            break;
        case MotionEvent.ACTION_MOVE:
            if (activity.isOutside(event, v))
            {
                button.setTextColor(Color.WHITE);
            }
            break;
        default:
            break;
        }
        // Returning false keeps the event unconsumed, so the button's normal click still fires.
        return false;
    }
}
