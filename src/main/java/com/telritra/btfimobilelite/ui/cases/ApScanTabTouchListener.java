/*
 * Highlights a tab label while it is pressed. On a press it saves the current text color, then
 * shows white text on a dark blue background. On release or cancel it puts back the saved color
 * and removes the background.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telritra.btfimobilelite.webportal.ColorPalette;

/**
 * APScan Activity 自定义类
 */
class ApScanTabTouchListener implements View.OnTouchListener {
	/**
	 * Starts as black and holds the color saved at the last press. It is shared by every view this
	 * instance listens to.
	 */
	int originalColor;
	final ApScanAct activity;
	
	ApScanTabTouchListener(ApScanAct act) {
		activity = act;
		originalColor = Color.BLACK;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final TextView view = (TextView) v;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			originalColor = view.getTextColors().getDefaultColor();
			view.setTextColor(Color.WHITE);
			view.setBackgroundDrawable(new ColorDrawable(ColorPalette.DARK_BLUE));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.setTextColor(originalColor);
			view.setBackgroundDrawable(null);
			break;
		}
		return false;
	}
}
