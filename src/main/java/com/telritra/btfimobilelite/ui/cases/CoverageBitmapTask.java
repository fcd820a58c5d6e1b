/*
 * Background job that waits until the activity's preview view has been laid out, decodes the
 * chosen image at that view's size, and hands the bitmap to the activity's handler as message code
 * 2. Delivery is held back so the result never arrives sooner than 500 ms after the job started.
 * The only exit without a message is an interrupt during the wait.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.os.Message;

import com.telritra.btfimobilelite.util.BitmapLoader;
import com.telritra.btfimobilelite.util.Logger;

class CoverageBitmapTask implements
    Runnable
{
    private final ContentResolver resolver;
    final CoverageInParamAct activity;

    CoverageBitmapTask(CoverageInParamAct activity,
        ContentResolver resolver)
    {
        this.activity = activity;
        this.resolver = resolver;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public void run()
    {
        // The start time is taken before the wait loop, so time spent waiting for layout counts
        // toward the 500 ms.
        long start = System.currentTimeMillis();
        // get the view size
        while (activity.previewView.getWidth() == 0 || activity.previewView.getHeight() == 0)
        {
            Logger.debug("CoverageInParamAct",
                "<File: CoverageInParamAct  Func: onActivityResult> mCoverPreview width, height is 0 and sleep 20ms.");
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                return;
            }
        }
        // load and decode the image
        Bitmap bitmap = BitmapLoader.loadBitmap(resolver, activity.imageUri,
            activity.previewView.getWidth(), activity.previewView.getHeight());
        Message message = new Message();
        message.what = 2;
        message.obj = bitmap;

        long now = System.currentTimeMillis();
        long interval = 500;
        // The full 500 ms is added, not the remainder: a load taking 120 ms is delivered about 620
        // ms after start, while a load taking 700 ms is sent at once.
        if ((now - start) > interval)
        {
            interval = 0;
        }
        activity.handler.sendMessageDelayed(message, interval);
        Logger.debug("CoverageInParamAct",
            "<File: CoverageInParamAct  Func: onActivityResult> " +
                "send select end msg.  msg.what (COVER_SELECT_LAYER_FINISH).");
    }
}
