/*
 * Tracks page changes in the guide screen's pager. It moves the indicator dot, and posts a delayed
 * handler message when the last page is reached or left.
 */
package com.telritra.btfimobilelite.ui;

import android.support.v4.view.ViewPager;

class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
	final GuideActivity activity;

	GuidePageChangeListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.moveDot(position);

		// Arriving on the last page posts one message after 500 ms.
		if (position == activity.guideImages.length - 1) {
			activity.handler.sendEmptyMessageDelayed(
					269488144, 500);
		} else if (activity.currentPage == activity.guideImages.length - 1) {
			activity.handler
					.sendEmptyMessageDelayed(
							269488145, 100);
		}

		// Updated last, because the branch above needs the page being left.
		activity.currentPage = position;
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
