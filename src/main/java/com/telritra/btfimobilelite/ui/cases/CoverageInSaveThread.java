/*
 * Saves the activity's current record through recordTask off the UI thread and times the save. It
 * then posts message 2049 to the activity's handler with the delay computed below.
 */
package com.telritra.btfimobilelite.ui.cases;

/**
 * Coverage In Activity 自定义类
 */
class CoverageInSaveThread extends Thread {
	final CoverageInAct activity;
	
	CoverageInSaveThread(CoverageInAct act) {
		activity = act;
	}
	
	@Override
	public void run() {
		long begin = System.currentTimeMillis();
		activity.recordTask.saveCurrentRecord();
		long cost = System.currentTimeMillis() - begin;
		// Keeps the total at 500 ms or more: a 120 ms save adds a 380 ms delay, and a 700 ms save
		// adds none.
		long diff = cost >= 500 ? 0 : 500 - cost;
		activity.handler.sendEmptyMessageDelayed(2049, diff);
	}
}
