/*
 * Shows two pages of radio status in a ViewPager: the WLAN link and the mobile cell. The WLAN page
 * reads the connection from BhuMobileService, shows its fields and a signal chart, and matches
 * scan results to the connected AP. The mobile page reads operator, MCC/MNC, cell location and
 * neighbour cells from TelephonyManager. Both charts draw from capped sample lists. handleMessage
 * switches on numeric codes to add samples, refresh the WLAN view or apply scan results. Timer
 * threads, the page listener and the phone listener all receive this activity and share its
 * package-private fields. onResume registers the phone listener and refreshes the visible page,
 * onStop unregisters it, and onBackPressed asks the timers to stop and clears the current case's
 * stored flag.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestParams;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.ext.NeighboringCellAdapter;
import com.telritra.btfimobilelite.ui.ext.SignalChart;
import com.telritra.btfimobilelite.ui.ext.PrebuiltPagesAdapter;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WirelessInfoAct extends BaseActivity {

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 工具组件
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/** 界面填充器 */
	private LayoutInflater inflater;
	/** WLAN无线网卡 */
	private WifiManager wifiManager;
	/** 服务引用 */
	private BhuMobileService service;
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 导航组件
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/** WLAN导航按钮 */
	Button wifiButton;
	/** 3G导航按钮 */
	Button mobileButton;
	/** WLAN碎片指示 */
	ImageView wifiIndicator;
	/** 3G碎片指示 */
	ImageView mobileIndicator;
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 选项卡
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/** 选项卡引用 */
	private ViewPager pager;
	/**
	 * The WLAN view sits at index 0 and the mobile view at index 1, which matches the values of
	 * currentPage and the targets in onClick.
	 */
	private List pages;
	private PrebuiltPagesAdapter pagerAdapter;
	/** WLAN界面 */
	private View wifiView;
	/** 3G界面 */
	private View mobileView;
	/** WLAN图表 */
	private SignalChart wifiChart;
	/** WLAN采样 */
	private LinkedList wifiSamples;
	/** WLAN信号定时器 */
	private WirelessInfoWifiTimerThread wifiTimerThread;
	/**
	 * Counts consecutive scan results that lacked the connected AP. It is reset when the AP is
	 * found and each time updateWifiInfoAndChart sees a connection.
	 */
	private int unseenCount;
	/** 3G图表 */
	SignalChart mobileChart;
	/** 3G采样 */
	LinkedList mobileSamples;
	/** 3G信号定时器 */
	private WirelessInfoMobileTimerThread mobileTimerThread;
	/** 当前碎片 */
	int currentPage = 0;
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// WLAN组件
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/** WLAN 信号 */
	private TextView wifiSsidText;
	private TextView wifiBssidText;
	private TextView wifiMacText;
	private TextView wifiSpeedText;
	private TextView wifiRssiText;
	private LinearLayout wifiChartLayout;
	/** WLAN 属性 */
	private TextView wifiCompanyText;
	private TextView wifiIpText;
	private TextView wifiNetmaskText;
	private TextView wifiGatewayText;
	private TextView wifiDhcpText;
	private TextView wifiDns1Text;
	private TextView wifiDns2Text;
	/** WLAN 状态 */
	boolean wifiActive = true;
	/** WLAN 定时器是否停止 */
	boolean wifiStopped = false;
	/** WLAN 上一次的信号 */
	private int lastRssi = -200;
	/** Wlan 上一次的BSSID，在断开时置空 */
	private String lastBssid = null;
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 3G组件
	// ///////////////////////////////////////////////////////////////////////////////////////////
	TextView mobileRssiText;
	private LinearLayout mobileChartLayout;
	/** 3G 信息 */
	private TextView mobileOperatorText;
	private TextView mobileNetTypeText;
	private TextView mobileIsoText;
	private TextView mobileMccText;
	private TextView mobileMncText;
	TextView mobileLacText;
	TextView mobileCellIdText;
	private ListView neighbourList;
	private List neighbourCells;
	private NeighboringCellAdapter neighbourAdapter;
	/** 3G 状态 */
	boolean mobileActive = true;
	boolean mobileStopped = false;
	/**
	 * Uses the same -200 marker, which addMobileSample skips. updateMobileView leaves the
	 * displayed value unchanged when this is -120.
	 */
	int mobileRssi = -200;
	/** 手机管理器 */
	private TelephonyManager telephony;
	/** 信号监听器 */
	private WirelessInfoPhoneStateListener phoneListener;
	/** 手机信号类型 */
	int phoneType = 0;
	
	/**
	 * 从扫描结果中查找当前连接AP的信号
	 */
	// 注意：连续5次以上未扫描到当前AP时,按-120dBm来处理
	private int findSignalLevel(List results) {
		// Returns the level of the scan entry whose SSID and BSSID match the connection. Without a
		// connection the result is -120. When the AP is missing, misses one to five return
		// lastRssi while unseenCount climbs from 0 to 5. The sixth miss sees a count of 5 and
		// returns -120, and so does each later miss, because the count no longer rises.
		int rssi = -120;
		ApConnectionInfo info = getConnectionInfo();
		if (info != null) {
			for (Iterator iterator = results.iterator(); iterator.hasNext();) {
				ScanResult r = (ScanResult) iterator.next();
				// The SSID must match exactly, but the BSSID match ignores case, since the scan
				// and the connection may spell hex letters differently.
				if (!r.SSID.equals(info.ssid)
						|| !r.BSSID.equalsIgnoreCase(info.bssid)) {
					continue;
				}
				unseenCount = 0;
				rssi = r.level;
				return rssi;
			}

			if (unseenCount >= 5) {
				Logger.warn("WirelessInfoAct",
						"<File: WirelessInfoAct  Func: getSelectedApSignal> ap not seen times over "
								+ 5 + ", return -120.");
				return -120;
			}
			unseenCount++;
			rssi = lastRssi;
		}

		return rssi;

	}

	/**
	 * 设置手机信号值界面是否可见
	 * 
	 * @param flag
	 */
	void setMobileVisibility(int flag) {
		// Only the text fields and the neighbour list change; the chart layout stays as it is.
		mobileOperatorText.setVisibility(flag);
		mobileNetTypeText.setVisibility(flag);
		mobileIsoText.setVisibility(flag);
		mobileMccText.setVisibility(flag);
		mobileMncText.setVisibility(flag);
		mobileLacText.setVisibility(flag);
		mobileCellIdText.setVisibility(flag);
		mobileRssiText.setVisibility(flag);
		neighbourList.setVisibility(flag);
	}

	/**
	 * 显示WLAN的相关信息
	 */
	private void showWifiInfo(ApConnectionInfo info) {
		// Calls toUpperCase on bssid and macAddress, so the caller must pass info with both set. A
		// link speed of -1 shows UNKNOWN. A signal below -120 displays as -120, so -130 shows
		// "-120 dBm".
		wifiSsidText.setText(info.ssid);
		wifiBssidText.setText(info.bssid.toUpperCase());
		wifiMacText.setText(info.macAddress.toUpperCase());
		if (info.linkSpeed == -1) {
			wifiSpeedText.setText("UNKNOWN");
		} else {
			wifiSpeedText.setText((new StringBuilder(String
					.valueOf(info.linkSpeed))).append(" ")
					.append("Mbps").toString());
		}
		wifiRssiText.setText((new StringBuilder(String
				.valueOf((info.signalLevel >= -120) ? info.signalLevel : -120)))
				.append(" dBm").toString());
		wifiCompanyText.setText(info.company);
		wifiIpText.setText(info.ipAddr);
		wifiNetmaskText.setText(info.netMask);
		wifiGatewayText.setText(info.gateWay);
		wifiDhcpText.setText(String.valueOf(info.isDhcp));
		wifiDns1Text.setText(info.firstDns);
		wifiDns2Text.setText(info.secondDns);
	}

	/**
	 * 添加WLAN信号数据
	 * 
	 * @param rssi
	 */
	private void addWifiSample(int rssi) {
		// The -200 marker adds nothing. Levels below -120 are raised to -120. Each sample is a
		// one-entry map from the current time to the level in dBm.
		if (rssi == -200) {
			return;
		}
		if (rssi < -120) {
			rssi = -120;
		}
		Map m = new HashMap();
		m.put(DateUtil.now(), Double.valueOf(rssi));
		// Once the list holds maxX + 1 samples, the oldest is dropped before each add, so the
		// chart never holds more than maxX + 1 points.
		if (wifiSamples.size() == SignalChart.maxX + 1) {
			wifiSamples.removeFirst();
		}
		wifiSamples.addLast(m);
	}

	private void addMobileSample(int rssi) {
		// This matches addWifiSample except that the level is not clamped, so values below -120
		// are charted as given.
		if (rssi == -200) {
			return;
		}

		Map m = new HashMap();
		m.put(DateUtil.now(), Double.valueOf(rssi));
		if (mobileSamples.size() == SignalChart.maxX + 1) {
			mobileSamples.removeFirst();
		}
		mobileSamples.addLast(m);
	}

	/**
	 * 设置WLAN信号值界面是否可见
	 * 
	 * @param flag
	 */
	private void setWifiVisibility(int flag) {
		wifiSsidText.setVisibility(flag);
		wifiBssidText.setVisibility(flag);
		wifiMacText.setVisibility(flag);
		wifiSpeedText.setVisibility(flag);
		wifiRssiText.setVisibility(flag);
		wifiCompanyText.setVisibility(flag);
		wifiIpText.setVisibility(flag);
		wifiNetmaskText.setVisibility(flag);
		wifiGatewayText.setVisibility(flag);
		wifiDhcpText.setVisibility(flag);
		wifiDns1Text.setVisibility(flag);
		wifiDns2Text.setVisibility(flag);
	}

	/**
	 * 更新邻居列表
	 */
	final void updateNeighbourCells() {
		List<NeighboringCellInfo> cells = telephony.getNeighboringCellInfo();
		// A null result keeps the previous list. Otherwise the shared list that backs the adapter
		// is replaced in place, and the ListView is resized to fit every row.
		if (cells != null) {
			neighbourCells.clear();
			neighbourCells.addAll(cells);
			neighbourAdapter.notifyDataSetChanged();
			setListViewHeight(neighbourList);
		}
	}

	/**
	 * 初始化WLAN组件
	 * <p>
	 * 
	 * 1. 获取WLAN的布局。<br />
	 * 2. 获取ssid、bssid、mac地址、速率、信号、ip、子网掩码、网关、dhcp、dns1、dns2组件<br />
	 * 3. 获取WLAN图表布局<br />
	 */
	private void initWifiViews() {
		wifiView = inflater.inflate(R.layout.activity_wireless_wifi, null);

		wifiSsidText = (TextView) wifiView.findViewById(R.id.wifi_ssid);
		wifiBssidText = (TextView) wifiView.findViewById(R.id.wifi_bssid);
		wifiMacText = (TextView) wifiView.findViewById(R.id.wifi_mac);
		wifiSpeedText = (TextView) wifiView.findViewById(R.id.wifi_speed);
		wifiRssiText = (TextView) wifiView.findViewById(R.id.wifi_rssi);
		wifiChartLayout = (LinearLayout) wifiView
				.findViewById(R.id.wireless_wifi_chart);

		wifiCompanyText = (TextView) wifiView.findViewById(R.id.wifi_company);
		wifiIpText = (TextView) wifiView.findViewById(R.id.wifi_ip);
		wifiNetmaskText = (TextView) wifiView.findViewById(R.id.wifi_netmask);
		wifiGatewayText = (TextView) wifiView.findViewById(R.id.wifi_gateway);
		wifiDhcpText = (TextView) wifiView.findViewById(R.id.wifi_dhcp);
		wifiDns1Text = (TextView) wifiView.findViewById(R.id.wifi_dns1);
		wifiDns2Text = (TextView) wifiView.findViewById(R.id.wifi_dns2);
	}

	/**
	 * 更新WLAN信号信息,检测是否更换AP。
	 * <p>
	 * 
	 * 1. 若无连接，设置状态显示项为不可见，并清空WLAN信号图表所有数据<br />
	 * 2. 如果有连接则获取ssid、bssid、mac地址、速率、信号、ip、子网掩码、网关、dhcp、dns1、dns2项<br />
	 */
	private void updateWifiInfoAndChart() {
		// With a connection, this tracks the AP, marks the service's current case as stored with a
		// new start time, requests a scan, shows the fields and seeds lastRssi from the link. It
		// then makes sure the WLAN timer runs. Without one, it resets the markers, hides the
		// fields and empties the chart.
		ApConnectionInfo info = getConnectionInfo();
		if (info != null) {
			unseenCount = 0;
			// lastBssid is recorded while it is null and on each change of AP. A BSSID different from
			// the recorded one clears the chart so samples from two APs are not mixed.
			if (lastBssid == null) {
				lastBssid = info.bssid;
			} else {
				if (!lastBssid.equalsIgnoreCase(info.bssid)) {
					lastBssid = info.bssid;
					wifiSamples.clear();
					wifiChart.refresh();
				}
			}
			BhuMobileService mService = BhuMobileService.getInstance();
			if(mService!=null&&mService.getCurrentCase()!=null){
				mService.getCurrentCase().setStored(true);
				// startTime is stamped again on every call with a connection, not only the first.
				mService.getCurrentCase().startTime=System.currentTimeMillis();
			}else{
				Logger.error("WirelessInfoAct",
						"<File: WirelessInfoAct  Func: updateWifiView> mService : "+ service);
			}
			// The return value of startScan is only logged; a failed request does not change the
			// flow.
			Logger.info("WirelessInfoAct", "<File: WirelessInfoAct  Func: updateWifiInfoAndChart> startScan.  ret : "+ wifiManager.startScan());
			setWifiVisibility(View.VISIBLE);
			showWifiInfo(info);
			lastRssi = info.signalLevel;
			startWifiTimer();
		} else {
			lastBssid = null;
			// Resetting to -200 makes later 1537 ticks add no samples until a connection seeds
			// lastRssi again.
			lastRssi = -200;
			setWifiVisibility(View.INVISIBLE);
			wifiSamples.clear();
			wifiChart.refresh();
		}
	}

	private ApConnectionInfo getConnectionInfo() {
		// Returns null when the service is missing, when WLAN is off or not connected, or when the
		// status carries no connection info. The status object from getWifiStatus is used without
		// a null check.
		ApConnectionInfo info = null;
		
		BhuMobileService mService = BhuMobileService.getInstance();
		if(mService==null){
			Logger.error("WirelessInfoAct", "<File: WirelessInfoAct  Func: getConnectionInfo> service is null.");
		}
		else{
			TestParams param=mService.getWifiStatus();
			if(param.enabled&&param.connected){
				info=param.connectionInfo;
				if(info==null){
					Logger.error("WirelessInfoAct", "<File: WirelessInfoAct  Func: getConnectionInfo> ApConnectionInfo is null.");
				}
			}
		}
		
		return info;
	}

	/**
	 * 更新WLAN的信号
	 * <p>
	 * 
	 * 更新WLAN信号文本控件，并记录最后一次的WLAN信号<br />
	 */
	private void updateRssi() {
		// A hidden RSSI field means the last refresh found no connection, so nothing is read. This
		// path takes connectionInfo without checking the enabled and connected flags that
		// getConnectionInfo checks.
		if (wifiRssiText.getVisibility() != View.VISIBLE) {
			Logger.warn("WirelessInfoAct",
					"<File: WirelessInfoAct  Func: updateRssiInfo> mWifiRssiText != View.VISIBLE and return.");
		} else {
			BhuMobileService mService = BhuMobileService.getInstance();
			if (mService == null) {
				Logger.error("WirelessInfoAct",
						"<File: WirelessInfoAct  Func: updateRssi> service is null.");
				return;
			}
			ApConnectionInfo info = mService.getWifiStatus().connectionInfo;
			if (info == null) {
				Logger.error("WirelessInfoAct",
						"<File: WirelessInfoAct  Func: updateRssi> ApConnectionInfo is null.");
				return;
			}
			wifiRssiText
					.setText((new StringBuilder(
							String.valueOf((info.signalLevel >= -120) ? info.signalLevel
									: -120))).append(" dBm").toString());
			lastRssi = info.signalLevel;
		}
	}

	/**
	 * 初始化手机组件
	 * <p>
	 * 
	 * 1. 获取手机的布局。<br />
	 * 2. 获取运营商、网络类型、国家、mcc、mnc、lac、cellid、信号强度组件<br />
	 * 3. 获取3G界面图表布局<br />
	 * 4. 获取邻居基站ListView列表<br />
	 */
	private void initMobileViews() {
		mobileView = inflater.inflate(R.layout.activity_wireless_mobile, null);

		mobileOperatorText = (TextView) mobileView
				.findViewById(R.id.mobile_operator);
		mobileNetTypeText = (TextView) mobileView
				.findViewById(R.id.mobile_nettype);
		mobileIsoText = (TextView) mobileView.findViewById(R.id.mobile_iso);
		mobileMccText = (TextView) mobileView.findViewById(R.id.mobile_mcc);
		mobileMncText = (TextView) mobileView.findViewById(R.id.mobile_mnc);
		mobileLacText = (TextView) mobileView.findViewById(R.id.mobile_lac);
		mobileCellIdText = (TextView) mobileView.findViewById(R.id.mobile_cellid);
		mobileRssiText = (TextView) mobileView.findViewById(R.id.mobile_rssi);
		mobileChartLayout = (LinearLayout) mobileView
				.findViewById(R.id.wireless_mobile_chart);

		neighbourList = (ListView) mobileView
				.findViewById(R.id.mobile_nerghbours_cell_list);
	}

	/**
	 * 开启WLAN信号更新定时器
	 * <p>
	 * 
	 * 1. 根据是否启用定时器和定时器是否为空判断执行定时器相关操作<br />
	 * 2. 若未启用且定时器已经存在则不做定时器开始操作<br />
	 */
	private void startWifiTimer() {
		// A thread starts only once, so a new one is made and started only when none is alive.
		if(wifiTimerThread==null || !wifiTimerThread.isAlive()){
			wifiTimerThread = new WirelessInfoWifiTimerThread(this);
			// wifiActive is set before start, so the flag is already true when the new thread
			// begins running.
			wifiActive = true;
			wifiTimerThread.start();
		}
	}

	/**
	 * 开启3G信号定时器
	 */
	final void startMobileTimer() {
		if (mobileTimerThread == null || !mobileTimerThread.isAlive()) {
			mobileTimerThread = new WirelessInfoMobileTimerThread(this);
			mobileActive = true;
			mobileTimerThread.start();
		}
	}

	/**
	 * 结束WLAN信号定时器
	 * <p>
	 * 根据wifiStopped状态调整wifiActive的状态<br />
	 */
	private void pauseWifiTimer() {
		// This only clears wifiActive when wifiStopped is already true; otherwise it changes
		// nothing.
		if (wifiStopped) {
			wifiActive = false;
		}
	}

	/**
	 * 结束3G信号定时器
	 */
	private void pauseMobileTimer() {
		if (mobileStopped) {
			mobileActive = false;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// inherit from BaseActivity
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 初始化控件
	 */
	@Override
	protected void initViews() {
		wifiButton.setOnClickListener(this);
		mobileButton.setOnClickListener(this);
		pager.setOnPageChangeListener(new WirelessInfoPageChangeListener(this));
	}

	/**
	 * 初始化数据
	 * <p>
	 * 1. 初始化组件管理对象。<br />
	 * 2. 初始化WLAN信号的组件。<br />
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		// The order matters. Views come from the layout first. initWifiViews must run before the
		// chart is added, since the chart layout lives in wifiView. Each sample list exists before
		// the SignalChart that receives it, and neighbourCells is the same list object later
		// refilled by updateNeighbourCells.
		setContentView(R.layout.activity_wireless_info);

		inflater = getLayoutInflater();
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		service = BhuMobileService.getInstance();
		
		wifiIndicator = (ImageView) findViewById(R.id.wireless_wifi_indicator);
		mobileIndicator = (ImageView) findViewById(R.id.wireless_mobile_indicator);
		pager = (ViewPager) findViewById(R.id.wireless_view_pager);
		wifiButton = (Button) findViewById(R.id.wireless_wifi);
		mobileButton = (Button) findViewById(R.id.wireless_mobile);
		
		initWifiViews();
		
		wifiSamples = new LinkedList();
		wifiChart = new SignalChart(this, wifiSamples);
		wifiChartLayout.addView(wifiChart.createView());
		
		initMobileViews();

		mobileSamples = new LinkedList();
		mobileChart = new SignalChart(this, mobileSamples);
		mobileChartLayout.addView(mobileChart.createView());
		
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
		neighbourCells = new ArrayList();
		neighbourAdapter = new NeighboringCellAdapter(this, neighbourCells);
		
		neighbourList.setAdapter(neighbourAdapter);
		
		phoneListener = new WirelessInfoPhoneStateListener(this);
		
		phoneType = telephony.getPhoneType();
		pages = new ArrayList();
		pages.add(wifiView);
		pages.add(mobileView);
		pagerAdapter = new PrebuiltPagesAdapter(pages);
		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Each row is measured with unspecified bounds through measure(0, 0), and the heights are
	 * summed, plus one divider between each pair of rows. For example, three rows of 40 px with 2
	 * px dividers give 120 + 2 × 2 = 124 px. Without an adapter nothing changes.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null) {
			int totalHeight = 0;
			int count = adapter.getCount();
			for (int i = 0; i < count; ++i) {
				View listItem = adapter.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1));

			listView.setLayoutParams(params);
		}
	}

	/**
	 * 更新手机信号类型
	 */
	void updateNetworkType() {
		// Only re-reads the phone type; the views are refreshed later, when updateMobileView runs.
		phoneType = telephony.getPhoneType();
	}

	/**
	 * 更新当前3G信号数据
	 * <p>
	 * 
	 * 1. 更新基站信息和本机手机信号。<br />
	 * 2. 根据手机基站不同的类型 ，在不同的基站类型下为基站信息赋值。<br />
	 * 3. 分别为各个不同的CDMA和GSM类型信息赋值。<br />
	 */
	void updateMobileView() {
		Logger.debug("WirelessInfoAct", "<File: WirelessInfoAct  Func: updateMobileView> mPhoneType : "
				+ phoneType);

		updateNeighbourCells();
		mobileOperatorText.setText(telephony.getNetworkOperatorName());
		mobileNetTypeText.setText(telephony.getNetworkTypeName());
		mobileIsoText.setText(telephony.getNetworkCountryIso());

		String mo = telephony.getNetworkOperator();
		Logger.info("WirelessInfoAct", "<File: WirelessInfoAct  Func: updateMobileView> operator : " + mo);
		// The network operator string is MCC followed by MNC. Only a five-character value is
		// split, so "12345" gives MCC "123" and MNC "45"; any other length leaves the previous
		// text.
		if (mo.length() == 5) {
			mobileMccText.setText(mo.substring(0, 3));
			mobileMncText.setText(mo.substring(3, 5));
		}
		if (mobileRssi != -120) {
			mobileRssiText.setText((new StringBuilder(
					String.valueOf(mobileRssi))).append(" dBm").toString());
		}
		// For CDMA, the network
		// id and base station id fill the LAC and cell id fields.
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_GSM:
			// The cast assumes getCellLocation returns the class that matches phoneType; a null
			// location leaves the LAC and cell id text unchanged.
			GsmCellLocation gl = (GsmCellLocation) telephony.getCellLocation();
			if (gl != null) {
				mobileLacText.setText((new StringBuilder(
						String.valueOf(gl.getLac()))).toString());
				mobileCellIdText.setText((new StringBuilder(
						String.valueOf(gl.getCid()))).toString());
			}
			break;

		case TelephonyManager.PHONE_TYPE_CDMA:
			CdmaCellLocation cl = (CdmaCellLocation) telephony
					.getCellLocation();
			if (cl != null) {
				mobileLacText.setText((new StringBuilder(
						String.valueOf(cl.getNetworkId()))).toString());
				mobileCellIdText.setText((new StringBuilder(
						String.valueOf(cl.getBaseStationId()))).toString());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 更新界面
	 * <p>
	 * 
	 * 定时器的结束在onBackPressed函数中进行设置<br />
	 * 
	 * @param msg
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		// 更新WLAN信号
		case 1537:
			// Each tick adds whatever lastRssi holds, so between scans the chart repeats the last
			// known level.
			addWifiSample(lastRssi);
			wifiChart.refresh();
			break;

		// 更新WLAN相关信息和连接状态
		case 286327041:
			updateWifiInfoAndChart();
			break;

		// 更新WLAN信号
		case 286327042:
			updateRssi();
			break;

		// 处理WLAN扫描结果
		case 286327043:
			// A null obj is logged, and an obj that is not a List is ignored. Otherwise the
			// matched level replaces lastRssi and is shown with the same -120 floor.
			if (msg.obj != null) {
				if (msg.obj instanceof List) {
					lastRssi = findSignalLevel((List) msg.obj);
					wifiRssiText.setText((new StringBuilder(
							String.valueOf((lastRssi >= -120) ? lastRssi : -120)))
							.append(" dBm").toString());
				}
			} else {
				Logger.error("WirelessInfoAct", "<File: WirelessInfoAct  Func: handleMessage> handle scan result but msg.obj is null.");
			}
			break;

		// 更新手机信号
		case 1538:
			addMobileSample(mobileRssi);
			mobileChart.refresh();
			break;

		default:
			break;
		}

		// Returns false for every code, including handled ones.
		return false;
	}

	/**
	 * 处理返回事件
	 * <p>
	 * 
	 * 结束掉WLAN和3G的定时器<br />
	 */
	@Override
	public void onBackPressed() {
		// super runs first, then the timers are asked to stop. The stored flag of the current case
		// is cleared, undoing the setStored(true) from updateWifiInfoAndChart.
		super.onBackPressed();

		pauseWifiTimer();
		pauseMobileTimer();
		if(service!=null&&service.getCurrentCase()!=null){
			service.getCurrentCase().setStored(false);
		}else{
			Logger.error("WirelessInfoAct", "<File: WirelessInfoAct  Func: onBackPressed> mService : "+service);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// inherit from OnClickListener
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * WLAN和3G页面切换按钮事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wireless_wifi:
			// currentPage is not changed here, so this check depends on the page-change listener
			// keeping it current; the selected tab gets btn_down and the other gets btn_up.
			if (currentPage != 0) {
				pager.setCurrentItem(0, true);
				wifiButton.setBackgroundResource(R.drawable.btn_down);
				mobileButton.setBackgroundResource(R.drawable.btn_up);
			}
			break;

		case R.id.wireless_mobile:
			if (currentPage != 1) {
				pager.setCurrentItem(1, true);
				wifiButton.setBackgroundResource(R.drawable.btn_up);
				mobileButton.setBackgroundResource(R.drawable.btn_down);
			}
			break;

		default:
			break;
		}

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// override Activity
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 恢复Activity
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The listener covers service state, cell location and signal strength, and only the
		// visible page is refreshed at once.
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE
				| PhoneStateListener.LISTEN_CELL_LOCATION
				| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

		// 设置当前WLAN的状态
		if (currentPage == 0) {
			updateWifiInfoAndChart();
		}

		// 设置当前3G的状态
		else if (currentPage == 1) {
			updateMobileView();
		}
	}

	/**
	 * 停止手机状态监听
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// This clears every listen flag set in onResume.
		telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

}
