/*
 * Runs one delayed Wi-Fi scan on its own thread: it sleeps for delayMs, then calls startScan on
 * the receiver's WifiManager. Each time startScan returns false, it logs the failure, tries again
 * and sends a message to the UI.
 */
package com.telritra.btfimobilelite.control;

import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.BaseCase;

class ScanRetryThread extends Thread {
	final WifiStateReceiver receiver;
	private final long delayMs;
	private final BaseCase scanTimer;
	
	ScanRetryThread(WifiStateReceiver receiver, long delayMs, BaseCase scanTimer) {
		this.receiver = receiver;
		this.delayMs = delayMs;
		this.scanTimer = scanTimer;
	}
	
	@Override
	public void run() {
		try {
			// An interrupt is only printed, so the scan then starts early rather than being
			// dropped.
			Thread.sleep(delayMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		boolean ret = receiver.wifiManager.startScan();
		int count = 0;
		while( ret == false ){
			Logger.error("BhuWifiStateMachine",
					"<File: BhuWifiStateMachine  Func: onReceive> scan ret is false.");
			ret = receiver.wifiManager.startScan();
			receiver.sendWhat(286327044);
			count++;
			// After the fifth retry ret is forced to true, so the loop ends after at most six
			// startScan calls in all.
			if( count >= 5 ){
				ret = true;
			}
		}
		
		// Restarts the timing window that WifiStateReceiver measures against when the next scan
		// results arrive.
		scanTimer.startTime = System.currentTimeMillis();
	}
}
