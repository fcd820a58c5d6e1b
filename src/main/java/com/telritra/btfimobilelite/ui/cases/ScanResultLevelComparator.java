/*
 * Orders scan results by signal level, strongest first. For levels -40 and -70, compare returns
 * -70 minus -40, which is -30, so -40 sorts ahead.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * APScan Activity 自定义类
 */
class ScanResultLevelComparator implements Comparator<ScanResult> {
	final ApScanAct activity;
	
	ScanResultLevelComparator(ApScanAct act) {
		activity = act;
	}
	
	public int compareLevel(ScanResult object1, ScanResult object2) {
		return object2.level - object1.level;
	}

	@Override
	public int compare(ScanResult object1, ScanResult object2) {
		return compareLevel(object1, object2);
	}
}
