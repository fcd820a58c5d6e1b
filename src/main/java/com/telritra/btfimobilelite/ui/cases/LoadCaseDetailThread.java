/*
 * Background thread whose only work is one call to activity.loadDetail; unlike LoadCaseDataThread,
 * it does not call loadCases first.
 */
package com.telritra.btfimobilelite.ui.cases;

/**
 * Loads the records of the newly selected case off the UI thread.
 */
class LoadCaseDetailThread extends
    Thread
{
    final DataManagerAct activity;

    LoadCaseDetailThread(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadDetail();
    }
}
