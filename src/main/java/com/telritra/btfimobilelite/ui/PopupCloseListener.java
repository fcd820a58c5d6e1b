/*
 * Closes the home screen's warning dialog when the view this listener is set on is clicked.
 */
package com.telritra.btfimobilelite.ui;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {
	final HomeAct activity;
	
	PopupCloseListener(HomeAct activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		activity.warnDialog.dismiss();
	}
}
