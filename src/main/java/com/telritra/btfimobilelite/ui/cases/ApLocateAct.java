/*
 * Locates a chosen Wi-Fi access point by its signal strength. The user picks an AP from a scan
 * dialog, and later scan results update that AP's level. The level drives a rotating pointer, a
 * rolling signal chart and a beep interval that shortens as the signal rises. Helper listeners and
 * threads receive this activity and use its package-visible fields and methods. handleMessage
 * dispatches scan results, a chosen AP, signal refreshes and view updates. Turning Wi-Fi off
 * resets the selection, pointer and chart, while Back and destroy clear active and release the
 * sound.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.ext.SelectApDialog;
import com.telritra.btfimobilelite.ui.ext.SignalChart;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.MacCompanyDb;
import com.telritra.btfimobilelite.webportal.BaseCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * 
 *  ap信号强度检测
 *  
 */
public class ApLocateAct extends BaseActivity {

	private CheckBox soundCheckBox;
	
	//界面风格
	private ImageView pointerView;
	private View selectApView;
	private TextView ssidView;
	private TextView bssidView;
	private TextView signalView;
	private TextView channelView;
	private TextView companyView;
	private TextView capView;
	
	//时间记录
	private RelativeLayout timeChartLayout;
	private SignalChart timeChart;
	private LinkedList signalHistory;
	
	/**
	 * 点击对话框
	 */
	private SelectApDialog selectApDialog;
	
	/**
	 * 扫描结果集
	 */
	private List scanResults;
	
	/**
	 * 信号强度
	 */
	private int baseRssi = -120;
	
	/**
	 * The pointer angle is (level - baseRssi) * degreesPerDbm - 90. So -120 dBm points at -90
	 * degrees and 0 dBm at 126 degrees.
	 */
	private float currDegree;
	
	private float degreesPerDbm;
	
	/**
	 * Start angle of the next rotation; updatePointer sets it to currDegree after each animation
	 * starts.
	 */
	private float prevDegree = 0;
	
	//缺少记录
	private int missedScanCount;
	
	boolean active;
	
	/**
	 * Scaled touch slop, which lets isTouchOutside tolerate a finger drifting slightly past a
	 * view's edge.
	 */
	private int touchSlop;
	
	/**
	 * 被选ap
	 */
	private ScanResultInfo selectedAp;
	
	/**
	 * 提示音间隔
	 */
	int beepIntervalMs;
	/**
	 * 关闭wifi
	 */
	TextView wifiDisabledView;
	/**
	 * 第一次运行
	 */
	private boolean firstRun;
	
	/**
	 * 是否被选中ap
	 */
	boolean apSelected;
	
	/**
	 * 刷新线程运行中
	 */
	boolean refreshRunning;
	
	/**
	 * 声音开启
	 */
	boolean soundEnabled;
	
	/**
	 * 音频播放
	 */
	ApLocateBeepThread soundPlayer;
	
	/**
	 * 线程
	 */
	private ApLocateRefreshThread scanThread;
	/**
	 * 音频池
	 */
	SoundPool soundPool;
	
	/**
	 * 扫描service
	 */
	private BhuMobileService service2;
	
	/**
	 * 音频id
	 */
	int soundId;

	WifiManager wifiManager;
	/**
	 * Defaults: the pointer starts at -90 degrees, the beep interval is 1400 ms, no AP is selected
	 * and sound is off.
	 */
	public ApLocateAct() {
		this.degreesPerDbm = 1.8F;
		this.currDegree = -90.0F;
		this.missedScanCount = 0;
		this.active = true;
		this.beepIntervalMs = 1400;
		this.firstRun = true;
		this.apSelected = false;
		
		this.refreshRunning = false;
		this.soundEnabled = false;
	}

