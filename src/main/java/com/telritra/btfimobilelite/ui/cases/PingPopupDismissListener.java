/*
 * When the popup closes, posts message 257 with R.id.ivShowConfig as arg1 to the activity's
 * handler, so the reaction runs through that handler.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.widget.PopupWindow;

import com.telritra.btfimobilelite.R;

class PingPopupDismissListener implements
    PopupWindow.OnDismissListener
{
    final PingAct activity;

    PingPopupDismissListener(PingAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        activity.getHandler()
            .sendMessage(activity.getHandler().obtainMessage(257,
                R.id.ivShowConfig, 0));
    }
}
