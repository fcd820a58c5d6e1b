/*
 * The list adapter attaches this to each row view. It reads the row's holder and logs the touch
 * action, and no case does anything more. Returning false lets the list still treat the tap as an
 * item click.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.util.Logger;

/**
 * APScan Activity 自定义类
 */
class ApScanItemTouchListener implements View.OnTouchListener {
	final ApScanListAdapter adapter;
	
	ApScanItemTouchListener(ApScanListAdapter act) {
		adapter = act;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ApScanViewHolder holder = (ApScanViewHolder) v.getTag();
		Logger.debug("ApScanAct", "<func: convertView.onTouch> action:" + event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return false;
	}
}
