/*
 * Gives press feedback on the AP locate controls. A press sets the activity's text colors to a
 * fixed color, and a release, a cancel or a drag outside the view restores them. It returns false,
 * so the view's own click handling still gets the event.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.MotionEvent;
import android.view.View;

/**
 * AP Locate Activity 自定义类
 */
class ApLocateColorTouchListener implements View.OnTouchListener {
	final ApLocateAct activity;
	
	ApLocateColorTouchListener(ApLocateAct act) {
		activity = act;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.setTextColors(-16749888);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			activity.resetTextColors();
			break;
		case MotionEvent.ACTION_MOVE:
			if (activity.isTouchOutside(event, v)) {
				activity.resetTextColors();
			}
			break;
		}
		return false;
	}
}
