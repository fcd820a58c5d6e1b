package com.telritra.btfimobilelite.ui.cases;

/**
 * Deletes the checked records of every section, reloads the details, then notifies the handler.
 */
class DataManagerStopThread extends
    Thread
{
    final DataManagerAct activity;

    DataManagerStopThread(DataManagerAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        // Sections that are null or have nothing checked are skipped.
        if (activity.pingSection != null && activity.pingSection.hasChecked())
        {
            activity.pingSection.deleteChecked();
        }
        if (activity.ftpSection != null && activity.ftpSection.hasChecked())
        {
            activity.ftpSection.deleteChecked();
        }
        if (activity.portalSection != null && activity.portalSection.hasChecked())
        {
            activity.portalSection.deleteChecked();
        }
        if (activity.coverageSection != null && activity.coverageSection.hasChecked())
        {
            activity.coverageSection.deleteChecked();
        }
        if (activity.httpSection != null && activity.httpSection.hasChecked())
        {
            activity.httpSection.deleteChecked();
        }
        // This reload runs on this background thread, before message 207 is posted.
        activity.loadDetail();
        activity.handler.sendEmptyMessage(DataManagerAct.MSG_NOTICE_DELETE_SUCC);
    }
}
