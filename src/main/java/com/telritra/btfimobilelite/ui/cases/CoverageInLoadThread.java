package com.telritra.btfimobilelite.ui.cases;

/**
 * Coverage In Activity 自定义类
 */
class CoverageInLoadThread extends Thread {
	final CoverageInAct activity;
	
	CoverageInLoadThread(CoverageInAct act) {
		activity = act;
	}
	
	@Override
	public void run() {
		long begin = System.currentTimeMillis();
		activity.recordTask.saveCurrentRecord();
		long cost = System.currentTimeMillis() - begin;
		// Keeps the total at 500 ms or more: a 120 ms load adds a 380 ms delay, and a 700 ms load
		// adds none.
		long diff = cost >= 500 ? 0 : 500 - cost;
		activity.handler.sendEmptyMessageDelayed(2049, diff);
	}
}
