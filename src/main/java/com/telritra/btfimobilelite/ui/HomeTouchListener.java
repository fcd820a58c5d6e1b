/*
 * Gives home grid items press feedback: an item scales up on touch down and back down on release
 * or cancel.
 */
package com.telritra.btfimobilelite.ui;

import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.ui.ext.scrolllayout.DragGridView;

class HomeTouchListener implements View.OnTouchListener {

	final HomeAct activity;

	HomeTouchListener(HomeAct activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			DragGridView.scaleUp(view);
			break;
		case MotionEvent.ACTION_UP:
			DragGridView.scaleDown(view);
			break;
		// A cancelled gesture, such as one taken over by scrolling, also scales down, so the item
		// does not stay enlarged.
		case MotionEvent.ACTION_CANCEL:
			DragGridView.scaleDown(view);
			break;
		default:
			break;
		}
		// Returning false leaves the event to the grid, so item clicks still fire.
		return false;
	}
}
