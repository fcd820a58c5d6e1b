/*
 * When the popup closes, posts message 258 with R.id.ivShowConfig as arg1 to the activity's
 * handler, so the response runs later through that handler rather than inside the dismiss
 * callback.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.widget.PopupWindow;

import com.telritra.btfimobilelite.R;

class FtpPopupDismissListener implements
    PopupWindow.OnDismissListener
{
    final FtpAct activity;

    FtpPopupDismissListener(FtpAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        activity.getHandler()
            .sendMessage(activity.getHandler().obtainMessage(258,
                R.id.ivShowConfig, 0));
    }
}
