/*
 * Button handler that only closes the activity's delete dialog, leaving every record untouched.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

class DataManagerDialogDismissClickListener implements
    View.OnClickListener
{
    final DataManagerAct activity;

    DataManagerDialogDismissClickListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.deleteDialog.dismiss();
    }
}
