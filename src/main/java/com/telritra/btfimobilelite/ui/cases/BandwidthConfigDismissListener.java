/*
 * When the config popup closes, sends message 260 to the activity's handler with the ivShowConfig
 * view id as arg1 and 0 as arg2.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.widget.PopupWindow;

import com.telritra.btfimobilelite.R;

/**
 * Bandwidth Activity 自定义类
 */
class BandwidthConfigDismissListener implements PopupWindow.OnDismissListener {
	final BandwidthAct activity;
	
	BandwidthConfigDismissListener(BandwidthAct act) {
		activity = act;
	}
	
	@Override
	public void onDismiss() {
		activity.getHandler().sendMessage(activity.getHandler().obtainMessage(260, R.id.ivShowConfig, 0));
	}
}
