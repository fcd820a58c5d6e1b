/*
 * Exit button: closes the waiting dialog, the stop dialog and the config popup, stops the running
 * operation with argument false, then finishes the activity.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

import com.telritra.btfimobilelite.util.DialogHelper;

class WebPortalExitClickListener implements
    View.OnClickListener
{
    final WebPortalAct activity;

    WebPortalExitClickListener(WebPortalAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Every window is closed before finish, so none stays attached to a finishing activity.
        DialogHelper.dismissWaitDialog();
        activity.hideStopDialog();
        activity.hideConfigPopup();
        activity.stopOperator(false);
        activity.finish();
    }
}
