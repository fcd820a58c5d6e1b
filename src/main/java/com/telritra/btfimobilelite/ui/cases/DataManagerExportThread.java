/*
 * Runs one exportStatements call with the stored params and name, using the StatementsManager
 * instance obtained with the activity's handler. The call is timed so the handler message can be
 * held back by the rule below. Whatever int the export returns is sent as the message what, with
 * no other data, and the start and end of the run are logged under DataManagerAct.
 */
package com.telritra.btfimobilelite.ui.cases;

import java.util.Map;

import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.StatementsManager;

/**
 * Exports statements on a background thread and posts the resulting message code to the activity.
 */
class DataManagerExportThread extends
    Thread
{
    final DataManagerAct activity;
    /**
     * Passed unchanged to exportStatements and not read otherwise.
     */
    private final Map params;
    private final String name;

    DataManagerExportThread(DataManagerAct activity,
        Map params, String name)
    {
        this.activity = activity;
        this.params = params;
        this.name = name;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void run()
    {
        Logger.info("DataManagerAct",
            "<File: DataManagerAct  Func: Thread> run... ");
        long start = System.currentTimeMillis();
        int what = StatementsManager.getInstanceWithHandler(activity.handler)
            .exportStatements(params, name);
        long end = System.currentTimeMillis();
        long delta = end - start;
        // The result is held back so it arrives at least 2000 ms after the start. For example, a
        // 500 ms export is delayed by 1500 ms, and a 2500 ms export is sent at once.
        if (delta < 2000)
        {
            activity.handler.sendEmptyMessageDelayed(what, 2000 - delta);
        }
        else
        {
            activity.handler.sendEmptyMessage(what);
        }
        Logger.info("DataManagerAct",
            "<File: DataManagerAct  Func: Thread> end... ");
    }
}