	@Override
	protected void initViews() {
		// These views are found in initData, so initData must have run before this method.
		this.selectApView.setOnClickListener(ApLocateAct.this);
		this.wifiDisabledView.setOnClickListener(ApLocateAct.this);
		this.selectApView.setOnTouchListener(new ApLocateColorTouchListener(this));
		this.wifiDisabledView
				.setOnTouchListener(new ApLocateTextTouchListener(this));
		this.soundCheckBox
				.setOnCheckedChangeListener(new ApLocateSoundSwitchListener(this));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The layout has to be set before any of the findViewById calls below.
		this.setContentView(R.layout.activity_locate);
		this.touchSlop =ViewConfiguration.get(this).getScaledTouchSlop();
		this.scanResults = new ArrayList();
		// scanResults is handed to the dialog and is later refilled in onScanResults before the
		// dialog is sorted.
		this.selectApDialog = new SelectApDialog(this, this.scanResults);
		this.wifiDisabledView = (TextView) findViewById(R.id.locate_wifi_disabled);
		this.pointerView = (ImageView) findViewById(R.id.locate_pointer);
		this.timeChartLayout = (RelativeLayout) findViewById(R.id.locate_time_chart);
		this.signalHistory = new LinkedList(); 
		this.timeChart = new SignalChart(this, this.signalHistory);
		this.timeChartLayout.addView(this.timeChart.createView());
		this.soundCheckBox = (CheckBox) findViewById(R.id.locate_select_sound);
		this.service2 = BhuMobileService.getInstance();

		this.wifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
		// Draws the pointer at its starting angle, animating from prevDegree 0 to -90.
		updatePointer();
		initSoundPool();
		// Runs last; it finds selectApView, which initViews then wires up.
		initSelectApView();
	}

	private void initSelectApView() {
		this.selectApView = findViewById(R.id.locate_selectap);
		this.selectApView.setClickable(true);
		this.selectApView
				.setBackgroundResource(R.drawable.btn_locate_selectap_selector);
		this.selectApView.setVisibility(View.INVISIBLE);
		this.ssidView = ((TextView) this.selectApView
				.findViewById(R.id.scan_ssid));
		this.bssidView = ((TextView) this.selectApView
				.findViewById(R.id.scan_bssid));
		this.signalView = ((TextView) this.selectApView
				.findViewById(R.id.scan_signal));		
		this.channelView = ((TextView) this.selectApView
				.findViewById(R.id.scan_channel));
		this.companyView = ((TextView) this.selectApView
				.findViewById(R.id.scan_company));
		this.capView = ((TextView) this.selectApView
				.findViewById(R.id.scan_cap));		
		resetTextColors();
	}

	final void resetTextColors() {
		this.ssidView.setTextColor(Color.WHITE);
		this.bssidView.setTextColor(getResources().getColor(
				R.color.bhu_ui2_authenticate));
		this.signalView.setTextColor(Color.WHITE);
		this.channelView.setTextColor(getResources().getColor(
				R.color.bhu_ui2_authenticate));
		this.capView.setTextColor(getResources().getColor(
				R.color.bhu_ui2_authenticate));
		this.companyView.setTextColor(getResources().getColor(
				R.color.bhu_ui2_authenticate));
	}

	/**
	 * 所有ap信息统一设置文字颜色
	 */
	void setTextColors(int color) {
		this.ssidView.setTextColor(color);
		this.bssidView.setTextColor(color);
		this.signalView.setTextColor(color);
		this.channelView.setTextColor(color);
		this.capView.setTextColor(color);
		this.companyView.setTextColor(color);
	}

	/**
	 * True when the touch lies more than touchSlop pixels beyond any edge of the view, using
	 * coordinates relative to the view. Example: with a slop of 16 and a width of 200, x = 217 is
	 * outside but x = 210 is not.
	 */
	final boolean isTouchOutside(MotionEvent event, View view) {
		return event.getX() < -this.touchSlop
				|| event.getY() < -this.touchSlop
				|| event.getX() > view.getWidth() + this.touchSlop
				|| event.getY() > view.getHeight() + this.touchSlop;
	}

	/**
	 * The pool plays at most one stream at a time. The beep sample loads asynchronously, and the
	 * load listener is told when it is ready.
	 */
	private void initSoundPool() {
		this.soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		if (this.soundPool != null) {
			this.soundId = this.soundPool.load(this, R.raw.be, 1);
			Logger.info("ApLocateAct",
					"<File: ApLocateAct  Func: initSoundPool> mPoolID = "
							+ this.soundId);
			this.soundPool
					.setOnLoadCompleteListener(new ApLocateSoundLoadListener(this));
		} else {
			Logger.error("ApLocateAct",
					"<File: ApLocateAct  Func: initSoundPool> init pool failure. pool == null.");
		}
	}


