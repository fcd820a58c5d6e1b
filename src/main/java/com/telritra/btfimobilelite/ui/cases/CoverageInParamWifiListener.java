/*
 * On click, asks the activity's WifiManager to enable Wi-Fi and right away shows a short toast,
 * whatever the request returns.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;
import android.widget.Toast;

import com.telritra.btfimobilelite.util.ToastUtil;

/**
 * Coverage In Param Activity 自定义类
 */
class CoverageInParamWifiListener implements View.OnClickListener {
	final CoverageInParamAct activity;
	
	CoverageInParamWifiListener(CoverageInParamAct act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.wifiManager.setWifiEnabled(true);
		ToastUtil.showToast(activity, "open wifi...", Toast.LENGTH_SHORT);
	}
}
