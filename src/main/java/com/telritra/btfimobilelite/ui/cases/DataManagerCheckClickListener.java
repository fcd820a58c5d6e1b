/*
 * Handles the detail select-all checkbox: its checked state selects or deselects every item of the
 * currently selected section, then the detail list and the selected count are refreshed.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

class DataManagerCheckClickListener implements
    View.OnClickListener
{
    final DataManagerAct activity;

    DataManagerCheckClickListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (activity.detailSelectAll.isChecked())
        {
            activity.selectedSection.selectAll();
            // The editMode flag is kept in step with the actual selection.
            activity.selectedSection.editMode = true;
        }
        else
        {
            activity.selectedSection.deselectAll();
            activity.selectedSection.editMode = false;
        }
        // The list is redrawn with the new selection before the count is recomputed from it.
        activity.detailAdapter.notifyDataSetChanged();
        activity.updateSelectedCount();
    }
}