	/**
	 * Requests a Wi-Fi scan, marks the current case as stored with a fresh start time, and shows
	 * the AP picker. Scan results are handled when message 286327043 arrives.
	 */
	final void startScan() {
		
		//扫描信号
		
		/**
		 * 启用扫描
		 */
		Logger.debug("ApLocateAct",
				"<File: ApLocateAct  Func: showApDialog> startScan.  ret : "
						+ this.wifiManager.startScan());
		if ((this.service2 == null) || (this.service2.getCurrentCase() == null)) {
			Logger.error("ApLocateAct",
					"<File: ApLocateAct  Func: showApDialog> mService : "
							+ this.service2);
		} else {
			BaseCase currCase = this.service2.getCurrentCase();
			currCase.setStored(true);
			currCase.startTime = System.currentTimeMillis();
		}
		this.selectApDialog.show();
	}

	/**
	 * 更新指示
	 */
	private void updatePointer() {
		Logger.debug("ApLocateAct",
				"<File: ApLocateAct  Func: updatePointer> mPreSignalDegree : "
						+ this.prevDegree + "  mCurrSignalDegree : "
						+ this.currDegree);
		// The pivot is at 50% of the pointer view's width and 82% of its height.
		RotateAnimation localRotateAnimation = new RotateAnimation(
				this.prevDegree, this.currDegree, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.82F);
		localRotateAnimation.setDuration(800L);
		// Fill-after keeps the pointer at its end angle once the 800 ms animation finishes.
		// prevDegree is updated so the next rotation starts from there.
		localRotateAnimation.setFillAfter(true);
		this.prevDegree = this.currDegree;
		this.pointerView.startAnimation(localRotateAnimation);
	}

	private void startScanThread() {
		//创建update线程
		if (this.scanThread == null) {
			this.scanThread = new ApLocateRefreshThread(this);
		}
		
		if ((!this.refreshRunning) && (!this.scanThread.isAlive()))
			this.scanThread.start();
	}

	/**
	 * When the scan contains the selected BSSID, selectedAp is replaced with a fresh snapshot that
	 * keeps the known company text. The miss counter is incremented after every scan. Example: a
	 * scan that sees the AP leaves the count at 1, four misses raise it to 5, and the fifth miss
	 * then sets the level to -120.
	 */
	private void updateFromScan(List<ScanResult> list) {
		Iterator<ScanResult> iterator = list.iterator();

		while (iterator.hasNext()) {
			ScanResult next = iterator.next();
			if (next.BSSID.equalsIgnoreCase(this.selectedAp.bssid)) {
				this.missedScanCount = 0;
				this.selectedAp = new ScanResultInfo(next,
						this.selectedAp.company);
			}
		}

		if (this.missedScanCount < 5) {
			this.missedScanCount += 1;
		} else {
			Logger.warn("ApLocateAct",
					"<File: ApLocateAct  Func: getSelectedApSignal> ap not seen times over 5, return -120.");
			this.selectedAp.level = -120;
		}
	}

	private void recordSignal(int paramInt) {
		// -200 means no signal. The pointer goes to the -120 dBm angle, -90 degrees, and nothing
		// is added to the history.
		if (paramInt == -200) {
			this.currDegree = ((-120 - this.baseRssi) * this.degreesPerDbm - 90.0F);
		} else {
			Map<String, Double> timeRssiTmp = new HashMap<String, Double>();

			timeRssiTmp.put(DateUtil.now(), Double.valueOf(paramInt));

			// The history is capped at 121 samples by dropping the oldest one first. Each sample
			// is a one-entry map from the current time string to the level.
			if (this.signalHistory.size() == 121) {
				this.signalHistory.removeFirst();
			}
			
			this.signalHistory.addLast(timeRssiTmp);
			// Example: -60 dBm gives (60 * 1.8) - 90 = 18 degrees.
			this.currDegree = ((paramInt - this.baseRssi) * this.degreesPerDbm - 90.0F);
		}
	}

