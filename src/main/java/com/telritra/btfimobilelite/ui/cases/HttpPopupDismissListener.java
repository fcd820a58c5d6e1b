/*
 * When the popup closes, posts message 259 with R.id.ivShowConfig as arg1 to the activity's
 * handler, so the follow-up runs through that handler.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.widget.PopupWindow;

import com.telritra.btfimobilelite.R;

class HttpPopupDismissListener implements
    PopupWindow.OnDismissListener
{
    final HttpAct activity;

    HttpPopupDismissListener(HttpAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss()
    {
        activity.getHandler()
            .sendMessage(activity.getHandler().obtainMessage(259,
                R.id.ivShowConfig, 0));
    }
}
