/*
 * Save-and-exit button handler for WebPortalAct. It closes the wait dialog, the stop dialog and
 * the config popup, calls stopOperator(true), and only then finishes the activity, all on the
 * click's thread.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;

import com.telritra.btfimobilelite.util.DialogHelper;

/**
 * Web Portal Activity 自定义类
 */
class WebPortalSaveExitClickListener implements View.OnClickListener {
	final WebPortalAct activity;

	WebPortalSaveExitClickListener(WebPortalAct act) {
		activity = act;
	}
	
	@Override
	public void onClick(View v) {
		// Dialogs and the popup are closed before finish, so none stays attached to the finishing
		// window.
		DialogHelper.dismissWaitDialog();
		activity.hideStopDialog();
		activity.hideConfigPopup();
		
		activity.stopOperator(true);
		
		activity.finish();
	}
}
