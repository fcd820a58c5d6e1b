/*
 * Touch listener that routes every colour change through CoverageInParamAct.setInfoTextColor and
 * leaves the view's own event handling alone. The leave test is handed to the activity's
 * isOutsideView with the raw event and the touched view. Cancel and any other action fall to
 * default and change nothing, so after a cancel the text keeps the pressed colour until a later up
 * or an outside move.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Gives the info text a pressed colour while this view is touched.
 */
class CoverageApInfoTouchListener implements
    View.OnTouchListener
{
    /**
     * Activity whose info text is recoloured; set once in the constructor.
     */
    final CoverageInParamAct activity;

    CoverageApInfoTouchListener(CoverageInParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        int action = event.getAction();
        switch (action)
        {
        // The pressed colour is set on down, and white returns on up or once the finger leaves the
        // view.
        case MotionEvent.ACTION_DOWN:
            activity.setInfoTextColor(0xff006ac0);
            break;
        case MotionEvent.ACTION_UP:
            activity.setInfoTextColor(Color.WHITE);
            break;
        case MotionEvent.ACTION_MOVE:
            if (activity.isOutsideView(event, v))
            {
                activity.setInfoTextColor(Color.WHITE);
            }
            break;
        default:
            break;
        }
        // Not consumed, so the view's click listener still fires.
        return false;
    }
}
