/*
 * Mirrors the ViewPager's selection onto the wireless info screen's two tabs: Wi-Fi on page 0 and
 * mobile on page 1. Each tab has an indicator image and a button. The selected tab gets the
 * pressed image and the btn_down background, and the other tab gets the normal image and btn_up.
 * The scroll progress and scroll state callbacks are empty.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.support.v4.view.ViewPager;
import com.telritra.btfimobilelite.R;

/**
 * Wireless Info Activity 自定义类
 */
class WirelessInfoPageChangeListener implements ViewPager.OnPageChangeListener {
	final WirelessInfoAct activity;
	
	WirelessInfoPageChangeListener(WirelessInfoAct act) {
		activity = act;
	}
	
	@Override
	public void onPageSelected(int arg0) {
		// currentPage is stored before the checks. Only 0 and 1 swap the tab images, and only page
		// 1 calls startMobileTimer; other indices change nothing else.
		activity.currentPage = arg0;
        if (activity.currentPage == 0) {
        	activity.wifiIndicator.setImageResource(R.drawable.sch_viewpage_pressed);
        	activity.mobileIndicator.setImageResource(R.drawable.sch_viewpage_normal);
        	activity.wifiButton.setBackgroundResource(R.drawable.btn_down);
        	activity.mobileButton.setBackgroundResource(R.drawable.btn_up);
        } else if (activity.currentPage == 1) {
        	activity.wifiIndicator.setImageResource(R.drawable.sch_viewpage_normal);
        	activity.mobileIndicator.setImageResource(R.drawable.sch_viewpage_pressed);
        	activity.wifiButton.setBackgroundResource(R.drawable.btn_up);
        	activity.mobileButton.setBackgroundResource(R.drawable.btn_down);
        	// Runs on every switch to page 1, so startMobileTimer is called again each time the
        	// user returns to that page.
        	activity.startMobileTimer();
        }
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
