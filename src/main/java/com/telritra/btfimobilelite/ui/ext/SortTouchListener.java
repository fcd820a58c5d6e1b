package com.telritra.btfimobilelite.ui.ext;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telritra.btfimobilelite.webportal.ColorPalette;

class SortTouchListener implements View.OnTouchListener {
	final SelectApDialog owner;
	/**
	 * Opaque black is used until the first press saves the real
	 * colour.
	 */
	int savedColor = Color.BLACK;

	SortTouchListener(SelectApDialog owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		TextView tv = (TextView) v;

		// Press saves the colour and shows white on dark blue. Release or cancel
		// restores both.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			savedColor = tv.getTextColors().getDefaultColor();

			tv.setTextColor(Color.WHITE);
			tv.setBackgroundDrawable(new ColorDrawable(ColorPalette.DARK_BLUE));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tv.setTextColor(savedColor);
			tv.setBackgroundDrawable(null);
			break;
		}

		// Returning false lets the click listener still receive the event.
		return false;
	}
}
