/*
 * When the slide animation ends, moves leftView for real by setting its margins, so the shift
 * lasts.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Coverage In Activity 自定义类
 */
class CoverageInAnimationListener implements Animation.AnimationListener {
	private final float widthRatio;
	final CoverageInAct activity;
	
	CoverageInAnimationListener(CoverageInAct act, float val) {
		activity = act;
		widthRatio = val;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The offset is the current left plus a fraction of the width. For example, left 0, width
		// 400 and ratio 0.5 give 200.
		int margin = activity.leftView.getLeft() + (int) (activity.leftView.getWidth() * widthRatio);
		activity.leftView.clearAnimation();
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.leftMargin = margin;
		// A negative right margin equal to the left one keeps the FILL_PARENT view at full width,
		// so it shifts instead of shrinking.
		layoutParams.rightMargin = -margin;
		activity.leftView.setLayoutParams(layoutParams);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
