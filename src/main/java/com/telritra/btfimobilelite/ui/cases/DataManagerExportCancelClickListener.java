/*
 * Click handler for the export dialog's cancel button. It dismisses the dialog at once and sets
 * the stopped flag on the StatementsManager singleton's stop state, leaving the running export to
 * see that flag.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

import com.telritra.btfimobilelite.webportal.StatementsManager;

/**
 * Closes the export dialog and tells the statements manager to stop.
 */
class DataManagerExportCancelClickListener implements
    View.OnClickListener
{
    final DataManagerAct activity;

    DataManagerExportCancelClickListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.exportDialog.dismiss();
        StatementsManager.getInstance().getStopState().setStopped(true);
    }
}
