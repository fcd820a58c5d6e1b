/*
 * Passes each newly selected page index on to the activity's setPageIndicator. Scroll progress and
 * scroll state changes are ignored.
 */
package com.telritra.btfimobilelite.ui.cases;

/**
 * Web Portal Activity 自定义类
 */
public class WebPortalPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
	final WebPortalAct activity;
	
	public WebPortalPageChangeListener(WebPortalAct act) {
		activity = act;
	}
	
	@Override
	public void onPageSelected(int arg0) {
		activity.setPageIndicator(arg0);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
}
