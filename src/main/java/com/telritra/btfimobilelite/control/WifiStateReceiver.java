/*
 * Turns Wi-Fi broadcasts into updates of the TestParams object held by BhuMobileService, then
 * notifies the current activity's Handler with a message code for each kind of change. For scan
 * results the list rides along as the message object. While a stored case is running, scan results
 * also start a ScanRetryThread, so scans repeat about every two seconds. The WifiManager is
 * fetched lazily on the first broadcast and shared with ScanRetryThread through the
 * package-visible field.
 */
package com.telritra.btfimobilelite.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestParams;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.util.IpAddressUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.MacCompanyDb;
import com.telritra.btfimobilelite.webportal.BaseCase;

import java.util.List;

public class WifiStateReceiver extends BroadcastReceiver {
	/**
	 * Cached by getService; stays null until BhuMobileService.getInstance returns an instance.
	 */
	private BhuMobileService service;
	

	/**
	 * Package-visible so ScanRetryThread can call startScan; null until onReceive runs with a
	 * non-null service.
	 */
	WifiManager wifiManager;
	
	/**
	 * Walks service, then its current activity, then that activity's Handler, logging and
	 * returning null at whichever link is missing, so callers can skip sending instead of failing.
	 */
	private Handler obtainHandler() {
		Handler uiHandler = null;
		BhuMobileService softService = getService();
		if (softService == null) {
			Logger.warn("BhuWifiStateMachine",
					"<File: BhuWifiStateMachine  Func: obtainHandler> "
							+ "BhuMobileService is null. ");
		} else {
			BaseActivity currAct = softService.getActivity();
			if (currAct == null) {
				Logger.warn("BhuWifiStateMachine",
						"<File: BhuWifiStateMachine  Func: obtainHandler> "
								+ "currAct is null. ");
			} else {
				uiHandler = currAct.getHandler();
			}
		}
		return uiHandler;
	}
	
	/**
	 * Also called from ScanRetryThread's thread; the Handler queues the message for its own thread
	 * to handle.
	 */
	void sendWhat(int what) {
		Handler uiHandler = obtainHandler();
		if (uiHandler == null) {
			Logger.warn("BhuWifiStateMachine",
					"<File: BhuWifiStateMachine  "
							+ "Func: sendMessage> send what handler is null.");
		} else {
			uiHandler.sendEmptyMessage(what);
		}
	}
	
	private void sendMessage(Message msg) {
		Handler uiHandler = obtainHandler();
		if (uiHandler == null) {
			Logger.warn("BhuWifiStateMachine",
					"<File: BhuWifiStateMachine  "
							+ "Func: sendMessage> send msg handler is null.");
		} else {
			uiHandler.sendMessage(msg);
		}
	}

	/**
	 * Linear search of the configured networks for a matching networkId; returns null when none
	 * matches.
	 */
	private WifiConfiguration getConfigurationById(int netId) {
		List<WifiConfiguration> netList = wifiManager.getConfiguredNetworks();
		for (WifiConfiguration netConf : netList) {
			if (netConf.networkId == netId) {
				return netConf;
			}
		}
		return null;
	}

