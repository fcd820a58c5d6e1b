package com.telritra.btfimobilelite.ui.cases;

/**
 * Loads the records of the newly selected case off the UI thread.
 */
class ReloadCasesThread extends
    Thread
{
    final DataManagerAct activity;

    ReloadCasesThread(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.loadDetail();
    }
}
