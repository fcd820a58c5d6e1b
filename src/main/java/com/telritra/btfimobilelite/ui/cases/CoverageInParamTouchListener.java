/*
 * Gives press feedback on the select-layer button. A press sets its text to a fixed color, and a
 * release or a move outside the touched view turns it white again. It returns false, so the click
 * listener still runs.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Coverage In Param Activity 自定义类
 */
class CoverageInParamTouchListener implements View.OnTouchListener {
	final CoverageInParamAct activity;
	
	CoverageInParamTouchListener(CoverageInParamAct act) {
		activity = act;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			activity.selectLayerButton.setTextColor(-16749888);
			break;
		case MotionEvent.ACTION_UP:
			activity.selectLayerButton.setTextColor(Color.WHITE);
			break;
		case MotionEvent.ACTION_MOVE:
			if (activity.isOutsideView(event, v)) {
				activity.selectLayerButton.setTextColor(Color.WHITE);
			}
			break;
		}
		return false;
	}
}
