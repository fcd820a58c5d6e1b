/*
 * Toggles the scan interval picker: a visible picker is hidden through hideIntervalView(200L), and
 * a hidden one is shown.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

/**
 * APScan Activity 自定义类
 */
class ApScanToggleListener implements View.OnClickListener {
	final ApScanAct activity;
	
	ApScanToggleListener(ApScanAct act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		if (activity.intervalView.getVisibility() == View.VISIBLE) {
			activity.hideIntervalView(200L);
		} else {
			activity.showIntervalView();
		}
	}
}
