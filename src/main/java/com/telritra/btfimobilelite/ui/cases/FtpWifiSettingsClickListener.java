/*
 * Closes the dialog and opens the system Wi-Fi settings screen, using the app's own enter and exit
 * animations.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.content.Intent;
import android.view.View;

import com.telritra.btfimobilelite.R;

class FtpWifiSettingsClickListener implements
    View.OnClickListener
{
    final FtpParamAct activity;

    FtpWifiSettingsClickListener(FtpParamAct activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.dialog.dismiss();
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        activity.startActivity(intent);
        // This call must come right after startActivity for the custom animations to apply to that
        // transition.
        activity.overridePendingTransition(
            R.anim.start_activity_enter,
            R.anim.start_activity_exit);
    }
}
