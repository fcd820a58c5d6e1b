/*
 * Runs and displays an HTTP timing test, either live or replayed from a saved record. initData
 * fetches the shared case object by id 259 and starts it. Messages with what 259 and arg1 2 or 3
 * make handleMessage refresh the statistic labels and the line chart from the case's report list
 * and brief record. In live mode the chart is built at once from the case's current data. In
 * record mode it waits until arg1 3 delivers the loaded record. A popup shows connection details
 * plus test settings, and wifi messages are acted on only in live mode.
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
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpReport;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.WifiInfoPopup;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.ColorPalette;
import com.telritra.btfimobilelite.webportal.HttpCase;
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

public class HttpAct extends BaseActivity {

	/**
	 * Holds four series in the order Current, Max, Min, Avrage. The renderer's series renderers
	 * are matched to them by index, so this order must stay in step with the color array passed to
	 * initRenderer.
	 */
	ChartDataSet dataset = null;
	ChartConfig renderer = null;
	/**
	 * Top of the chart's time range in ms. updateChart raises it to maxDelay + 5 once results
	 * come within 5 ms of it.
	 */
	int maxY = 50;

	boolean firstResume = true;
	/**
	 * True when the activity was opened with a non-empty key_load_record id. It then skips wifi
	 * messages and the wake lock, and the popup reports wifi as enabled and connected.
	 */
	boolean fromRecord = false;
	ChartCanvas chartView = null;
	LayoutInflater inflater = null;
	HttpCase testManager = null;
	/**
	 * Brief record whose config and result drive the labels and chart. In record mode it stays
	 * null until the case signals arg1 3, so anything that reads its fields must run after that.
	 */
	HttpBriefRecord testRecord = null;

	LinearLayout chartLayout = null;
	ImageView iconView = null;
	TextView titleView = null;
	Button controlButton = null;
	ProgressBar progressBar = null;
	TextView percentView = null;
	TextView maxTimeView = null;
	TextView minTimeView = null;
	TextView avgTimeView = null;
	TextView failureTagView = null;
	TextView failureCountView = null;
	TextView successTagView = null;
	TextView successCountView = null;
	
	ImageView configIcon;
	WifiInfoPopup configPopup;

	/**
	 * Time of the last warning back press, compared against a 1500 ms window in onBackPressed.
	 */
	private long lastBackPressTime = 0L;
	
	/**
	 * Does nothing unless the popup is showing. In record mode the wifi flags are forced to true,
	 * so the popup lists the saved connection rows instead of flagging the phone's current wifi
	 * state.
	 */
	private void updateConfigInfo() {
		Logger.debug("HttpAct", "<Func: updateInfo> updateConfig start.");
		TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
		if(configPopup!=null && configPopup.isShowing()) {
			configPopup.updateWifiState(
					fromRecord?true:wifiStatus.enabled,
					fromRecord?true:wifiStatus.connected,
					getSummaryItems());
		}
	}
	
	/**
	 * Writes the current signal level into the fourth popup row in place and notifies the adapter,
	 * so the list is not rebuilt. A level of -60 gives "-60 dBm". With no connection info or fewer
	 * than four rows, nothing changes.
	 */
	private void refreshRssi() {
		Logger.debug("HttpAct", "<Func: updateRssi> updateRssi start.");
		if(configPopup!=null && configPopup.isShowing()) {
			List<Map<String, String>> summary = configPopup.getHolder().items;
			TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
			if(wifiStatus.connectionInfo != null) {
				ApConnectionInfo connInfo = wifiStatus.connectionInfo;
				if(summary.size() > 3) {
					summary.get(3).put("Value", new StringBuilder().append(connInfo.signalLevel).append(" ").append("dBm").toString());
					configPopup.getHolder().adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Creates the popup lazily, once, and attaches the dismiss listener. Later calls return the
	 * same instance.
	 */
	private PopupWindow getConfigPopup() {
		if(configPopup == null) {
			configPopup = new WifiInfoPopup(this);
			configPopup.setOnDismissListener(new HttpPopupDismissListener(this));
		}
		return configPopup;
	}

	@Override
	protected void initViews() {
	}

	/**
	 * Order matters: bindViews must run before titleView is used, and testRecord must be set
	 * before addChart because initRenderer reads its testTime. In record mode the id is handed to
	 * run and the chart is added later, from handleMessage.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_ping);
		inflater = getLayoutInflater();
		testManager = (HttpCase) TestCaseManager.getInstance().getCaseById(259);
		bindViews();

		String id = getIntent().getStringExtra("key_load_record");
		if (id != null && id.length() > 0) {
			fromRecord = true;
			titleView.setText(R.string.http_test_record);
			testManager.run(fromRecord, id);
		} else {
			fromRecord = false;
			testRecord = (HttpBriefRecord) testManager.getData();
			addChart();
			testManager.run(fromRecord, null);
		}
	}

	/**
	 * colors and styles are paired by index and must be equally long, one entry per dataset
	 * series. The x range is fixed to 1..testTime, one point per request, and the y range to
	 * 0..maxY, so testTime 20 and maxY 50 give the range {1, 20, 0, 50}. Pan and zoom are switched
	 * off, so this fixed window is what the user sees.
	 */
	void initRenderer(int[] colors, PointShape[] styles) {
		renderer = new ChartConfig();
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SeriesRenderer r = new SeriesRenderer();
			r.setColor(colors[i]);
			r.setLineWidth(1.5F);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}

		int count = renderer.getSeriesRendererCount();
		for (int i = 0; i < count; i++) {
			((SeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}

		renderer.setAxisTitleTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
		renderer.setChartTitleTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
		renderer.setLabelsTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
		renderer.setLegendTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
		renderer.setPointSize(5.0F);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);

		// The second margin is 50 scaled by display density, so at density 2.0 it is 100 px. The
		// other margins are raw pixel values.
		renderer.setMargins(new int[] {
				20, (int) (50.0F * getResources().getDisplayMetrics().density),
				0, 25 });
		renderer.setXTitle("Times");
		renderer.setYTitle("TimeCost(ms)");
		renderer.setAxesColor(Color.BLACK);
		renderer.setXAxisMin(1.0);
		renderer.setXAxisMax((double) testRecord.httpCfg.testTime);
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
		renderer.setYAxisMax((double) maxY);
		renderer.setRange(new double[] { 1.0, (double) testRecord.httpCfg.testTime, 0.0, (double) maxY });// 设置坐标范围
		renderer.setPanLimits(new double[] { 1.0, (double) testRecord.httpCfg.testTime, 0.0, (double) maxY });
		renderer.setZoomEnabled(false, false);
	}

	/**
	 * The list holds the connection rows (from the record or the live config), followed by four
	 * fixed rows: count, timeout, URL and record time, which are left out while testRecord is
	 * null (a record not loaded yet).
	 */
	List<Map<String, String>> getSummaryItems() {
		List<Map<String, String>> items = null;
		TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
		// In record mode the rows come only from the loaded record; the live status fetched above
		// is used only in live mode.
		if(fromRecord) {
			if(testRecord != null) {
				items = testRecord.apConnectionInfo.toDisplayList();
			}
		}else if(wifiStatus.connectionInfo != null) {
			items = wifiStatus.connectionInfo.toDisplayList();
		}
		
		// When neither source gives a list, an empty list is used so the fixed rows can still be
		// appended.
		if(items == null) {
			items = new ArrayList<Map<String,String>>();
		}
		if(testRecord == null) {
			return items;
		}
		
		Map<String, String> item = new HashMap<String, String>();
		item.put("Title", getString(R.string.test_count));
		item.put("Value", new StringBuilder().append(testRecord.httpCfg.testTime).append(getString(R.string.test_times_unit)).toString());
		items.add(item);
		
		item = new HashMap<String, String>();
		item.put("Title", getString(R.string.timeout_time));
		item.put("Value", new StringBuilder().append(testRecord.httpCfg.timeOut).append("  ms").toString());
		items.add(item);
		
		item = new HashMap<String, String>();
		item.put("Title", getString(R.string.test_destination_url));
		item.put("Value", testRecord.httpCfg.address);
		items.add(item);
		
		item = new HashMap<String, String>();
		item.put("Title", getString(R.string.test_time));
		item.put("Value", DateUtil.format(testRecord.testTimeMillis));
		items.add(item);

		return items;
	}

	/**
	 * Series start empty; updateChartData later replaces all four on each refresh.
	 */
	void initDataset() {
		dataset = new ChartDataSet();
		ChartSeries current = new ChartSeries("Current", 0);
		ChartSeries max = new ChartSeries("Max", 0);
		ChartSeries min = new ChartSeries("Min", 0);
		ChartSeries avg = new ChartSeries("Avrage", 0);
		dataset.addSeries(current);
		dataset.addSeries(max);
		dataset.addSeries(min);
		dataset.addSeries(avg);
	}

	/**
	 * Repeats the y and range settings of initRenderer with the current maxY. updateChart calls it
	 * before recreating the chart view.
	 */
	void resetChartRange() {
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax((double) maxY);
		renderer.setRange(new double[] { 1.0, (double) testRecord.httpCfg.testTime, 0.0, (double) maxY });// 设置坐标范围
		renderer.setPanLimits(new double[] { 1.0, (double) testRecord.httpCfg.testTime, 0.0, (double) maxY });
		renderer.setZoomEnabled(false, false);
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.debug("HttpAct", "<func: handleMessage> enter, what:" + msg.what + " arg1:" + msg.arg1);
		
		if(!fromRecord) {
			switch (msg.what) {
			case 286327041: // wifi status changed
				updateConfigIcon();
				updateConfigInfo();
				return false;
			case 286327042: // signal strength changed
				refreshRssi();
				return false;
			default:
			}
		}
		
		if (msg.what == 259) {
			switch (msg.arg1) {
			case 2:
				break;
			case 3:
				DialogHelper.dismissWaitDialog();
				if (fromRecord) {
					testRecord = (HttpBriefRecord) testManager.getData();
					addChart();
				}
				break;
			// An arg1 equal to the config icon's view id makes the icon visible again; onClick
			// hides it while the popup is shown.
			case R.id.ivShowConfig:
				configIcon.setVisibility(View.VISIBLE);
				return false;
			default:
				return false;
			}
			updateStatistics();
			updateChart();
		} else {
			Logger.warn("HttpAct", "<func: handleMessage> recv unknow msg, what:" + msg.what);
		}
		return false;
	}

	/**
	 * Builds the dataset and renderer, then adds a fresh chart view. updateChart later removes the
	 * view held in chartView, so that field must point at the view added here.
	 */
	void addChart() {
		initDataset();
		initRenderer(new int[] { ColorPalette.BLUE, ColorPalette.LIGHT_ORANGE, ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE },
				new PointShape[] { PointShape.POINT, PointShape.POINT, PointShape.POINT, PointShape.POINT });
		chartView = ChartBuilder.createChartView(this, dataset, renderer);
		chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		chartView.setBackgroundColor(Color.WHITE);
		chartLayout.addView(chartView);
		chartView.invalidate();
	}

	/**
	 * Progress is the integer percent of reports received over the configured count, so 7 reports
	 * of 20 give 7*100/20 = 35. Once the state leaves 1 the control button is disabled and stays
	 * so.
	 */
	void updateStatistics() {
		maxTimeView.setText(new StringBuilder(getResources().getString(R.string.test_max_timecost)).append(NumberFormats.getTimeString(testRecord.httpResult.maxDelay)));
		minTimeView.setText(new StringBuilder(getResources().getString(R.string.test_min_timecost)).append(NumberFormats.getTimeString(testRecord.httpResult.minDelay)));
		avgTimeView.setText(new StringBuilder(getResources().getString(R.string.test_avg_timecost)).append(NumberFormats.getTimeString(testRecord.httpResult.avrDelay)));
		failureCountView.setText(new StringBuilder().append(testRecord.httpResult.failedCount).append(getResources().getText(R.string.test_times_unit)));
		successCountView.setText(new StringBuilder().append(testRecord.httpResult.successCount).append(getResources().getText(R.string.test_times_unit)));
		progressBar.setProgress(testManager.getReports().size()*100/testRecord.httpCfg.testTime);
		percentView.setText(NumberFormats.getPercentString(testManager.getReports().size()*100/testRecord.httpCfg.testTime));
		// state 1: test still running
		if (testManager.getState() != 1) {
			controlButton.setEnabled(false);
		}		
	}

	/**
	 * Rebuilds all four series from scratch instead of appending to them, then adds them back in
	 * the same order so each keeps its renderer. A failed request plots as 0 at its 1-based
	 * position. Max, Min and Avrage get points only once the state is not 1, so while the test
	 * runs only Current is drawn. For example, reports [ok 30 ms, failed] give the Current points
	 * (1,30) and (2,0).
	 */
	void updateChartData() {
		int serieCount = dataset.getSeriesCount();
		List<HttpReport> reports = testManager.getReports();
		// Removing index 0 serieCount times empties the set. Removing by i would skip series as
		// the remaining ones shift down.
		for (int i = 0; i < serieCount; i++) {
			dataset.removeSeries(0);
		}

		ChartSeries current = new ChartSeries("Current", 0);
		ChartSeries max = new ChartSeries("Max", 0);
		ChartSeries min = new ChartSeries("Min", 0);
		ChartSeries avg = new ChartSeries("Avrage", 0);
		for (int i = 0; i < reports.size(); i++) {
			if (reports.get(i).isSuccess) {
				current.add(i + 1, reports.get(i).timeCost);
			} else {
				current.add(i + 1, 0.0);
			}
			if (testManager.getState() != 1) {
				max.add(i + 1, testRecord.httpResult.maxDelay);
				min.add(i + 1, testRecord.httpResult.minDelay);
				avg.add(i + 1, testRecord.httpResult.avrDelay);
			}
		}

		dataset.addSeries(current);
		dataset.addSeries(max);
		dataset.addSeries(min);
		dataset.addSeries(avg);
	}

	void updateChart() {
		Logger.info("HttpAct", "<func: updateChart> enter.");
		// The cheap path is taken only while the run is going and the max still has 5 ms of
		// headroom. Otherwise maxY becomes maxDelay + 5 (120 gives 125) and the chart view is
		// recreated. After the run, every update takes the rebuild path.
		if (testRecord.httpResult.maxDelay <= (maxY - 5) && testManager.getState() == 1) {
			updateChartData();
		} else {
			maxY = testRecord.httpResult.maxDelay + 5;
			resetChartRange();
			updateChartData();
			// The old view is removed and a new one is created from the same dataset and renderer,
			// so the layout holds a single chart that shows the new range.
			chartLayout.removeView(chartView);
			chartView = ChartBuilder.createChartView(this, dataset, renderer);
			chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			chartView.setBackgroundColor(Color.WHITE);
			chartLayout.addView(chartView);
		}
		chartView.invalidate();
	}

	/**
	 * Finds the views and sets every label to its zero state before any result arrives. The
	 * activity is the click listener for both the control button and the config icon, so onClick
	 * must handle both ids.
	 */
	void bindViews() {
		iconView = (ImageView) findViewById(R.id.imageIcon);
		iconView.setBackgroundResource(R.drawable.http_title_icon);
		titleView = (TextView) findViewById(R.id.tvTitile);
		titleView.setText(R.string.http_test_title);
		controlButton = (Button) findViewById(R.id.btnControl);
		controlButton.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.proBarPlay);
		percentView = (TextView) findViewById(R.id.tvPercent);
		percentView.setText(NumberFormats.getPercentString(0));
		maxTimeView = (TextView) findViewById(R.id.tvMiddleInfo);
		maxTimeView.setText(new StringBuilder(getResources().getString(R.string.test_max_timecost)).append(NumberFormats.getTimeString(0)));

		minTimeView = (TextView) findViewById(R.id.tvAboveInfo);
		minTimeView.setText(new StringBuilder(getResources().getString(R.string.test_min_timecost)).append(NumberFormats.getTimeString(0)));
		avgTimeView = (TextView) findViewById(R.id.tvBottomInfo);
		avgTimeView.setText(new StringBuilder(getResources().getString(R.string.test_avg_timecost)).append(NumberFormats.getTimeString(0)));
		failureTagView = (TextView) findViewById(R.id.tvRihtAboveTag);
		failureTagView.setText(R.string.test_failure_times);
		failureCountView = (TextView) findViewById(R.id.tvRightAbove);
		failureCountView.setText(new StringBuilder("0").append(getResources().getText(R.string.test_times_unit)));
		successTagView = (TextView) findViewById(R.id.tvRightBelowTag);
		successTagView.setText(R.string.test_success_times);
		successCountView = (TextView) findViewById(R.id.tvRightBelow);
		successCountView.setText(new StringBuilder("0").append(getResources().getText(R.string.test_times_unit)));
		chartLayout = (LinearLayout) findViewById(R.id.layoutChart);
		
		configIcon = (ImageView) findViewById(R.id.ivShowConfig);
		configIcon.setOnClickListener(this);
	}

	/**
	 * In live mode the first failing condition picks the icon: wifi off, then not connected,
	 * otherwise the normal config icon. Status is read from the service field inherited from
	 * BaseActivity.
	 */
	void updateConfigIcon() {
		if(fromRecord) {
			configIcon.setImageResource(R.drawable.home_show_config);
		}else {
			TestParams wifiStatus = service.getWifiStatus();
			if(!wifiStatus.enabled) {
				configIcon.setImageResource(R.drawable.home_wifi_disabled);
			}else if (!wifiStatus.connected) {
				configIcon.setImageResource(R.drawable.home_network_disabled);
			} else {
				configIcon.setImageResource(R.drawable.home_show_config);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Logger.debug("HttpAct", "<func: onBackPressed> enter.");
		if(configPopup!=null && configPopup.isShowing()) {
			configPopup.dismiss();
		}else {
			// while the test runs, a first back press only warns
			if(testManager.getState() == 1
					&& ((System.currentTimeMillis() - lastBackPressTime) > 1500L)) {
				ToastUtil.showToast(this, R.string.quite_test_dialog_message, Toast.LENGTH_SHORT);
				lastBackPressTime = System.currentTimeMillis();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Logger.info("HttpAct", "<func: onClick> enter, id:2131296303");
		switch(v.getId()) {
		case R.id.btnControl:
			if (testManager.getState() == 1) {
				testManager.stop(true);
				controlButton.setEnabled(false);
				DialogHelper.showWaitDialog(HttpAct.this, getString(R.string.please_wait), true);
			}
			break;
		case R.id.ivShowConfig:
			getConfigPopup();
			if(configPopup != null) {
				if (!configPopup.isShowing()) {
					configPopup.showAtLocation(configPopup.getContentView(), Gravity.BOTTOM, 0, 0);
					configIcon.setVisibility(View.INVISIBLE);
					updateConfigInfo();
				} else {
					configPopup.dismiss();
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
		testManager.stop(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!fromRecord) {
			openWakeLock();
		}
		updateConfigIcon();
		updateConfigInfo();
		if(firstResume) {
			firstResume = false;
		}
	}

}
