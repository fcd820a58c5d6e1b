/*
 * Recolours the text of a standard Button during touch handling and passes every event on to
 * Button, so pressed state and click handling work as usual.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;

/**
 * Button whose text turns blue while pressed and white again when released
 * or when the touch moves out of its bounds.
 */
public class ButtonExt extends Button {

	/**
	 * How far in pixels a touch may stray past the edges before it counts as outside.
	 */
	private int touchSlop = ViewConfiguration.get(getContext())
			.getScaledTouchSlop();

	public ButtonExt(Context context) {
		super(context);
	}

	public ButtonExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * With a slop of 16 and width 100, an x of 117 is outside while 116 is still inside.
	 */
	private boolean isOutOfBounds(MotionEvent event, View v) {
		return event.getX() < -touchSlop
				|| event.getY() < -touchSlop
				|| event.getX() > (v.getWidth() + touchSlop)
				|| event.getY() > (v.getHeight() + touchSlop);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The action is compared unmasked, so secondary-pointer events match no case and leave the
		// colour as it is.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.setTextColor(0xff006ac0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			this.setTextColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_MOVE:
			if (isOutOfBounds(event, this)) {
				this.setTextColor(Color.WHITE);
			}
			break;
		}

		return super.onTouchEvent(event);
	}
}
