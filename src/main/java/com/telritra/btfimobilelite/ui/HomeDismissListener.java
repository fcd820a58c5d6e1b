/*
 * Tells the home screen, through its handler, that a popup has closed.
 */
package com.telritra.btfimobilelite.ui;

import android.widget.PopupWindow;

class HomeDismissListener implements PopupWindow.OnDismissListener {

	final HomeAct activity;

	HomeDismissListener(HomeAct activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// The message is queued rather than handled inline, so HomeAct reacts on its own message
		// loop.
		activity.getHandler().sendEmptyMessage(
				1282);
	}

}
