/*
 * A click on the attached view starts a Wi-Fi scan through the activity's startWifiScan.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

/**
 * Coverage In Param Activity 自定义类
 */
class CoverageInParamClickListener implements View.OnClickListener {
	final CoverageInParamAct activity;
	
	CoverageInParamClickListener(CoverageInParamAct act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.startWifiScan();
	}
}
