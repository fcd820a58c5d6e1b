/*
 * Records the selected page in the activity and asks the activity to redraw its band view. Pages 0
 * and 1 are expected. Any other index is logged, but it is still stored and applied.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.support.v4.view.ViewPager;
import com.telritra.btfimobilelite.util.Logger;

/**
 * APScan Activity 自定义类
 */
public class ApScanPageChangeListener implements ViewPager.OnPageChangeListener {
	final ApScanAct activity;
	
	public ApScanPageChangeListener(ApScanAct act) {
		activity = act;
	}
	
	@Override
	public void onPageSelected(int arg0) {
		switch (arg0) {
		case 0:
		case 1:
			break;
		default:
			Logger.warn("ApScanAct", "<func: onPageSelected> illegal page num:" + arg0);
			break;
		}
		activity.currentPage = arg0;
		activity.updateBandView();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
