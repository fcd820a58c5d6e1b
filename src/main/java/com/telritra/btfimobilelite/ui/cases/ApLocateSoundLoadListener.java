/*
 * Reacts to a SoundPool sample finishing its load: it logs the sample id and status, and on
 * success creates and starts a beep thread, storing it in the activity's soundPlayer field.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.media.SoundPool;

import com.telritra.btfimobilelite.util.Logger;

class ApLocateSoundLoadListener implements
    SoundPool.OnLoadCompleteListener
{
    final ApLocateAct activity;

    ApLocateSoundLoadListener(ApLocateAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
    {
        Logger.info("ApLocateAct",
            "<File: ApLocateAct  Func: onLoadComplete> sampleId : "
                + sampleId + "  status : " + status);
        // SoundPool reports 0 for a successful load; any other status only logs an error and no
        // beep thread is started.
        if (status == 0)
        {
            activity.soundPlayer = new ApLocateBeepThread(activity);
            activity.soundPlayer.start();
        }
        else
        {
            Logger.error("ApLocateAct",
                "<File: ApLocateAct  Func: onLoadComplete> load failure.");
        }
    }
}
