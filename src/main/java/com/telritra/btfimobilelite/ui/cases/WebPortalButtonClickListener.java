/*
 * A click closes the activity's stop dialog through hideStopDialog. The clicked view is not used.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

/**
 * Web Portal Activity 自定义类
 */
class WebPortalButtonClickListener implements View.OnClickListener {
	final WebPortalAct activity;

	WebPortalButtonClickListener(WebPortalAct act) {
		activity = act;
	}

	@Override
	public void onClick(View v) {
		activity.hideStopDialog();
	}
}
