/*
 * Confirm button of the delete dialog: it closes the dialog first, then runs the activity's
 * deletion of the selected records.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

class DataManagerDialogConfirmClickListener implements
    View.OnClickListener
{
    final DataManagerAct activity;

    DataManagerDialogConfirmClickListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.deleteDialog.dismiss();
        activity.deleteSelected();
    }
}
