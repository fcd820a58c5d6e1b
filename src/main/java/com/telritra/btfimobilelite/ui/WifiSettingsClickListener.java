/*
 * Closes the home screen's warning dialog and opens the system Wi-Fi settings with the app's start
 * animation.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.telritra.btfimobilelite.R;

class WifiSettingsClickListener implements View.OnClickListener {
	final HomeAct activity;
	
	WifiSettingsClickListener(HomeAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// The dialog is dismissed first, so it is no longer showing when the user comes back from
		// settings.
		activity.warnDialog.dismiss();

		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		activity.startActivity(intent);
		// The start animation replaces the default transition into the settings screen.
		activity.overridePendingTransition(R.anim.start_activity_enter,
				R.anim.start_activity_exit);
	}
}
