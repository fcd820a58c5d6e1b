/*
 * Overrides only isFocused and answers true whatever the real focus is, so focus-dependent
 * TextView behaviour such as marquee scrolling acts as if the view held focus. The constructors
 * pass straight to TextView, so the view can be built in code or from layout XML.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose marquee keeps running without focus.
 */
public class AutoRunTextView extends TextView {

	public AutoRunTextView(Context context) {
		super(context);
	}

	public AutoRunTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoRunTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
