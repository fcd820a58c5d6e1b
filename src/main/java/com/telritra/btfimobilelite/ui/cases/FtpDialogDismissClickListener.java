/*
 * Button handler that only dismisses the FTP parameter activity's dialog.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

class FtpDialogDismissClickListener implements
    View.OnClickListener
{
    final FtpParamAct activity;

    FtpDialogDismissClickListener(FtpParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.dialog.dismiss();
    }
}
