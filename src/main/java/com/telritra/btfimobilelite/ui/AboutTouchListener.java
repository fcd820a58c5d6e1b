/*
 * Turns the about screen's update button to a fixed blue while a finger is down on it, and back to
 * white on every other touch action.
 */
package com.telritra.btfimobilelite.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class AboutTouchListener implements View.OnTouchListener {
	final AboutAct activity;

	AboutTouchListener(AboutAct activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.updateButton.setTextColor(0xFF006AC0);
			break;
		default:
			activity.updateButton.setTextColor(Color.WHITE);
			break;
		}
		// Returning false leaves the event unconsumed, so the button still gets its normal click
		// handling.
		return false;
	}

}
