package com.telritra.btfimobilelite.ui.ext;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telritra.btfimobilelite.webportal.ColorPalette;

class SortTouchListener implements View.OnTouchListener {
	final SelectApDialog owner;
	/**
	 * -16777216 is opaque black (0xFF000000). It is used until the first press saves the real
	 * colour.
	 */
	int savedColor = -16777216;

	SortTouchListener(SelectApDialog owner) {
		this.owner = owner;
	}

	public boolean onTouch(View v, MotionEvent event) {
		TextView tv = (TextView) v;

		// Press (0) saves the colour and shows white on dark blue. Release (1) or cancel (3)
		// restores both.
		switch (event.getAction()) {
		case 0:
			savedColor = tv.getTextColors().getDefaultColor();

			tv.setTextColor(-1);
			tv.setBackgroundDrawable(new ColorDrawable(ColorPalette.DARK_BLUE));
			break;
		case 1:
		case 3:
			tv.setTextColor(savedColor);
			tv.setBackgroundDrawable(null);
			break;
		}

		// Returning false lets the click listener still receive the event.
		return false;
	}
}
