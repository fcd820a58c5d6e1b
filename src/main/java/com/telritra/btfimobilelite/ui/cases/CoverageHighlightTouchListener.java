/*
 * Touch handler that recolours the activity's confirm button as a press highlight: the pressed
 * colour on down, and white on up or when a move leaves the touched view.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class CoverageHighlightTouchListener implements
    View.OnTouchListener
{
    final CoverageInParamAct activity;

    CoverageHighlightTouchListener(CoverageInParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            activity.confirmButton.setTextColor(0xff006ac0);
            break;
        case MotionEvent.ACTION_UP:
            activity.confirmButton.setTextColor(Color.WHITE);
            break;
        case MotionEvent.ACTION_MOVE:
            // The outside test uses the touched view v, while the colour change always goes to
            // confirmButton, so the two only match when this listener is set on confirmButton
            // itself.
            if (activity.isOutsideView(event, v))
            {
                activity.confirmButton.setTextColor(Color.WHITE);
            }
            break;
        default:
            break;
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still run.
        return false;
    }
}