	/**
	 * Caches the first non-null lookup; while the singleton is null, every call asks again.
	 */
	private BhuMobileService getService() {
		if (service == null) {
			service = BhuMobileService.getInstance();
		}
		return service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String actionString = intent.getAction();

		Logger.info("BhuWifiStateMachine", "action : " + actionString);

		BhuMobileService softService = getService();
		if (softService == null) {
			Logger.error("BhuWifiStateMachine", "BhuMobileService is null.");
		} else {
			if (wifiManager == null) {
				wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager == null) {
					Logger.error("BhuWifiStateMachine",
						"mWifiManager is null.");
				}
			}
			// wStatus is updated in place and the UI is only told to refresh, so it must read the
			// same shared object.
			TestParams wStatus = softService.getWifiStatus();
			if (actionString.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				Logger.debug("BhuWifiStateMachine", "state : \t" + state);
				// Any other state, including the WIFI_STATE_UNKNOWN default when the extra is
				// missing, counts as disabled.
				if (state == WifiManager.WIFI_STATE_ENABLED) {
					wStatus.enabled = true;
				} else {
					wStatus.enabled = false;
				}
				sendWhat(286327041);
	    	} else if (actionString.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
	    		Message msg = new Message();
	    		msg.what = 286327043;
	    		msg.obj = wifiManager.getScanResults();
	    		sendMessage(msg);
	    		
	    		BaseCase scanTimer = softService.getCurrentCase();
	    		// Only a stored current case drives repeated scans, and its start time is what
	    		// measures each scan.
	    		if( scanTimer != null && scanTimer.isStored() ){
	    			scanTimer.endTime = System.currentTimeMillis();
	    			long diffMs = scanTimer.endTime - scanTimer.startTime;
	    			// Results 700 ms after the scan started give diffMs 700 and a 1300 ms wait. At
	    			// 2500 ms the wait is 0, so a new scan starts about two seconds after the last
	    			// one began, or at once if it already took longer.
	    			long delayMs = 2*1000 - diffMs;
	    			if( diffMs > 2*1000 ){
	    				delayMs = 0;
	    			}
		    		
		    		ScanRetryThread scanThread = new ScanRetryThread(this, delayMs, scanTimer);
		    		scanThread.start();
	    		}
			} else if (actionString.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// Three sources decide the connection state: the broadcast NetworkInfo, the
				// broadcast WifiInfo and the WifiManager's live connection info.
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				WifiInfo connectionInfo = wifiManager.getConnectionInfo();
				boolean infoUsable = false;
				boolean connectionInfoUsable = false;
				if (info != null) {
					if (info.getSSID() != null && info.getBSSID() != null) {
						infoUsable = true;
					}
				}
				if (connectionInfo != null) {
					if (connectionInfo.getSSID() != null && connectionInfo.getBSSID() != null) {
						connectionInfoUsable = true;
					}
				}
				// Treated as disconnected only when all three sources agree. Clearing connectionInfo
				// discards the previous AP details.
				if( (!networkInfo.isConnected()) && (infoUsable == false) && (connectionInfoUsable == false)){
					Logger.warn("BhuWifiStateMachine",
							"<File: BhuWifiStateMachine  Func: onReceive> NetworkInfo is not connected. ");
					wStatus.connected = false;
					wStatus.connectionInfo = null;
				} else {
					// The existing object is reused, so fields this branch does not set, such as
					// capability, keep their earlier values.
					if(wStatus.connectionInfo == null) {
						wStatus.connectionInfo = new ApConnectionInfo();
					}
					ApConnectionInfo apInfo = wStatus.connectionInfo;
					/* get available info */
					if (infoUsable) {
						// SSID and BSSID prefer the broadcast info. Quotes are stripped, so
						// "\"Home\"" becomes Home, and the BSSID is uppercased before the company
						// lookup, as in ScanResultInfo.
						apInfo.ssid = info.getSSID().replaceAll("\"", "");
						apInfo.bssid = info.getBSSID().toUpperCase();
						apInfo.company = MacCompanyDb.getInstance()
								.getCompanyViaMac(apInfo.bssid);
					} else if (connectionInfo != null) {
						if( connectionInfo.getSSID() != null){
							apInfo.ssid = connectionInfo.getSSID().replaceAll("\"", "");
						}
						if( connectionInfo.getBSSID() != null){
							apInfo.bssid = connectionInfo.getBSSID().toUpperCase();
							apInfo.company = MacCompanyDb.getInstance()
									.getCompanyViaMac(apInfo.bssid);
						}
					}
					if (connectionInfo != null) {
						Logger.debug("BhuWifiStateMachine",
								"info1.getRssi() : " + connectionInfo.getRssi()
										+ "  info1.getRssi() : "
										+ connectionInfo.getRssi());
						// Signal, link speed and MAC prefer the live connection info, the reverse
						// of the SSID and BSSID order above.
						apInfo.signalLevel = connectionInfo.getRssi();
						apInfo.linkSpeed = connectionInfo.getLinkSpeed();
						apInfo.macAddress = connectionInfo.getMacAddress();
					} else if (info != null) {
						apInfo.signalLevel = info.getRssi();
						apInfo.linkSpeed = info.getLinkSpeed();
						apInfo.macAddress = info.getMacAddress();
					}
					if (wifiManager != null) {
						int netId = -1;
						if (info != null) {
							netId = info.getNetworkId();
						} else if (connectionInfo != null) {
							netId = connectionInfo.getNetworkId();
						}
						// With no network id the method returns here, after apInfo was updated but
						// before connected is set and before any UI message is sent.
						if (netId == -1)
							return;
						WifiConfiguration config = getConfigurationById(netId);
						if (config != null) {
							// The config's IP assignment and auth type are read only on this API
							// level or newer; otherwise isDhcp and authMode keep their values.
							if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ){
								apInfo.isDhcp = config.getIpAssignment() == android.net.IpConfiguration.IpAssignment.DHCP;
								apInfo.authMode = config.getAuthType();
							}
						} else {
							Logger.error("BhuWifiStateMachine",
									"<File: BhuWifiStateMachine  Func: onReceive> config is null.");
						}
						DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
						if (dhcpInfo != null) {
							// DhcpInfo holds addresses as ints; IpAddressUtil turns each into a
							// dotted string for display and XML.
							apInfo.ipAddr = IpAddressUtil.intToInetAddress(
									dhcpInfo.ipAddress).getHostAddress();
							apInfo.netMask = IpAddressUtil.intToInetAddress(
									dhcpInfo.netmask).getHostAddress();
							apInfo.gateWay = IpAddressUtil.intToInetAddress(
									dhcpInfo.gateway).getHostAddress();
							apInfo.serverAddr = IpAddressUtil
									.intToInetAddress(dhcpInfo.serverAddress)
									.getHostAddress();
							apInfo.firstDns = IpAddressUtil.intToInetAddress(
									dhcpInfo.dns1).getHostAddress();
							apInfo.secondDns = IpAddressUtil
									.intToInetAddress(dhcpInfo.dns2)
									.getHostAddress();
						}
					}
					wStatus.connected = true;
					Logger.debug("BhuWifiStateMachine", apInfo.ssid + " , "
							+ apInfo.bssid + " , " + apInfo.signalLevel + " , "
							+ apInfo.authMode + " , " + apInfo.isDhcp + " , "
							+ apInfo.ipAddr + " , " + apInfo.netMask + " , "
							+ apInfo.gateWay + " , " + apInfo.firstDns + " , "
							+ apInfo.secondDns);
				}
				// Uses the same code as a state change, so the UI refreshes the full status either
				// way.
				sendWhat(286327041);
			} else if (actionString.equals(WifiManager.RSSI_CHANGED_ACTION)) {
				// When the extra is missing, -200 is stored as the signal level.
				int newSignal = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI,
						-200);
				Logger.debug("BhuWifiStateMachine",
						"<File: BhuWifiStateMachine  Func: onReceive> newSignal : "+newSignal);
				if(wStatus.connectionInfo != null) {
					wStatus.connectionInfo.signalLevel = newSignal;
				} else {
					Logger.warn("BhuWifiStateMachine",
							"<File: BhuWifiStateMachine  Func: onReceive> wStatus.apConInfo is null.");
				}
				// A separate code from full status changes, sent even when there is no
				// connectionInfo to update.
				sendWhat(286327042);
			}
		}
	}

	
}
