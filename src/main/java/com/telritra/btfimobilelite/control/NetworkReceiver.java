/*
 * Handles connectivity broadcasts for the service. It refreshes the service's ConnectivityManager
 * and records the active network's state in the shared static networkState. When that state is
 * CONNECTED, no newer version name is already known and ApkUpdater is waiting for a network, it
 * asks ApkUpdater to check for an update. Any other action is only logged.
 */
package com.telritra.btfimobilelite.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.ApkUpdater;
import com.telritra.btfimobilelite.webportal.UpdateState;

class NetworkReceiver extends BroadcastReceiver {
	final BhuMobileService service;

	NetworkReceiver(BhuMobileService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		Logger.debug("BhuMobileService", (new StringBuilder()).append("<Func: onReceive> action is ").append(action).toString());
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {

			service.connectivityManager = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netwInfo = service.connectivityManager.getActiveNetworkInfo();
			// An absent or unavailable network leaves networkState at its previous value.
			if (netwInfo == null || !netwInfo.isAvailable()) {
				Logger.error("BhuMobileService", "<Func: onReceive>net info is null.");
			} else {
				service.networkState = netwInfo.getState();
				Logger.debug("BhuMobileService", (new StringBuilder()).append("<Func: onReceive>net info is ").append(netwInfo.toString()).toString());
				if (service.networkState.equals(android.net.NetworkInfo.State.CONNECTED)) {
					ApkUpdater apkupdater = ApkUpdater.getInstance();
					ApkInfo apkinfo = service.getVersionInfo();
					boolean noNewVersion = false;
					// Null version info and an empty newVersionName both mean no pending update is
					// recorded, so a check is allowed.
					if (apkinfo == null || apkinfo.newVersionName.equals("")) {
						noNewVersion = true;
					}
					if (noNewVersion) {
					
						// The check is triggered only while the updater is waiting for a network;
						// in any other state it is left alone.
						if (apkupdater.getState() == UpdateState.STATE_WAIT_FOR_NETWORK)
							apkupdater.checkUpdate();
					}
				}
			}
		} else {
			Logger.debug("BhuMobileService", "<Func: onReceive>unknow network info received.");
		}
	}
}
