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
        if (activity.tradeSection != null && activity.tradeSection.hasChecked())
        {
            activity.tradeSection.deleteChecked();
        }
        if (activity.fundSection != null && activity.fundSection.hasChecked())
        {
            activity.fundSection.deleteChecked();
        }
        if (activity.bondSection != null && activity.bondSection.hasChecked())
        {
            activity.bondSection.deleteChecked();
        }
        if (activity.otherSection != null && activity.otherSection.hasChecked())
        {
            activity.otherSection.deleteChecked();
        }
        if (activity.stockSection != null && activity.stockSection.hasChecked())
        {
            activity.stockSection.deleteChecked();
        }
        // This reload runs on this background thread, before message 207 is posted.
        activity.loadDetail();
        activity.handler.sendEmptyMessage(207);
    }
}
