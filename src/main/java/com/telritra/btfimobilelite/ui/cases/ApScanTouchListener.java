/*
 * Gives press feedback on the activity's text. A press applies a fixed color through a static
 * helper, and a release or a drag outside the view restores the selected colors. Returns false so
 * clicks still fire.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.MotionEvent;
import android.view.View;

/**
 * APScan Activity 自定义类
 */
class ApScanTouchListener implements View.OnTouchListener {
	final ApScanAct activity;
	
	ApScanTouchListener(ApScanAct act) {
		activity = act;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ApScanAct.applyTextColor(activity, -16749888);
			break;
		case MotionEvent.ACTION_UP:
			activity.setSelectedTextColors();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ApScanAct.checkOutsideView(activity, event, v)) {
				activity.setSelectedTextColors();
			}
			break;
		}
		return false;
	}
}
