/*
 * Gives press feedback on the wifi-disabled text. A press sets the text to a fixed color, and a
 * release or a drag outside the touched view turns it white again. Returning false leaves the
 * event for the view's click handling.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * AP Locate Activity 自定义类
 */
class ApLocateTextTouchListener implements View.OnTouchListener {
	final ApLocateAct activity;
	
	ApLocateTextTouchListener(ApLocateAct act) {
		activity = act;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.wifiDisabledView.setTextColor(-16749888);
			break;
		case MotionEvent.ACTION_UP:
			activity.wifiDisabledView.setTextColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_MOVE:
			if (activity.isTouchOutside(event, v)) {
				activity.wifiDisabledView.setTextColor(Color.WHITE);
			}
			break;
		}
		return false;
	}
}
