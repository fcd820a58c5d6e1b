/*
 * Gives the confirm and default buttons a pressed text colour on touch-down. The colour goes back
 * to white on release or when a move leaves the button.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

class PingButtonTouchListener implements
    View.OnTouchListener
{
    final PingParamAct activity;

    PingButtonTouchListener(PingParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // The cast restricts this listener to Button views; any other view throws
        // ClassCastException.
        Button button = (Button) v;
        int action = event.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            if (button == activity.confirmButton)
            {
                button.setTextColor(0xff006ac0);
            }
            else if (button == activity.defaultButton)
            {
                button.setTextColor(0xffff991d);
            }
            break;
        case MotionEvent.ACTION_UP:
            button.setTextColor(Color.WHITE);
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving back inside does not restore the pressed colour; only a new down does.
            if (activity.isOutsideView(event, v))
            {
                button.setTextColor(Color.WHITE);
            }
            break;
        default:
            break;
        }
        // Returning false keeps the click handling of the button intact.
        return false;
    }
}
