/*
 * Before each draw, copies the current dot's width into the guide screen's pageWidth.
 */
package com.telritra.btfimobilelite.ui;

import android.view.ViewTreeObserver;

class GuideLayoutListener implements ViewTreeObserver.OnPreDrawListener {
	final GuideActivity activity;

	GuideLayoutListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		activity.pageWidth = activity.curDot.getWidth();
		// Returning true lets the pending draw go ahead.
		return true;
	}
}
