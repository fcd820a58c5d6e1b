/*
 * Performs the service's startup on a background thread in a fixed order. It restores the saved
 * test case, computes the system flags and loads version info, then initializes logging, the MAC
 * vendor database, shared pictures and Wi-Fi state. It finishes by broadcasting INIT_ACTION with
 * result 0 and the first-start flag, then clears that flag.
 */
package com.telritra.btfimobilelite.control;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.MacCompanyDb;
import com.telritra.btfimobilelite.util.SharePicUtil;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

class InitTask implements Runnable {
	final BhuMobileService service;

	InitTask(BhuMobileService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.caseManager = TestCaseManager.getInstance();
		// Same key as the service's caseIdKey; 257 is used when no case was saved.
		int caseId = PreferenceManager.getDefaultSharedPreferences(BhuMobileService.instance).getInt("btfi_curr_case_id", 257);
		service.setCurrentCase(service.caseManager.getCaseById(caseId));
		// Must come before every use of sysStatus below, because this call creates it.
		service.initSysStatus();
		// On a first start, stored version info and data are wiped.
		service.loadVersionInfo(service.sysStatus.firstStarted);
		// File logging starts only when external storage is mounted.
		if (service.sysStatus.storageMounted)
			Logger.initFileLog(5242880, 3, StoragePaths.logDir);
		MacCompanyDb.getInstance().initDb(service.sysStatus.firstStarted);
		SharePicUtil.getInstance().initSharePic(service.sysStatus.firstStarted);
		service.initWifiInfo();
		service.registerWifiReceiver();
		Intent intent = new Intent("com.telritra.btfimobilelite.INIT_ACTION");
		Logger.info("BhuMobileService", (new StringBuilder()).append("<File: ").append("BhuMobileService").append("  Func: ").append("run").append(
				"> sendStickyBroadcast.  result : ").append(0).toString());
		intent.putExtra("key_init_result", 0);
		intent.putExtra("first_started", service.sysStatus.firstStarted);
		service.sendBroadcast(intent);
		// Cleared after the broadcast so that later readers of sysStatus no longer see a first
		// start.
		service.sysStatus.firstStarted = false;
	}
}
