/*
 * Runs activity.loadCases and then activity.loadDetail on one background thread, so loadDetail
 * starts only after loadCases has returned.
 */
package com.telritra.btfimobilelite.ui.cases;

/**
 * Lists the cases, then loads the records of the selected one, off the UI thread.
 */
class LoadCaseDataThread extends
    Thread
{
    final DataManagerAct activity;

    LoadCaseDataThread(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadCases();
        activity.loadDetail();
    }
}