	private void showApInfo(ScanResultInfo scanFinoParam) {
		this.ssidView.setText(scanFinoParam.ssid);
		this.bssidView.setText(scanFinoParam.bssid);
		this.signalView.setText(scanFinoParam.level + " dBm");
		this.channelView.setText(MacCompanyDb.getInstance().describeChannel(
				scanFinoParam.frequency));
		this.companyView.setText(scanFinoParam.company);
		this.capView.setText(scanFinoParam.capability);
	}

	/**
	 * While the picker is showing, results refill its list and re-sort it, and the selected AP is
	 * left alone. Otherwise, once an AP is chosen, the results refresh its level. Nothing happens
	 * if the dialog reports itself missing.
	 */
	private void onScanResults(List<ScanResult> paramList) {
		if (!selectApDialog.isDialogMissing()) {
			if (selectApDialog.isShowing()) {
				scanResults.clear();
				scanResults.addAll(paramList);
				selectApDialog.setLoading(true);
				selectApDialog.sortList();
				return;
			}
			if (apSelected) {
				updateFromScan(paramList);
			}
		}
	}

	/**
	 * A stronger signal gives a shorter beep interval. Example: -70 dBm is above -85 and at most
	 * -65, so it gives 1000 ms; -50 dBm gives 400 ms.
	 */
	private void updateBeepInterval(int paramInt) {
		if ((paramInt > -120) && (paramInt <= -85)) {
			this.beepIntervalMs = 2000;
		} else if (paramInt <= -65) {
			this.beepIntervalMs = 1000;
		} else if (paramInt <= -55) {
			this.beepIntervalMs = 600;
		} else if (paramInt <= -40) {
			this.beepIntervalMs = 400;
		} else if (paramInt <= -30) {
			this.beepIntervalMs = 200;
		} else if (paramInt <= 0) {
			this.beepIntervalMs = 100;
		} else {
			this.beepIntervalMs = 2000;
		}
	}

	/**
	 * Redraws the chart, the brief AP text and the pointer from the latest level.
	 */
	private void onApSelected(ScanResultInfo scanFinoParam) {
		this.timeChart.refresh();
		showInfoBrief(scanFinoParam);
		updatePointer();
	}

	/**
	 * Updates only the SSID, level, channel and capability; the BSSID and company keep what
	 * showApInfo last set.
	 */
	private void showInfoBrief(ScanResultInfo scanFinoParam) {
		this.ssidView.setText(scanFinoParam.ssid);
		this.signalView.setText(scanFinoParam.level + " dBm");
		this.channelView.setText(MacCompanyDb.getInstance().describeChannel(
				scanFinoParam.frequency));
		this.capView.setText(scanFinoParam.capability);
	}

	/**
	 * 设置被选ap
	 */
	public void setSelectedAp(ScanResultInfo scanFinoParam) {
		// The first selection reveals the AP panel. Choosing the same BSSID again returns at once.
		// Otherwise the history, miss count and pointer are reset before the refresh thread is
		// started if it is not yet alive.
		if (!this.apSelected) {
			this.apSelected = true;
			this.selectedAp = scanFinoParam;
			updateSelectApView();
		} else {
			if (scanFinoParam.bssid.equalsIgnoreCase(this.selectedAp.bssid)) {
				return;
			}

			this.selectedAp = scanFinoParam;
		}

		this.signalHistory.clear();
		this.missedScanCount = 0;

		// Sets the target angle for the new AP; recordSignal below computes the same value.
		this.currDegree = ((this.selectedAp.level - this.baseRssi)
				* this.degreesPerDbm - 90.0F);

		showApInfo(this.selectedAp);
		recordSignal(this.selectedAp.level);
		onApSelected(this.selectedAp);
		startScanThread();
	}

	@Override
	public boolean handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		// Scan results arrive as a List in obj; a null or any other object is skipped.
		case 286327043: {
			if (paramMessage.obj == null) {
				Logger.error(
						"ApLocateAct",
						"<File: ApLocateAct  Func: handleMessage> handle scan result but msg.obj is null.");
				break;
			}
			if (!(paramMessage.obj instanceof List)) {
				break;
			}

			onScanResults((List) paramMessage.obj);
			break;
		}

		case 286327041: {
			updateSelectApView();
			break;
		}

