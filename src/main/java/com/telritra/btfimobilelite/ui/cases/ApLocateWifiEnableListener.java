/*
 * On click, asks the activity's WifiManager to turn Wi-Fi on and then shows a short toast,
 * whatever setWifiEnabled returns.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.util.ToastUtil;

/**
 * AP Locate Activity 自定义类
 */
class ApLocateWifiEnableListener implements View.OnClickListener {
	final ApLocateAct activity;
	
	ApLocateWifiEnableListener(ApLocateAct act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		activity.wifiManager.setWifiEnabled(true);
		ToastUtil.showToast(activity, activity.getString(R.string.locate_wifi_openning), Toast.LENGTH_SHORT);
	}
}
