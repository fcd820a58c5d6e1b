/*
 * When the config popup is dismissed, sends message 261 to the activity's handler with the
 * ivShowConfig view id as arg1 and 0 as arg2.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.widget.PopupWindow;

import com.telritra.btfimobilelite.R;

/**
 * Web Portal Activity 自定义类
 */
class WebPortalConfigDismissListener implements PopupWindow.OnDismissListener {
	final WebPortalAct activity;
	
	WebPortalConfigDismissListener(WebPortalAct act) {
		activity = act;
	}
	
	@Override
	public void onDismiss() {
		activity.getHandler().sendMessage(activity.getHandler().obtainMessage(261, R.id.ivShowConfig, 0));
	}
}
