/*
 * Toggles the activity's left panel, expanding it when isExpanded is false and collapsing it
 * otherwise. The flag is only read here, so expandLeftPanel and collapseLeftPanel must keep it
 * current.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

class DataManagerModeClickListener implements
    View.OnClickListener
{
    final DataManagerAct activity;

    DataManagerModeClickListener(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if (!activity.isExpanded)
        {
            activity.expandLeftPanel();
        }
        else
        {
            activity.collapseLeftPanel();
        }
    }
}
