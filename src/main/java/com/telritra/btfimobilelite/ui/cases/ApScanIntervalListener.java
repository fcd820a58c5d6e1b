/*
 * One instance is made for each interval choice. A click hides the picker, copies the
 * intervalValues entry at the stored index into refreshInterval and shows that value in seconds.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

import com.telritra.btfimobilelite.util.Logger;

/**
 * APScan Activity 自定义类
 */
class ApScanIntervalListener implements View.OnClickListener {
	private final int index;
	final ApScanAct activity;
	
	ApScanIntervalListener(ApScanAct act, int i) {
		activity = act;
		index = i;
	}
	
	@Override
	public void onClick(View v) {
		Logger.info("ApScanAct", "<func: setScanIntervalListener> set scan interval to:" + activity.intervalValues[index]);
		activity.hideIntervalView(200L);
		activity.refreshInterval = activity.intervalValues[index];
		// The millisecond value is shown as seconds, so 5000 becomes "5S".
		activity.intervalText.setText(activity.refreshInterval / 1000 + "S");
	}
}
