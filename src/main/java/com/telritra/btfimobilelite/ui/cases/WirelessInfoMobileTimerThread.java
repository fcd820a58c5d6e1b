/*
 * Tick thread for the mobile signal view. Each pass sets mobileStopped, sleeps, then posts 1538,
 * and mobileActive is checked again only after that. So one last 1538 can follow the flag turning
 * false, and mobileStopped goes back to false only after the loop ends.
 */
package com.telritra.btfimobilelite.ui.cases;

import com.telritra.btfimobilelite.ui.ext.SignalChart;

/**
 * Wireless Info Activity 自定义类
 */
class WirelessInfoMobileTimerThread extends Thread {
	final WirelessInfoAct activity;
	
	WirelessInfoMobileTimerThread(WirelessInfoAct act) {
		activity = act;
	}
	
	@Override
	public void run() {
		while (activity.mobileActive) {
			activity.mobileStopped = true;
			try {
				// Sleeps scaleFactor seconds, e.g. 2 gives 2000 ms. An interrupt only shortens the
				// sleep; the loop stops only when mobileActive is false.
				Thread.sleep((long) (1000l * SignalChart.scaleFactor));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			activity.handler.sendEmptyMessage(1538);
		}
		activity.mobileStopped = false;
	}
}
