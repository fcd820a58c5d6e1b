/*
 * Pairs one Wi-Fi scan result with the color used to draw its row. The list adapter reads the SSID
 * and the color, and the click listener reads the full result.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.net.wifi.ScanResult;

/**
 * APScan Activity 自定义类
 */
class ApScanItem {
	ScanResult scanResult;
    Integer color;
	final ApScanAct activity;
	
	ApScanItem(ApScanAct act, ScanResult res, int color) {
		activity = act;
		scanResult = res;
        this.color = color;
	}

	public String getSsid() {
		return scanResult.SSID;
	}
	
	public ScanResult getScanResult() {
		return scanResult;
	}

	public Integer getColor() {
		return color;
	}
}
