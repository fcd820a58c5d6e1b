/*
 * Runs when the dialog it is attached to closes and re-enables the activity's export button.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.content.DialogInterface;

class DataManagerDismissListener implements
    DialogInterface.OnDismissListener
{
    final DataManagerAct activity;

    DataManagerDismissListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // A null export button is skipped, so dismissing never throws here.
        if (activity.exportButton != null)
        {
            activity.exportButton.setEnabled(true);
        }
    }
}
