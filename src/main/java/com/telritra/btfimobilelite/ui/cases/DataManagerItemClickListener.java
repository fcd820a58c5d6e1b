/*
 * Handles taps in the case list: a tap on a row other than the current selection marks that row
 * selected, redraws the list and reloads the cases.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;
import android.widget.AdapterView;

class DataManagerItemClickListener implements
    AdapterView.OnItemClickListener
{
    final DataManagerAct activity;

    DataManagerItemClickListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id)
    {
        // Tapping the already selected row does nothing, so an unchanged selection never triggers
        // a reload.
        if (activity.caseAdapter.getSelectedPosition() != position)
        {
            activity.caseAdapter.setSelectedPosition(position);
            activity.caseAdapter.notifyDataSetChanged();
            activity.reloadCases();
        }
    }
}
