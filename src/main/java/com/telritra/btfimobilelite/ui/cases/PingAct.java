/*
 * Drives a ping test screen that either runs a new test or shows a saved one, plotting each round
 * trip on a four-series line chart beside text statistics. initData picks the mode from the
 * "key_load_record" extra. A new test takes its record from the PingCase at once and builds the
 * chart; a saved record is only read and charted when handleMessage gets arg1 3. Each message with
 * what 257 and arg1 2 or 3 refreshes the text and then the chart. A lazily built popup lists
 * connection details plus the ping settings, refreshed on resume and by two Wi-Fi messages.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestParams;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingReport;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.WifiInfoPopup;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.ColorPalette;
import com.telritra.btfimobilelite.webportal.PingCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.chart.ChartBuilder;
import lib.chart.ChartCanvas;
import lib.chart.model.ChartDataSet;
import lib.chart.model.ChartSeries;
import lib.chart.renderer.ChartConfig;
import lib.chart.renderer.SeriesRenderer;
import lib.chart.types.PointShape;

public class PingAct extends BaseActivity {

	/**
	 * Holds four series in the fixed order Current, Max, Min, Avrage; updateChartData re-adds them
	 * in this same order so each keeps the renderer colour at its index.
	 */
	ChartDataSet dataSet = null;
	ChartConfig renderer = null;
	/**
	 * Top of the Y axis: starts at 50 and is reset to maxDelay + 10 whenever updateChart takes its
	 * rebuild path.
	 */
	int chartMaxY = 50;
	
	boolean firstResume = true;
	/**
	 * True when showing a saved record; this turns off the Wi-Fi message handling and the wake
	 * lock, and forces the popup's Wi-Fi flags to true.
	 */
	boolean fromRecord = false;
	ChartCanvas chartView = null;
	LayoutInflater layoutInflater = null;
	PingCase testController = null;
	/**
	 * Source of pingCfg and pingResult for the chart and text; for a saved record it stays null
	 * until the arg1 3 message, so the chart and statistics methods must not run before then.
	 */
	PingBriefRecord pingRecord = null;

	LinearLayout chartContainer = null;
	ImageView titleIcon = null;
	TextView titleText = null;
	Button controlButton = null;
	ProgressBar progressBar = null;
	TextView percentText = null;
	TextView maxTimeText = null;
	TextView minTimeText = null;
	TextView avgTimeText = null;
	TextView failTagText = null;
	TextView failCountText = null;
	TextView successTagText = null;
	TextView successCountText = null;

	ImageView configIcon;
	WifiInfoPopup configPopup;

	@Override
	protected void initData(Bundle savedInst) {
		Logger.info("PingAct", "<func: initial> enter.");
		setContentView(R.layout.activity_ping);
		layoutInflater = getLayoutInflater();

		// The same number, 257, is the message what that handleMessage accepts.
		testController = (PingCase) TestCaseManager.getInstance()
				.getCaseById(257);

		// Views are bound before either branch because the record branch sets titleText and
		// setupChart adds to chartContainer.
		bindViews();

		String recordId = getIntent().getStringExtra("key_load_record");
		if (recordId != null && recordId.length() > 0) {
			fromRecord = true;
			titleText.setText(R.string.ping_test_record);
			// No chart is built here; handleMessage sets pingRecord and calls setupChart once arg1
			// 3 arrives.
			testController.run(fromRecord, recordId); // load record
		} else {
			fromRecord = false;
			// The record is read before run so initRenderer can size the X axis from
			// pingCfg.testCount.
			pingRecord = (PingBriefRecord) testController.getData();
			setupChart();
			testController.run(fromRecord, null); // new test
		}
	}

	@Override
	protected void initViews() {

	}

	/**
	 * Adds one series renderer per colour, taking pointShapes at the same index, so both arrays
	 * need equal length and must follow the series order in dataSet. The X axis spans 1 to
	 * testCount and the Y axis 0 to chartMaxY, with zoom and pan turned off.
	 */
	void initRenderer(int[] colors, PointShape[] pointShapes) {
		renderer = new ChartConfig();
		for (int i = 0; i < colors.length; i++) {
			SeriesRenderer r = new SeriesRenderer();
			r.setColor(colors[i]);
			r.setLineWidth(1.5f);
			r.setPointStyle(pointShapes[i]);
			renderer.addSeriesRenderer(r);
		}
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((SeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		renderer.setAxisTitleTextSize((float) getResources().getDimensionPixelSize(
				R.dimen.bhu_textsize_chart_label));
		renderer.setChartTitleTextSize((float) getResources().getDimensionPixelSize(
				R.dimen.bhu_textsize_chart_label));
		renderer.setLabelsTextSize((float) getResources().getDimensionPixelSize(
				R.dimen.bhu_textsize_chart_label));
		renderer.setLegendTextSize((float) getResources().getDimensionPixelSize(
				R.dimen.bhu_textsize_chart_label));
		renderer.setPointSize(5f);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// The second margin is 50 density-independent units in pixels, e.g. 100 px at density 2.
		renderer.setMargins(new int[] { 20,
				(int) (50f * getResources().getDisplayMetrics().density), 0, 25 });
		renderer.setXTitle("Times");
		renderer.setYTitle("TimeCost(ms)");
		renderer.setAxesColor(Color.BLACK);

		renderer.setXAxisMin(1.0);
		renderer.setXAxisMax((double) pingRecord.pingCfg.testCount);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setYLabels(6);
		renderer.setXLabels(10);
		renderer.setShowGrid(false);
		renderer.setShowLegend(true);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false, false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax((double) chartMaxY);
		// Range and pan limits repeat the axis bounds; resetRenderer reapplies these last five
		// settings when chartMaxY changes.
		renderer.setRange(new double[] { 1, pingRecord.pingCfg.testCount, 0, chartMaxY });
		renderer.setPanLimits(new double[] { 1, pingRecord.pingCfg.testCount, 0, chartMaxY });
		renderer.setZoomEnabled(false, false);
	}
	
	/**
	 * Returns title/value rows for the popup: connection rows from the saved record in record
	 * mode, otherwise from the live Wi-Fi status, followed by five ping setting rows.
	 */
	List buildInfoList() {
		List list = null;
		TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus(); 
		if(fromRecord == true) {
			if(pingRecord != null) {
				list = pingRecord.apConnectionInfo.toDisplayList();
			}
		} else {
			if(wifiStatus.connectionInfo != null) {
				list = wifiStatus.connectionInfo.toDisplayList();
			}
		}
		// A null connection list becomes an empty one, so the five ping rows below are appended
		// whenever pingRecord is set; a record not loaded yet gives no rows.
		if(list == null) {
			list = new ArrayList();
		}
		if(pingRecord == null) {
			return list;
		}
		
		// Each row is a new map with keys Title and Value, the same keys updateRssi edits in
		// place.
		Map map = new HashMap();
		map.put("Title", getString(R.string.test_count));
		map.put("Value", pingRecord.pingCfg.testCount 
				+ getString(R.string.test_times_unit));
		list.add(map);
		
		map = new HashMap();
		map.put("Title", getString(R.string.timeout_time));
		map.put("Value", pingRecord.pingCfg.timeOut + " ms");
		list.add(map);
		
		map = new HashMap();
		map.put("Title", getString(R.string.ping_target_ip));
		map.put("Value", pingRecord.pingCfg.address);
		list.add(map);
		
		map = new HashMap();
		map.put("Title", getString(R.string.ping_pkt_size));
		map.put("Value", pingRecord.pingCfg.pktSize + "");
		list.add(map);
		
		map = new HashMap();
		map.put("Title", getString(R.string.test_time));
		map.put("Value", DateUtil.format(pingRecord.testTimeMillis));
		list.add(map);
		
		return list;
	}

	/**
	 * Starts four empty series; setupChart gives them blue, light orange, light green and dark
	 * blue by this order.
	 */
	void createDataSeries() {
		dataSet = new ChartDataSet();
		ChartSeries current = new ChartSeries("Current", 0);
		ChartSeries max = new ChartSeries("Max", 0);
		ChartSeries min = new ChartSeries("Min", 0);
		ChartSeries avg = new ChartSeries("Avrage", 0);
		dataSet.addSeries(current);
		dataSet.addSeries(max);
		dataSet.addSeries(min);
		dataSet.addSeries(avg);
	}

	/**
	 * Reapplies the Y bounds after chartMaxY changes; the X range still comes from
	 * pingCfg.testCount.
	 */
	void resetRenderer() {
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax((double) chartMaxY);
		renderer.setRange(new double[] { 1, pingRecord.pingCfg.testCount, 0, chartMaxY });
		renderer.setPanLimits(new double[] { 1, pingRecord.pingCfg.testCount, 0, chartMaxY });
		renderer.setZoomEnabled(false, false);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.debug("PingAct", "<func: handleMessage> enter, what:"
				+ msg.what + " arg1:" + msg.arg1);
		
		// The two Wi-Fi messages are used only for a live test; in record mode they fail the what
		// check below and are logged as unknown.
		if(fromRecord == false) {
			switch(msg.what) {
			case 286327041:
				updateConfigIcon();
				updateConfigInfo();
				return false;
			case 286327042:
				updateRssi();
				return false;
			}
		}

		if (msg.what != 257){
			Logger.warn("PingAct", "<func: handleMessage> recv unknow msg, what:" + msg.what);
			return false;
		}

		// arg1 2 and 3 fall through to the statistics and chart refresh; arg1 3 first closes the
		// wait dialog and, for a saved record, loads it and builds the chart so the refresh has
		// data.
		switch (msg.arg1) {
		case 2:
			break;
		case 3:
			DialogHelper.dismissWaitDialog();
			if (fromRecord) {
				pingRecord = (PingBriefRecord) testController.getData();
				setupChart();
			}
			break;
		// An arg1 equal to the config icon's id only makes the icon visible again.
		case R.id.ivShowConfig:
			configIcon.setVisibility(View.VISIBLE);
			return false;
		default:
			return false;
		}
		updateStatistics();
		updateChart();
		return false;
	}

	/**
	 * Needs pingRecord set, since initRenderer reads pingCfg.testCount; it adds a view to
	 * chartContainer without removing any earlier one.
	 */
	void setupChart() {
		createDataSeries();
		initRenderer(new int[] { ColorPalette.BLUE, ColorPalette.LIGHT_ORANGE,
				ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE },
				new PointShape[] { PointShape.POINT, PointShape.POINT,
						PointShape.POINT, PointShape.POINT });
		chartView = ChartBuilder.createChartView(this, dataSet, renderer);
		chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		chartView.setBackgroundColor(Color.WHITE);
		chartContainer.addView(chartView);
		chartView.invalidate();
	}

	/**
	 * Progress is reports done times 100 over testCount in integer division, e.g. 7 of 20 gives
	 * 35; a testCount of 0 would throw ArithmeticException.
	 */
	void updateStatistics() {
		maxTimeText.setText(getResources().getString(R.string.test_max_timecost)
				+ NumberFormats.getTimeString(pingRecord.pingResult.maxDelay));
		minTimeText.setText(getResources().getString(R.string.test_min_timecost)
				+ NumberFormats.getTimeString(pingRecord.pingResult.minDelay));
		avgTimeText.setText(getResources().getString(R.string.test_avg_timecost)
				+ NumberFormats.getTimeString(pingRecord.pingResult.avrDelay));
		failCountText.setText(pingRecord.pingResult.failedCount + ""
				+ getResources().getText(R.string.test_times_unit));
		successCountText.setText(pingRecord.pingResult.successCount + ""
				+ getResources().getText(R.string.test_times_unit));
		progressBar.setProgress(testController.getTestTimeList().size() 
				* 100 / pingRecord.pingCfg.testCount);
		percentText.setText(NumberFormats.getPercentString(testController.getTestTimeList().size() 
				* 100 / pingRecord.pingCfg.testCount));
		// Once the state is not 1 the button stays disabled; nothing in this class enables it
		// again.
		if (testController.getState() != 1) {
			controlButton.setEnabled(false);
		}
	}

	/**
	 * Rebuilds every series from the full report list on each call; removing index 0 count times
	 * empties the set. Points use x = i + 1 to match the axis starting at 1, failed pings are
	 * drawn at 0, and Max, Min and Avrage get flat lines at the final values only once the state
	 * leaves 1.
	 */
	void updateChartData() {
		int count = dataSet.getSeriesCount();
		ArrayList<PingReport> list = testController.getTestTimeList();
		for (int k = 0; k < count; k++) {
			dataSet.removeSeries(0);
		}
		ChartSeries current = new ChartSeries("Current", 0);
		ChartSeries max = new ChartSeries("Max", 0);
		ChartSeries min = new ChartSeries("Min", 0);
		ChartSeries avg = new ChartSeries("Avrage", 0);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).success == true) {
				current.add(i + 1, list.get(i).timeCost);
			} else {
				current.add(i + 1, 0.0);
			}
			if (testController.getState() != 1) {
				max.add(i + 1, pingRecord.pingResult.maxDelay);
				min.add(i + 1, pingRecord.pingResult.minDelay);
				avg.add(i + 1, pingRecord.pingResult.avrDelay);
			}
		}
		dataSet.addSeries(current);
		dataSet.addSeries(max);
		dataSet.addSeries(min);
		dataSet.addSeries(avg);
	}

	/**
	 * The rebuild path replaces the chart view with one made from the updated renderer; otherwise
	 * the current view is just redrawn with the new series.
	 */
	void updateChart() {
		Logger.info("PingAct", "<func: updateChart> enter.");
		if (pingRecord.pingResult.maxDelay > chartMaxY - 5 
				|| testController.getState() != 1) {
			// rebuild the chart when the max value nears the top or the test is no longer running
			chartMaxY = pingRecord.pingResult.maxDelay + 10;
			resetRenderer();
			updateChartData();
			chartContainer.removeView(chartView);
			chartView = ChartBuilder.createChartView(this, dataSet, renderer);
			chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			chartView.setBackgroundColor(Color.WHITE);
			chartContainer.addView(chartView);
		} else {
			updateChartData();
		}
		chartView.invalidate();
	}

	/**
	 * Sets every text to its zero value so the screen reads 0 before the first message; max, min
	 * and avg go in the middle, above and bottom views, and both click listeners route to onClick.
	 */
	void bindViews() {
		titleIcon = (ImageView) findViewById(R.id.imageIcon);
		titleIcon.setBackgroundResource(R.drawable.ping_title_icon);
		titleText = (TextView) findViewById(R.id.tvTitile);
		titleText.setText(R.string.ping_test_title);
		controlButton = (Button) findViewById(R.id.btnControl);
		controlButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.proBarPlay);
		percentText = (TextView) findViewById(R.id.tvPercent);
		percentText.setText(NumberFormats.getPercentString(0));
		
		maxTimeText = (TextView) findViewById(R.id.tvMiddleInfo);
		maxTimeText.setText(getResources()
				.getString(R.string.test_max_timecost) + NumberFormats.getTimeString(0));
		minTimeText = (TextView) findViewById(R.id.tvAboveInfo);
		minTimeText.setText(getResources()
				.getString(R.string.test_min_timecost) + NumberFormats.getTimeString(0));
		avgTimeText = (TextView) findViewById(R.id.tvBottomInfo);
		avgTimeText.setText(getResources()
				.getString(R.string.test_avg_timecost) + NumberFormats.getTimeString(0));
		failTagText = (TextView) findViewById(R.id.tvRihtAboveTag);
		failTagText.setText(R.string.test_failure_times);
		failCountText = (TextView) findViewById(R.id.tvRightAbove);
		failCountText.setText(0 + ""
				+ getResources().getText(R.string.test_times_unit));
		successTagText = (TextView) findViewById(R.id.tvRightBelowTag);
		successTagText.setText(R.string.test_success_times);
		successCountText = (TextView) findViewById(R.id.tvRightBelow);
		successCountText.setText(0 + ""
				+ getResources().getText(R.string.test_times_unit));
		
		configIcon = (ImageView) findViewById(R.id.ivShowConfig);
		configIcon.setOnClickListener(this);
		
		chartContainer = (LinearLayout) findViewById(R.id.layoutChart);
	}	
	
	/**
	 * Time of the last warning toast, used for the 1500 ms double-press window.
	 */
	private long lastBackPressTime = 0;
	@Override
	public void onBackPressed() {	
		Logger.debug("PingAct", "<func: onBackPressed> enter.");
		if(configPopup != null && configPopup.isShowing()) {
			configPopup.dismiss();
		} else if(testController.getState() == 1
				&& System.currentTimeMillis() - lastBackPressTime > 1500) {
			ToastUtil.showToast(this, R.string.quite_test_dialog_message, 
					Toast.LENGTH_SHORT);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}		
	}

	@Override
	public void onClick(View v) {
		Logger.info("PingAct", "<func: onClick> enter, id:2131296303");
		switch (v.getId()) {
		case R.id.btnControl:
			if(testController.getState() == 1) {
				testController.stop(true);
				controlButton.setEnabled(false);
				DialogHelper.showWaitDialog(this, getString(R.string.please_wait), true);
			}
			break;
		case R.id.ivShowConfig:
			PopupWindow popup = getConfigPopup();
			if(popup != null) {
				if(popup.isShowing() == false) {
					// The popup is filled right after showing, since updateConfigInfo skips a
					// hidden popup.
					popup.showAtLocation(popup.getContentView(), Gravity.BOTTOM , 0, 0);
					configIcon.setVisibility(View.INVISIBLE);
					updateConfigInfo();
				} else {
					popup.dismiss();
				}
			}
			
			break;
		default:
			controlButton.setEnabled(false);
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		closeWakeLock();
		testController.stop(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateConfigIcon();
		updateConfigInfo();
		
		// A wake lock is taken only for a live test and released in onPause.
		if (!fromRecord) {
			openWakeLock();
		}
		if (firstResume) {
			firstResume = false;
		}
	}
	
	/**
	 * Record mode always shows the config image; otherwise Wi-Fi off is checked first, then not
	 * connected, then the config image.
	 */
	void updateConfigIcon() {
		if(fromRecord) {
			configIcon.setImageResource(R.drawable.home_show_config);
		} else {
			TestParams wifiStatus = service.getWifiStatus();
			if(wifiStatus.enabled == false) {
				configIcon.setImageResource(R.drawable.home_wifi_disabled);
			} else if(wifiStatus.connected == false) {
				configIcon.setImageResource(R.drawable.home_network_disabled);
			} else {
				configIcon.setImageResource(R.drawable.home_show_config);
			}
		}
	}
	
	/**
	 * Only an open popup is refreshed; record mode passes true for both flags so the saved details
	 * show whatever the current Wi-Fi state is.
	 */
	private void updateConfigInfo() {
		Logger.debug("PingAct", "<Func: updateInfo> " +
				"updateConfig start.");
		TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
		if(configPopup != null && configPopup.isShowing()) {
			configPopup.updateWifiState(fromRecord? true : wifiStatus.enabled, 
					fromRecord? true : wifiStatus.connected, 
					buildInfoList());
		}
	}
	
	/**
	 * Overwrites the Value of the row at index 3 of the popup list with the current signal level
	 * in dBm and notifies the adapter; lists of three rows or fewer, or a missing connection,
	 * leave it unchanged.
	 */
	private void updateRssi() {
		Logger.debug("PingAct", "<Func: updateRssi> " +
				"updateRssi start.");
		
		if(configPopup != null && configPopup.isShowing()) {
			List list = configPopup.getHolder().items;
			TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
			if(wifiStatus.connectionInfo == null) {
				return;
			} else {
				ApConnectionInfo connInfo = wifiStatus.connectionInfo;
				if(list.size() > 3) {
					Map map = (Map) list.get(3);
					map.put("Value", "" + connInfo.signalLevel + " " + "dBm");
					configPopup.getHolder().adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Builds the popup on first use and keeps it for the activity's life, with a dismiss listener
	 * bound to this activity.
	 */
	private PopupWindow getConfigPopup() {
		if(configPopup == null) {
			configPopup = new WifiInfoPopup(this);
			configPopup.setOnDismissListener(new PingPopupDismissListener(this));
		}
		
		return configPopup;
	}
}
