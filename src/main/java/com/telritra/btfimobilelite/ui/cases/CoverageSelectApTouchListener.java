/*
 * Touch listener that writes the pressed colour straight to the activity's selectApButton field,
 * whatever view it is attached to, while isOutsideView checks the touched view v. A cancel or any
 * other action changes nothing, so the button keeps its current colour until a later up or an
 * outside move.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the select-AP button a pressed text colour while touched.
 */
class CoverageSelectApTouchListener implements
    View.OnTouchListener
{
    final CoverageInParamAct activity;

    CoverageSelectApTouchListener(CoverageInParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
        // The pressed colour is set on down, and white returns on up or when the finger moves
        // outside the view.
        case MotionEvent.ACTION_DOWN:
            activity.selectApButton.setTextColor(0xff006ac0);
            break;
        case MotionEvent.ACTION_UP:
            activity.selectApButton.setTextColor(Color.WHITE);
            break;
        case MotionEvent.ACTION_MOVE:
            // A move that stays inside the view leaves the pressed colour in place.
            if (activity.isOutsideView(event, v))
            {
                activity.selectApButton.setTextColor(Color.WHITE);
            }
            break;
        default:
            break;
        }
        // Returning false keeps the normal click handling working.
        return false;
    }
}
