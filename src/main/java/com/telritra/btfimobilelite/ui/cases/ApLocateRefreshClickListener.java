/*
 * Click handler that starts a new scan on the owning locate activity each time its view is
 * clicked.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

class ApLocateRefreshClickListener implements
    View.OnClickListener
{
    final ApLocateAct activity;

    ApLocateRefreshClickListener(ApLocateAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startScan();
    }
}