		// Refresh: uses the level last written by updateFromScan to set the beep pacing, add a
		// chart sample and move the pointer. An AP must already be selected.
		case 1281: {
			updateBeepInterval(this.selectedAp.level);
			recordSignal(this.selectedAp.level);
			onApSelected(this.selectedAp);
			break;
		}

		case 1537: {
			if (paramMessage.obj == null) {
				Logger.error(
						"ApLocateAct",
						"<File: ApLocateAct  Func: handleMessage> handle selectAp but msg.obj is null.");
				break;
			}

			// This is the last case, so control leaves the switch without a break.
			setSelectedAp((ScanResultInfo) paramMessage.obj);
		}
		}
		// Every message returns false.
		return false;
	}

	/**
	 * 更新界面风格
	 */
	private void updateSelectApView() {
		Logger.debug("ApLocateAct",
				"<File: ApLocateAct  Func: updateSelectApView> enter.");

		// The AP panel is shown only when Wi-Fi is on and an AP is chosen. Otherwise the text view
		// prompts the user to pick an AP or enable Wi-Fi, and gets a click listener that matches
		// the prompt.
		if (this.service2 == null) {
			Logger.warn("ApLocateAct",
					"<File: ApLocateAct  Func: updateSelectApView> mService is null.");
			return;
		}

		if (this.service2.getWifiStatus().enabled) {
			if (this.apSelected) {
				this.selectApView.setVisibility(View.VISIBLE);
				this.wifiDisabledView.setVisibility(View.INVISIBLE);
			} else {
				this.selectApView.setVisibility(View.INVISIBLE);
				this.wifiDisabledView.setVisibility(View.VISIBLE);
				this.wifiDisabledView
						.setText(getString(R.string.coveragein_select_ap));
				this.wifiDisabledView
						.setOnClickListener(new ApLocateRefreshClickListener(this));
			}
		} else {
			this.selectApView.setVisibility(View.INVISIBLE);
			this.wifiDisabledView.setVisibility(View.VISIBLE);
			this.wifiDisabledView
					.setText(getString(R.string.locate_wifi_disabled));
			this.wifiDisabledView
					.setOnClickListener(new ApLocateWifiEnableListener(this));
			// With Wi-Fi off, the selection is dropped, the pointer goes to the floor angle, sound
			// is turned off and the chart is emptied, so an AP has to be picked again.
			this.apSelected = false;
			this.recordSignal(-200);
			this.updatePointer();
			this.soundCheckBox.setChecked(false);
			this.soundEnabled = false;
			this.signalHistory.clear();
			this.timeChart.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		// Clears active, releases the sound, and removes the stored mark that startScan set on the
		// current case.
		this.active = false;
		stopSoundPool();

		if ((this.service2 == null) || (this.service2.getCurrentCase() == null)) {
			Logger.error("ApLocateAct",
					"<File: ApLocateAct  Func: onBackPressed> mService : "
							+ this.service2);
		} else {
			this.service2.getCurrentCase().setStored(false);
		}

		super.onBackPressed();
	}

	private void stopSoundPool() {
		Logger.info(
				"ApLocateAct",
				"<File: ApLocateAct  Func: stopSoundPool> stopSoundPool.  mSoundPool : "
						+ this.soundPool + "  mPoolID : " + this.soundId);
		if (this.soundPlayer != null) {
			this.soundPlayer.stopPlaying();
		}

		if (this.soundPool != null) {
			this.soundPool.stop(this.soundId);
			this.soundPool.release();
			// Nulling the pool makes a second call, from onDestroy after onBackPressed, skip the
			// release.
			this.soundPool = null;
		}
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.locate_selectap:
			startScan();
			break;
		// updateSelectApView replaces this view's click listener, so this case applies only until
		// it has run.
		case R.id.locate_wifi_disabled:
			updateSelectApView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checks the Wi-Fi state each time the screen comes back to the foreground.
		updateSelectApView();
	}

	// A screen closed other than by Back stops its threads and releases its sound here too.
	@Override
	protected void onDestroy() {
		this.active = false;
		stopSoundPool();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean paramBoolean) {
		// firstRun is cleared only here, on the first gain of window focus.
		if ((this.firstRun) && (paramBoolean)) {
			this.firstRun = false;
		}
	}
}
