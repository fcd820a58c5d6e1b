/*
 * Handles clicks on selectAllCheckBox: when checked it restores the activity's selection, when
 * unchecked it clears it, and in both cases the selected count is updated afterwards.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

class DataManagerToggleClickListener implements
    View.OnClickListener
{
    final DataManagerAct activity;

    DataManagerToggleClickListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.selectAllCheckBox.isChecked())
        {
            activity.restoreSelection();
        }
        else
        {
            activity.clearSelection();
        }
        activity.updateSelectedCount();
    }
}
