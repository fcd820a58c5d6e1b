/*
 * Android service that holds app-wide state: a static instance, the current test case, system
 * flags, Wi-Fi connection details, version info and a list of activities. onCreate publishes the
 * instance, starts InitTask on a new thread and registers NetworkReceiver for connectivity
 * changes. InitTask then calls initSysStatus, loadVersionInfo, initWifiInfo and
 * registerWifiReceiver in that order. NetworkReceiver writes the shared connectivityManager and
 * the static networkState fields. The current case id and the last seen version code persist in
 * default shared preferences, and version info persists as an XML file at
 * StoragePaths.versionInfoPath.
 */
package com.telritra.btfimobilelite.control;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Xml;

import analytics.Analytics;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.entity.TestParams;
import com.telritra.btfimobilelite.entity.WifiFlags;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.util.IpAddressUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.MacCompanyDb;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class BhuMobileService extends Service {

	/**
	 * The receiver is built here with a reference back to this service so it can update the
	 * service's connectivity fields, but it is only registered in onCreate.
	 */
	public BhuMobileService() {
		tag = "BhuMobileService";
		packageName = "com.telritra.btfimobilelite";
		versionKey = "btfi_version";
		caseIdKey = "btfi_curr_case_id";
		networkReceiver = new NetworkReceiver(this);
	}

	/**
	 * Reads the version XML into a fresh ApkInfo and returns 0 on success or -1 on a read or close
	 * failure. When firstStarted is true, the file and data directory are wiped first, so the read finds
	 * no file and returns -1.
	 */
	int loadVersionInfo(boolean firstStarted) {
		Logger.debug(tag, (new StringBuilder()).append("<Func: initVersionInfo>isFirstStartedIn : ").append(firstStarted).toString());
		XmlPullParser xmlpullparser = Xml.newPullParser();
		// versionInfo is replaced before anything is read, so after any failure it is left as this
		// empty ApkInfo rather than the previous one.
		versionInfo = new ApkInfo();
		Logger.info(tag, (new StringBuilder()).append("<func: initVersionInfo> enter, path:").append(StoragePaths.versionInfoPath).toString());
		// Wiping happens before the open below, so on a first start the open fails and versionInfo
		// stays the empty ApkInfo.
		if (firstStarted) {
			FileUtil.deleteFile(StoragePaths.versionInfoPath);
			FileUtil.clearDir(StoragePaths.dataDir);
		}
		InputStreamReader inputstreamreader;
		inputstreamreader = null;
		try {
			inputstreamreader = new InputStreamReader(new FileInputStream(StoragePaths.versionInfoPath), "UTF-8");
			if (inputstreamreader != null) {
				xmlpullparser.setInput(inputstreamreader);
				versionInfo.loadFromXml(xmlpullparser);
			}
		} catch (Exception exception) {
			Logger.error(tag, (new StringBuilder()).append("<func: initVersionInfo> failed read file, reason:").append(exception.toString()).toString());
			if (inputstreamreader != null)
				try {
					inputstreamreader.close();
				} catch (IOException ioexception) {
					Logger.error(tag, (new StringBuilder()).append("<func: loadConfig> failed to close input. reason:").append(ioexception.toString()).toString());
					return -1;
				}
			return -1;
		}

		// Reached only after a successful parse; a failure to close the reader here still turns
		// the result into -1.
		if (inputstreamreader != null)
			try {
				inputstreamreader.close();
			} catch (IOException ioexception1) {
				Logger.error(tag, (new StringBuilder()).append("<func: loadConfig> failed to close input. reason:").append(ioexception1.toString()).toString());
				return -1;
			}
		return 0;

	}

	public static BhuMobileService getInstance() {
		return instance;
	}

	/**
	 * Writes apkinfo as a UTF-8 XML document to the version file, creating missing parent
	 * directories and the file first, and returns 0 or -1. versionInfo is replaced as soon as
	 * saveToXml returns, before the document is ended and the streams are closed, so a failure
	 * while closing returns -1 even though the in-memory info is already the new one.
	 */
	public int storeVersionInfo(ApkInfo apkinfo) {
		int result = -1;
		XmlSerializer xmlserializer;
		OutputStreamWriter outputstreamwriter;
		FileOutputStream fileoutputstream;
		Logger.info(tag, (new StringBuilder()).append("<func: storeVersionInfo> enter, savePath:").append(StoragePaths.versionInfoPath).toString());
		xmlserializer = null;
		outputstreamwriter = null;
		fileoutputstream = null;
		BufferedWriter bufferedwriter = null;
		try {
			File file = new File(StoragePaths.versionInfoPath);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			fileoutputstream = new FileOutputStream(file);
			outputstreamwriter = new OutputStreamWriter(fileoutputstream, "UTF-8");
			bufferedwriter = new BufferedWriter(outputstreamwriter);
			xmlserializer = Xml.newSerializer();
			xmlserializer.setOutput(bufferedwriter);
			xmlserializer.startDocument("UTF-8", true);
			apkinfo.saveToXml(xmlserializer);
			versionInfo = apkinfo;
			result = 0;
		} catch (Exception exception) {
			Logger.error(tag, (new StringBuilder()).append("<func: storeVersionInfo> storeVersionInfo Exception:").append(exception.toString()).toString());
		} finally {
			// The document is ended and flushed here rather than in the try, so the closing tags
			// are written whenever a serializer was created, even after an exception.
			try {
				if (xmlserializer != null) {
					xmlserializer.endDocument();
					xmlserializer.flush();
				}
				if (bufferedwriter != null)
					bufferedwriter.close();
				if (outputstreamwriter != null)
					outputstreamwriter.close();
				if (fileoutputstream != null)
					fileoutputstream.close();
			} catch (IOException ioexception) {
				Logger.error(tag, (new StringBuilder()).append("<func: storeVersionInfo> failed to close io, reason:").append(ioexception.toString()).toString());
				result = -1;
			}
		}
		return result;
	}

	public ApkInfo getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Keeps the case in memory and commits its id synchronously under caseIdKey, which InitTask
	 * reads on the next start to restore the same case. basecase must not be null, since its id is
	 * read for both the log and the preference.
	 */
	public void setCurrentCase(BaseCase basecase) {
		Logger.debug(tag, (new StringBuilder()).append("<func: setCurrCase> enter, caseId:").append(basecase.getCaseId()).toString());
		currentCase = basecase;
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(caseIdKey, basecase.getCaseId()).commit();
		return;
	}

	public void setActivity(BaseActivity baseactivity) {
		activity = baseactivity;
		return;
	}

	/**
	 * 获取网络状态
	 * 
	 * @return 当前的网络状态
	 */

	public NetworkInfo.State getNetworkState() {
		Logger.debug(tag, "<Func: getNetworkState>enter.");
		// The manager is fetched lazily and kept; NetworkReceiver refreshes this same field.
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		// No active network, or an unavailable one, yields null and leaves the cached static
		// networkState untouched; otherwise the state is stored there and returned.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			Logger.error(tag, "<Func: onReceive>net info is null.");
			return null;
		} else {
			networkState = networkinfo.getState();
		}

		return networkState;

	}

	public String getVersionName() {
		return versionName;
	}

	// 关闭所有的Activity
	
	public void finishAllActivities() {
		Logger.debug(tag, (new StringBuilder()).append("<Func: finishAllActivities>act count is ").append(activities.size()).toString());
		// Each activity is asked to finish, but none is removed from the list here.
		for (int i = 0; i < activities.size(); i++) {
			BaseActivity baseactivity = (BaseActivity) activities.get(i);
			Logger.debug(tag, (new StringBuilder()).append("<Func: finishAllActivities>it's going to finish ").append(baseactivity.getClass().getSimpleName()).toString());
			baseactivity.finish();
		}

		return;
	}

	// 检测是否第一次启动

	boolean checkFirstStarted() {
		PackageInfo packageinfo = null;
		try {
			packageinfo = getPackageManager().getPackageInfo("com.telritra.btfimobilelite", 0);
		} catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) {
			Logger.error(tag, (new StringBuilder()).append("<func: checkFirstStarted> error, reason:").append(namenotfoundexception.toString()).toString());
		}
		int versionCode = packageinfo.versionCode;
		// Builds the display name; for example versionName 1.2 and versionCode 5 give v1.2Build5.
		versionName = (new StringBuilder()).append("v").append(packageinfo.versionName).append("Build").append(packageinfo.versionCode).toString();
		Logger.info(tag, (new StringBuilder()).append("<func: checkFirstStarted> BhuVersionName:").append(versionName).toString());
		android.content.SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
		int lastVersionCode = sharedpreferences.getInt(versionKey, 0);
		Logger.info(tag, (new StringBuilder()).append("<func: checkFirstStarted> last_version:").append(lastVersionCode).toString());
		// A first start means the installed versionCode is higher than the stored one, and with
		// nothing stored the default 0 makes a fresh install count. Example: stored 3, installed 4
		// returns true and stores 4, so the next launch compares 4 with 4 and returns false. Equal
		// or lower codes return false without writing.
		if (versionCode > lastVersionCode) {
			sharedpreferences.edit().putInt(versionKey, versionCode).commit();
			Logger.info(tag, (new StringBuilder()).append("<func: checkFirstStarted> this is first started, versionCode:").append(versionCode).append(" versionName:").append(packageinfo.versionName).toString());
			return true;
		} else {
			return false;
		}
	}

	public List getCaseList() {
		return caseManager.getTestCases();
	}

	public BaseActivity getActivity() {
		return activity;
	}

	public BaseCase getCurrentCase() {
		return currentCase;
	}

	/**
	 * Registers a new WifiStateReceiver for Wi-Fi state, scan result, signal strength and network
	 * state changes, and always returns 0. The receiver is kept so that onDestroy can unregister
	 * it.
	 */
	public int registerWifiReceiver() {
		android.content.IntentFilter intentfilter = new android.content.IntentFilter();
		intentfilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentfilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		intentfilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiReceiver = new WifiStateReceiver();
		registerReceiver(wifiReceiver, intentfilter);
		return 0;
	}

	/**
	 * Returns -1 when Wi-Fi is off or the connection has no SSID or BSSID. Otherwise it fills
	 * connectionInfo from the current connection and marks the status connected. wifiStatus is replaced
	 * on every call.
	 */
	public int initWifiInfo() {
		wifiStatus = new TestParams();
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null && !wifiManager.isWifiEnabled())
			return -1;
		wifiStatus.enabled = true;
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		if (wifiinfo.getSSID() == null || wifiinfo.getBSSID() == null) {
			return -1;
		} else {
			DhcpInfo dhcpinfo;
			synchronized (wifiStatus) {
				if (wifiStatus.connectionInfo == null) {
					wifiStatus.connectionInfo = new ApConnectionInfo();
					ApConnectionInfo info = wifiStatus.connectionInfo;
					// SSIDs reported inside double quotes are stripped, so a quoted Home becomes
					// Home.
					info.ssid = wifiinfo.getSSID().replaceAll("\"", "");
					// The BSSID is upper-cased before it is used for the vendor lookup by MAC.
					info.bssid = wifiinfo.getBSSID().toUpperCase();
					info.company = MacCompanyDb.getInstance().getCompanyViaMac(info.bssid);
					info.signalLevel = wifiinfo.getRssi();
					info.linkSpeed = wifiinfo.getLinkSpeed();
					dhcpinfo = wifiManager.getDhcpInfo();
					// The auth mode is fixed at 0 and DHCP is assumed on. The addresses come from
					// the DHCP info as ints, which are converted through IpAddressUtil and then
					// rendered as text with getHostAddress.
					info.authMode = 0;
					info.isDhcp = true;
					info.ipAddr = IpAddressUtil.intToInetAddress(dhcpinfo.ipAddress).getHostAddress();
					info.netMask = IpAddressUtil.intToInetAddress(dhcpinfo.netmask).getHostAddress();
					info.gateWay = IpAddressUtil.intToInetAddress(dhcpinfo.gateway).getHostAddress();
					info.firstDns = IpAddressUtil.intToInetAddress(dhcpinfo.dns1).getHostAddress();
					info.secondDns = IpAddressUtil.intToInetAddress(dhcpinfo.dns2).getHostAddress();
				}
			}
			wifiStatus.connected = true;
			return 0;
		}
	}

	/**
	 * storageMounted records whether external storage is "mounted", and firstStarted holds the
	 * first-start result; InitTask reads both.
	 */
	public int initSysStatus() {
		String s = Environment.getExternalStorageState();
		Logger.info(tag, (new StringBuilder()).append("<func: initSysStatus> enter, external storage state:").append(s).toString());
		// A new WifiFlags replaces the previous one on each call, and the method always returns 0.
		sysStatus = new WifiFlags();
		if (Environment.MEDIA_MOUNTED.equals(s)) {
			sysStatus.storageMounted = true;
		} else {
			sysStatus.storageMounted = false;
		}
		// checkFirstStarted also sets versionName and, on a first start, stores the new version
		// code, so a second call in the same launch would return false.
		sysStatus.firstStarted = checkFirstStarted();
		return 0;

	}

	public TestParams getWifiStatus() {
		return wifiStatus;
	}

	/**
	 * Returns null, so the service cannot be bound and is only started.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		// The instance is published before InitTask starts, because InitTask reads
		// BhuMobileService.instance to open shared preferences.
		instance = this;
		Analytics.setCrashReportingEnabled(false);
		(new Thread(new InitTask(this))).start();
		// Registration does not wait for InitTask, so connectivity events can arrive before
		// version info has been loaded.
		android.content.IntentFilter intentfilter = new android.content.IntentFilter();
		intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, intentfilter);
		activities = new ArrayList();
		Logger.info(tag, (new StringBuilder()).append("<func: onCreate> enter.  actList : ").append(activities).toString());

	}

	public void onDestroy() {
		super.onDestroy();
		instance = null;
		Logger.info(tag, "<func: onDestroy> enter.");
		unregisterReceiver(networkReceiver);
		// wifiReceiver is set only once InitTask has called registerWifiReceiver, so it is
		// unregistered only if that happened.
		if (wifiReceiver != null)
			unregisterReceiver(wifiReceiver);
	}

	/**
	 * START_STICKY, so the system recreates the service if it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	private final String tag;
	private final String packageName;
	private final String versionKey;
	private final String caseIdKey;
	private BaseActivity activity;
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns null outside that span.
	 */
	static BhuMobileService instance = null;
	private BaseCase currentCase;
	/**
	 * Assigned by InitTask on its background thread and used by getCaseList.
	 */
	TestCaseManager caseManager;
	private TestParams wifiStatus;
	/**
	 * Replaced by initSysStatus. InitTask reads its flags and clears firstStarted after
	 * broadcasting.
	 */
	WifiFlags sysStatus;
	private ApkInfo versionInfo;
	private String versionName;
	private WifiManager wifiManager;
	private WifiStateReceiver wifiReceiver;
	private BroadcastReceiver networkReceiver;
	ConnectivityManager connectivityManager;
	/**
	 * Static and written by both getNetworkState and NetworkReceiver; holds the last state seen
	 * for an available active network.
	 */
	static NetworkInfo.State networkState;
	/**
	 * Created in onCreate and walked by finishAllActivities.
	 */
	public List activities;

}
