/*
 * Keeps the home screen's page indicator in step with the page the scroll layout reports.
 */
package com.telritra.btfimobilelite.ui;

import com.telritra.btfimobilelite.ui.ext.scrolllayout.PageListener;

class HomePageListener implements PageListener {
	final HomeAct activity;
	
	HomePageListener(HomeAct activity) {
		this.activity = activity;
	}

	@Override
	public void onPageChanged(int currentPage) {
		activity.setIndicator(currentPage);
	}
}
