package com.telritra.btfimobilelite.ui.cases;

/**
 * Stops every section that is running, reloads the details, then notifies the handler.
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
        // Sections that are null or already stopped are skipped.
        if (activity.tradeSection != null && activity.tradeSection.isRunning())
        {
            activity.tradeSection.stop();
        }
        if (activity.fundSection != null && activity.fundSection.isRunning())
        {
            activity.fundSection.stop();
        }
        if (activity.bondSection != null && activity.bondSection.isRunning())
        {
            activity.bondSection.stop();
        }
        if (activity.otherSection != null && activity.otherSection.isRunning())
        {
            activity.otherSection.stop();
        }
        if (activity.stockSection != null && activity.stockSection.isRunning())
        {
            activity.stockSection.stop();
        }
        // This reload runs on this background thread, before message 207 is posted.
        activity.loadDetail();
        activity.handler.sendEmptyMessage(207);
    }
}
