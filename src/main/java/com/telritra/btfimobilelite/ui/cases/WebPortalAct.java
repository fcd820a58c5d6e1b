/*
 * Runs the screen for a four-stage web portal test (portal, login, web URL, logout). It either
 * follows a live run of test case 261 or replays a saved record named by the "key_load_record"
 * intent extra. initData binds the views, builds two ViewPager pages and four charts, and then
 * starts the case. Progress then arrives as Messages in handleMessage, which routes each one to
 * stage texts, chart rebuilds, progress bars or stop dialogs. Fields such as currentState,
 * currentTestTimes, testRecord, maxTime/minTime/avgTime and the chart scale carry state from one
 * handler to the next. Wi-Fi status from the service feeds the config icon and the popup.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebReport;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.WifiInfoPopup;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.util.TextUtil;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.ColorPalette;
import com.telritra.btfimobilelite.webportal.PortalAction;
import com.telritra.btfimobilelite.webportal.TestCaseManager;
import com.telritra.btfimobilelite.webportal.WebPortalCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import lib.chart.ChartBuilder;
import lib.chart.ChartCanvas;
import lib.chart.model.ChartDataSet;
import lib.chart.model.ChartSeries;
import lib.chart.renderer.ChartConfig;
import lib.chart.renderer.SeriesRenderer;
import lib.chart.types.PointShape;

/**
 * Relies on BaseActivity for the service field, the wake-lock calls, the click callback and the
 * message callback; every callback here runs against fields assigned in initData and bindViews.
 */
public class WebPortalAct extends BaseActivity {

	private static final String TAG = "WebPortalAct";

	private ProgressBar progressBar, webProgressBar;
	private Button controlButton;
	private TextView titleText, percentText, currentTimesText,
			portalStateText, portalSuccTimesText, portalOpenTimeText, loginOpenTimeText,
			webOpenTimeText, logoutOpenTimeText, portalAverageTimeText, 
			loginAverageTimeText, webAverageTimeText, logoutAverageTimeText, 
			loginStateText, webStateText, logoutStateText, webUrlText, loginSuccTimesText, 
			webSuccTimesText, logoutSuccTimesText, portalSuccTimesCountText;
	private ImageView indicatorImage1, indicatorImage2, configImage;
	private ViewPager viewPager;

	private String testUrl;
	private long lastBackPressTime = 0;

	/**
	 * maxTime, minTime and avgTime hold the stage that updateChart last processed and are read
	 * afterwards by setChartScale and fillChartData; reportState holds the 0–4 status code that
	 * setStateText understands.
	 */
	private int maxTime, minTime, avgTime, usedTime, reportState;
	/**
	 * Set from each report and from message 4096; it decides which stage's texts
	 * updateWidgetByReport and updateUsedTime write to. While it is null, updateUsedTime writes
	 * nothing.
	 */
	private PortalAction currentState;

	//刷新界面参数
	private int currentPageIndex = 0, successCount = 0, timeScale = 1000,//各个时间图的刻度单位,初始为1000
			axisLabelCount = 11, progressValue = 0, currentTestTimes = 0;
	/**
	 * firstResume limits the icon and popup refresh in onResume to the first resume. isSecondScale
	 * is written only by setChartScale and tells fillChartData to divide values by 1000.
	 */
	private boolean firstResume = true,
			isRecordDisplay = false,//是否展示历史记录
			isSecondScale = false;
	private String timeUnit = "ms";//时间单位,如果时间大于一秒, 选用秒s

	//各个测试环节的时间统计集合
	Map portalTimeMap = new Hashtable();
	/**
	 * Each map is keyed by a run's hasTestTimes and holds that stage's used time for the run.
	 * updateChart replaces the whole map on every rebuild, so entries never accumulate across
	 * updates, and a second report with the same index overwrites the first.
	 */
	Map loginTimeMap = new Hashtable();
	Map webTimeMap = new Hashtable();
	Map logoutTimeMap = new Hashtable();

	/**
	 * One data set per stage. Each set starts with the four series shared by initChartDataSets and
	 * gets its own fresh series the first time fillChartData runs for it.
	 */
	private ChartDataSet portalChartData = null, loginChartData = null, webChartData = null,
		logoutChartData = null;
	/**
	 * Series renderers are added once by setupChart. configureChart then rewrites the axis range,
	 * labels and Y title on every rebuild.
	 */
	private ChartConfig portalChartRenderer = null, loginChartRenderer = null, webChartRenderer = null,
					logoutChartRenderer = null;
	/**
	 * A chart view is never updated in place; updateChart removes it from its layout and puts a
	 * newly built view in its place.
	 */
	private ChartCanvas portalChartView = null, loginChartView = null, webChartView = null,
			logoutChartView = null;
	/**
	 * Containers on the info page that host the chart views; they are looked up in bindViews and
	 * must exist before initChartData adds views to them.
	 */
	private LinearLayout portalChartLayout = null, loginChartLayout = null, webChartLayout = null,
		logoutChartLayout = null;

	private LayoutInflater inflater = null;
	/**
	 * pageViews holds the info page then the web page, and indicatorImages holds the two indicator
	 * icons in the same order, so one index selects both a page and its icon.
	 */
	private List pageViews, indicatorImages;
	private View infoPageView, webPageView;
	private WebView webView;
	private WebPortalPagerAdapter pagerAdapter;
	private WebReport reportMessage;//消息传递的数据结构
	/**
	 * Looked up by id 261. It supplies the record data, the run state (1 is treated as running),
	 * the per-stage record lists and stop().
	 */
	private WebPortalCase testService = null;
	/**
	 * Re-read from testService on every report and when a record finishes loading, so the stage
	 * averages and the configuration shown stay current.
	 */
	private WebBriefRecord testRecord = null;
	private WifiInfoPopup configPopup;
	/**
	 * At most one stop or error dialog is kept; each show path dismisses the previous one before
	 * assigning a new one.
	 */
	private Dialog stopDialog;
	View.OnClickListener stopTestListener,  saveExitListener, closeDialogListener;
	

	/**
	 * The three dialog listeners each get this activity, so they exist before any dialog can be
	 * shown and can call back into it.
	 */
	public WebPortalAct() {
		stopTestListener = new WebPortalExitClickListener(this);
		saveExitListener = new WebPortalSaveExitClickListener(this);
		closeDialogListener = new WebPortalButtonClickListener(this);
	}
	
	//设置分页指示图标
	void setPageIndicator(int selectedIndex) {
		// The stored index is what initPager restores with setCurrentItem.
		this.currentPageIndex = selectedIndex;
		// Exactly one icon gets the pressed drawable; any index outside the list leaves every icon
		// normal.
		for (int i = 0; i < indicatorImages.size(); i++) {
			if (selectedIndex == i) {
				((ImageView) indicatorImages.get(i))
						.setImageResource(R.drawable.sch_viewpage_pressed);
			} else {
				((ImageView) indicatorImages.get(i))
						.setImageResource(R.drawable.sch_viewpage_normal);
			}
		}
	}

	//设置测试阶段的进行状态
	private void setStateText(int ID, TextView text, String testItem) {
		// Builds "<testItem>: <state>" from the status code, for example 3 with the login title
		// gives the login title followed by the failure string. Codes outside 0–4 leave the text
		// as it was.
		switch (ID) {
		case 0:
			//等待
			text.setText(testItem + ": "
					+ getResources().getString(R.string.web_state_wait));
			break;
		case 1:
			//正在测试
			text.setText(testItem + ": "
					+ getResources().getString(R.string.web_state_process));
			break;
		case 2:
			//成功
			text.setText(testItem + ": "
					+ getResources().getString(R.string.web_state_succ));
			break;
		case 3:
			//失败
			text.setText(testItem + ": "
					+ getResources().getString(R.string.web_state_faile));
			break;
		case 4:
			//结束
			text.setText(testItem + ": "
					+ getResources().getString(R.string.web_state_over));
			break;
		}
	}
	
	//更新报告
	private void updateWidgetByReport(Message msg) {
		Logger.debug(TAG, "<File: WebPortalAct  Func: updateWidgetByReport()> enter");
		
		// msg.obj must be a WebReport; another type fails the cast before any view changes.
		reportMessage = (WebReport) msg.obj;
		// currentTestTimes sets how many x points fillChartData plots and feeds the percentage
		// computed for message 4102.
		currentTestTimes = reportMessage.hasTestTimes;
		currentState = reportMessage.wifiState;
		testRecord = (WebBriefRecord) testService.getData();
		//当前测试次数
		currentTimesText.setText(getResources().getString(
						R.string.web_current_testtime)
						+ ": " + currentTestTimes);
		//成功次数
		portalSuccTimesCountText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + reportMessage.succTimes);
		// The report's reserved field carries the status code of the stage named by wifiState.
		reportState = reportMessage.reserved;
		//获取当前测试项和状态
		switch (currentState) {
		// The stage named in the report has its status, success count and running average set. A
		// failure (3) marks every later stage as failed, and a start (1) resets every later stage
		// to waiting, so the page never shows a later stage ahead of an earlier one.
		case portal:
			//设置portal的测试结果信息
			setStateText(reportState, portalStateText, getResources()
					.getString(R.string.web_portal_title));
			//成功次数
			portalSuccTimesText.setText(getResources().getString(
							R.string.test_success_times)
							+ ": " + reportMessage.portalSuccTimes);
			//平均时间
			portalAverageTimeText.setText(getResources().getString(
							R.string.web_test_avetime)
							+ ": "
							+ TextUtil.formatDuration(testRecord.webResult.portalTimeAve));
			//失败时, 设置login、web以及logout的状态为失败
			if (reportState == 3) {
				setStateText(reportState, loginStateText, getResources()
						.getString(R.string.web_login_title));
				setStateText(reportState, webStateText, getResources().getString(
						R.string.web_url_title));
				setStateText(reportState, logoutStateText, getResources()
						.getString(R.string.web_logout_title));
			}
			//设置login、web以及logout的状态为等待中
			else if (reportState == 1) {
				setStateText(0, loginStateText,
						getResources().getString(R.string.web_login_title));
				setStateText(0, webStateText, getResources()
						.getString(R.string.web_url_title));
				setStateText(0, logoutStateText,
						getResources().getString(R.string.web_logout_title));
			}
			break;
		case login:
			//设置Login的测试结果信息
			setStateText(reportState, loginStateText, getResources()
					.getString(R.string.web_login_title));
			//成功次数
			loginSuccTimesText.setText(getResources().getString(
							R.string.test_success_times)
							+ ": " + reportMessage.loginSuccTimes);
			//平均时间
			loginAverageTimeText.setText(getResources().getString(
							R.string.web_test_avetime)
							+ ": "
							+ TextUtil.formatDuration(testRecord.webResult.loginTimeAve));
			if (reportState == 3) {
				setStateText(reportState, webStateText, getResources().getString(
						R.string.web_url_title));
				setStateText(reportState, logoutStateText, getResources()
						.getString(R.string.web_logout_title));
			} else if (reportState == 1) {
				setStateText(0, webStateText, getResources()
						.getString(R.string.web_url_title));
				setStateText(0, logoutStateText,
						getResources().getString(R.string.web_logout_title));
			}
			break;
		// Here only the start code touches the remaining logout stage; the other codes leave
		// logout's text unchanged.
		case webUrl:
			//设置Web的测试结果信息
			setStateText(reportState, webStateText, getResources().getString(
					R.string.web_url_title));
			if (reportState == 1) {
				setStateText(0, logoutStateText,
						getResources().getString(R.string.web_logout_title));
			}
			//成功次数
			webSuccTimesText.setText(getResources().getString(
							R.string.test_success_times)
							+ ": " + reportMessage.webSuccTimes);
			//平均时间
			webAverageTimeText.setText(getResources().getString(
							R.string.web_test_avetime)
							+ ": "
							+ TextUtil.formatDuration(testRecord.webResult.webUrlTimeAve));
			break;
		// Logout is the last stage, so only its own texts change.
		case logout:
			//设置Logout的测试结果信息
			setStateText(reportState, logoutStateText, getResources()
					.getString(R.string.web_logout_title));
			//成功次数
			logoutSuccTimesText.setText(getResources().getString(
							R.string.test_success_times)
							+ ": " + reportMessage.logoutSuccTimes);
			//平均时间
			logoutAverageTimeText.setText(getResources().getString(
							R.string.web_test_avetime)
							+ ": "
							+ TextUtil.formatDuration(testRecord.webResult.logoutTimeAve));
			break;
		}
		
		//当前环节成功时更新图表
		if (reportState == 2) {
			// The chart is rebuilt only on a success code, so it redraws once per completed stage
			// rather than on every status change.
			updateChart(currentState);
		}
		// Tells the pager adapter that page contents changed so the visible page refreshes.
		pagerAdapter.notifyDataSetChanged();
	}
	
	//更新图表
	private void updateChart(PortalAction webAction) {
		//根据当前步骤更改图表
		Logger.info(TAG, "<File: WebPortalAct  Func: updateChart()> enter.");
		//记录当前节点的测试结果
		ArrayList recordList = testService.getRecordList(webAction);
		
		// Every case follows the same order: copy the stage's max/min/avg, rebuild the time map,
		// pick the scale, configure the renderer, refill the data, then swap the view.
		// setChartScale must run before configureChart, which reads timeScale and timeUnit, and
		// before fillChartData, which receives isSecondScale.
		switch (webAction) {
		// Example: reports with hasTestTimes 1 and 2 and portal times 320 and 450 give the map
		// {1=320, 2=450}; a max of 450 then selects a 500 ms scale.
		case portal:
			//portal所用到的测试结果信息, 最大、最小、平均值
			maxTime = testRecord.webResult.portalTimeMax;
			minTime = testRecord.webResult.portalTimeMin;
			avgTime = testRecord.webResult.portalTimeAve;
			//清除所有数据
			portalTimeMap = new Hashtable();
			//portal表格数据
			for (int j = 0; j < recordList.size(); j++) {
				//put(index, 当前请求的响应时间)
				portalTimeMap.put(((WebReport) recordList.get(j)).hasTestTimes, ((WebReport) recordList
						.get(j)).portalUsedTime);
			}
			Logger.info(TAG, "<File: WebPortalAct  Func: updateChart()> update Portal charView. max is"
					+ maxTime + "min is" + minTime + " ave is " + avgTime + "mPortalTimeMap.size()"
					+ portalTimeMap.size() + "mPortalTimeMap.toString()" + portalTimeMap.toString());
			//判断需要的时间单位
			setChartScale(maxTime);
			//配置图显示类型
			configureChart(portalChartRenderer);
			//设置图的线条颜色
			setLineColor((SeriesRenderer) portalChartRenderer.getSeriesRendererAt(0), -16718354);
			//重新填入数据
			fillChartData(portalChartData, portalTimeMap, isSecondScale);
			//移除原有的图层
			portalChartLayout.removeView(portalChartView);
			//刷新
			portalChartView = ChartBuilder.createChartView(this, portalChartData,
					portalChartRenderer);
			// The replacement view is built from the refilled data and the reconfigured renderer
			// and sized to wrap its content. It is added to the same layout the old view was
			// removed from, so the layout keeps exactly one chart.
			portalChartView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			portalChartView.setBackgroundColor(Color.WHITE);
			portalChartLayout.addView(portalChartView);
			portalChartView.invalidate();
			portalChartLayout.invalidate();
			break;
		// Same steps as the portal case, using the login times and the login chart objects.
		case login:
			//login所用到的测试结果信息, 最大、最小、平均值
			maxTime = testRecord.webResult.loginTimeMax;
			minTime = testRecord.webResult.loginTimeMin;
			avgTime = testRecord.webResult.loginTimeAve;
			//清除数据
			loginTimeMap = new Hashtable();
			//更新表格数据
			for (int j = 0; j < recordList.size(); j++) {
				loginTimeMap.put(((WebReport) recordList.get(j)).hasTestTimes,
						((WebReport) recordList.get(j)).loginUsedTime);
			}
			Logger.info(TAG, "<File: WebPortalAct  Func: updateChart()> update login charView. max is"
					+ maxTime + "min is" + minTime + " ave is " + avgTime + "mUseTimeMap.size()"
					+ loginTimeMap.size() + "mUseTimeMap.toString()" + loginTimeMap.toString());
			//判断是否要转化时间单位
			setChartScale(maxTime);
			//配置图表
			configureChart(loginChartRenderer);
			//设置线条颜色
			setLineColor((SeriesRenderer) loginChartRenderer.getSeriesRendererAt(0), -16718354);
			//重新向图表添加数据
			fillChartData(loginChartData, loginTimeMap, isSecondScale);
			//移除原有的界面图,刷新重绘
			loginChartLayout.removeView(loginChartView);
			loginChartView = ChartBuilder.createChartView(this, loginChartData,
					loginChartRenderer);
			loginChartView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			loginChartView.setBackgroundColor(Color.WHITE);
			loginChartLayout.addView(loginChartView);
			loginChartView.invalidate();
			loginChartLayout.invalidate();
			break;
		// Same steps as the portal case, using the web URL times and the web chart objects.
		case webUrl:
			//web所用到的测试结果信息, 最大、最小、平均值
			maxTime = testRecord.webResult.webUrlTimeMax;
			minTime = testRecord.webResult.webUrlTimeMin;
			avgTime = testRecord.webResult.webUrlTimeAve;
			//清除表格数据
			webTimeMap = new Hashtable();
			//更新表格数据
			for (int j = 0; j < recordList.size(); j++) {
				webTimeMap.put(((WebReport) recordList.get(j)).hasTestTimes,
						((WebReport) recordList.get(j)).webUsedTime);
			}
			Logger.info(TAG, "<File: WebPortalAct  Func: updateChart()>update webView charView..max is"
					+ maxTime + "min is" + minTime + " ave is " + avgTime + "mUseTimeMap.size()"
					+ webTimeMap.size() + "mUseTimeMap.toString()" + webTimeMap.toString());
			//判断单位, 是否需要切换
			setChartScale(maxTime);
			//配置图表
			configureChart(webChartRenderer);
			//设置线条颜色
			setLineColor((SeriesRenderer) webChartRenderer.getSeriesRendererAt(0), -16718354);
			//重新填入表格数据
			fillChartData(webChartData, webTimeMap, isSecondScale);
			//清除原有的结果
			webChartLayout.removeView(webChartView);
			//重新显示图表数据
			webChartView = ChartBuilder.createChartView(this, webChartData,
					webChartRenderer);
			webChartView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			webChartView.setBackgroundColor(Color.WHITE);
			webChartLayout.addView(webChartView);
			webChartView.invalidate();
			webChartLayout.invalidate();
			break;
		// Same steps as the portal case, using the logout times and the logout chart objects.
		case logout:
			//logout所用到的测试结果信息, 最大、最小、平均值
			maxTime = testRecord.webResult.logoutTimeMax;
			minTime = testRecord.webResult.logoutTimeMin;
			avgTime = testRecord.webResult.logoutTimeAve;
			
			//清除原有数据
			logoutTimeMap = new Hashtable();
			//更新表格
			for (int i = 0; i < recordList.size(); i++) {
				logoutTimeMap.put(((WebReport) recordList.get(i)).hasTestTimes,
						((WebReport) recordList.get(i)).logoutUsedTime);
			}
			Logger.info(TAG, "<File: WebPortalAct  Func: updateChart()> update logout charView.max is"
					+ maxTime + "min is" + minTime + " ave is " + avgTime + "mUseTimeMap.size()"
					+ logoutTimeMap.size() + "mUseTimeMap.toString()" + logoutTimeMap.toString());
			setChartScale(maxTime);
			configureChart(logoutChartRenderer);
			setLineColor((SeriesRenderer) logoutChartRenderer.getSeriesRendererAt(0), -16718354);
			fillChartData(logoutChartData, logoutTimeMap, isSecondScale);
			logoutChartLayout.removeView(logoutChartView);
			logoutChartView = ChartBuilder.createChartView(this, logoutChartData,
					logoutChartRenderer);
			logoutChartView
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			logoutChartView.setBackgroundColor(Color.WHITE);
			logoutChartLayout.addView(logoutChartView);
			logoutChartView.invalidate();
			logoutChartLayout.invalidate();
			break;
		}
	}

	//重新填充表格数据
	private void fillChartData(ChartDataSet webData, Map polyLineMap,
			boolean isMillisecondToSecond) {
		//移除原有的数据序列
		int count = webData.getSeriesCount();
		// The count is read once and index 0 is removed that many times, which empties the set
		// whatever it held.
		for (int i = 0; i < count; i++) {
			webData.removeSeries(0);
		}
		
		// New series objects, so after this call the set no longer shares the series created in
		// initChartDataSets with the other charts.
		ChartSeries currentSeries = new ChartSeries("Current", 0);
		ChartSeries maximumSeries = new ChartSeries("Max", 0);
		ChartSeries minimumSeries = new ChartSeries("Min", 0);
		ChartSeries averageSeries = new ChartSeries("Avrage", 0);
		// x runs from 0 through currentTestTimes inclusive. In second scale, integer division
		// truncates: with currentTestTimes 3 and the map {1=320, 3=1500}, the points are (0,0),
		// (1,0), (2,0), (3,1).
		for (int i = 0; i <= currentTestTimes; i++) {
			//没有记录的测试次数填0
			if (polyLineMap.containsKey(i)) {
				if (isMillisecondToSecond) {
					currentSeries.add(i, ((Integer) polyLineMap.get(Integer.valueOf(i))).intValue() / 1000);
				} else {
					currentSeries.add(i, ((Integer) polyLineMap.get(Integer.valueOf(i))).intValue());
				}
			} else {
				currentSeries.add(i, 0.0);
			}
			//测试未在进行中时, 才填入最大、最小、平均值
			if (testService.getState() != 1) {
				if (isMillisecondToSecond) {
					maximumSeries.add(i, maxTime / 1000);
					minimumSeries.add(i, minTime / 1000);
					averageSeries.add(i, avgTime / 1000);
				} else {
					maximumSeries.add(i, maxTime);
					minimumSeries.add(i, minTime);
					averageSeries.add(i, avgTime);
				}
			}
		}
		//设置数据源
		webData.addSeries(currentSeries);
		webData.addSeries(maximumSeries);
		webData.addSeries(minimumSeries);
		webData.addSeries(averageSeries);

	}

	/**
	 * The y axis spans 0 to timeScale and the x axis spans 0 to the configured number of runs.
	 * With 5 runs there are 6 x labels (0–5); with 30 runs the count is capped at axisLabelCount,
	 * 11. Unlike setupChart, this turns the legend on, so a chart shows a legend once it has been
	 * updated.
	 */
	private void configureChart(ChartConfig renderer) {
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax((double) timeScale);
		renderer.setXAxisMin(0.0);
		renderer.setXAxisMax((double) testRecord.webCfg.totalTestTimes);
		renderer.setYLabels(6);
		if (testRecord.webCfg.totalTestTimes > axisLabelCount)
			renderer.setXLabels(axisLabelCount);
		else
			renderer.setXLabels(testRecord.webCfg.totalTestTimes + 1);
		
		renderer.setYTitle("TimeCost(" + timeUnit + ")");
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(true);
		renderer.setRange(new double[] { 0.0, testRecord.webCfg.totalTestTimes, 0.0, timeScale });
		renderer.setPanLimits(new double[] { 0.0, testRecord.webCfg.totalTestTimes, 0.0, timeScale });
	}

	/**
	 * Turns on the fill under the series and sets its fill color; the stroke color set in
	 * setupChart is left as it is.
	 */
	private void setLineColor(SeriesRenderer seriesRenderer, int color) {
		seriesRenderer.setFillBelowLine(true);
		seriesRenderer.setFillBelowLineColor(color);
	}

	//测试停止
	private void showStopDialog(String msgID) {
		// The control button is disabled first so no stop can be requested while the dialog is up.
		// msgID is used directly as the dialog's message text.
		controlButton.setEnabled(false);
		hideStopDialog();
		stopDialog = DialogHelper.showErrorDialog(this,
				getResources().getString(R.string.stop_test_title), msgID,
				stopTestListener, false);
		// The dialog is shown only if the helper returned one that is not already showing.
		if (stopDialog != null)
			if ((!stopDialog.isShowing()) && (this != null))
				stopDialog.show();
	}
	
	//测试停止
	void stopOperator(boolean paramBoolean) {
		// The flag goes straight to testService.stop: onClick passes true and onPause passes
		// false. Page loading in the WebView is also halted.
		Logger.debug(TAG, "<File: WebPortalAct  Func: stopOperator() >enter: isSaveRecord "
				+ paramBoolean);
		testService.stop(paramBoolean);
		if (webView != null)
			webView.stopLoading();
	}

	/**
	 * The bucket comes from the maxTime field; the time argument is overwritten before it is read.
	 * Up to 100 gives 100 ms, 101–500 gives 500 ms, 501–1000 gives 1000 ms. Above 1000 the unit
	 * becomes seconds and the truncated seconds pick 10–60: 1999 → 1 → 10 s, 23500 → 23 → 30 s,
	 * 75000 → 75 → 60 s. Zero or negative times stay at 100 ms.
	 */
	private void setChartScale(int time) {
		timeScale = 100;
		timeUnit = "ms";
		isSecondScale = false;
		if ((maxTime > 100) && (maxTime <= 500)) {
			timeScale = 500;
		} else if ((maxTime > 500) && (maxTime <= 1000)) {
			timeScale = 1000;
		} else if (maxTime > 1000) {
			isSecondScale = true;
			timeUnit = "s";
			time = maxTime / 1000;
			if (time <= 10) {
				timeScale = 10;
			} else if ((time > 10) && (time <= 20)) {
				timeScale = 20;
			} else if ((time > 20) && (time <= 30)) {
				timeScale = 30;
			} else if ((time > 30) && (time <= 40)) {
				timeScale = 40;
			} else if ((time > 40) && (time <= 50)) {
				timeScale = 50;
			} else if (time > 50) {
				timeScale = 60;
			}
		}
	}

	/**
	 * Bundle.getInt returns 0 when "mUsedTime" is missing, which shows as zero duration. Message
	 * 4096 sets currentState just before this call, so the time goes to the stage that sent it.
	 */
	private void updateUsedTime(Bundle data) {
		usedTime = data.getInt("mUsedTime");
		if (currentState == PortalAction.portal) {
			portalOpenTimeText.setText(getResources().getString(
					R.string.web_test_usedtime)
					+ ": " + TextUtil.formatDuration(usedTime));
		} else if (currentState == PortalAction.login) {
			loginOpenTimeText.setText(getResources().getString(
					R.string.web_test_usedtime)
					+ ": " + TextUtil.formatDuration(usedTime));
		} else if (currentState == PortalAction.webUrl) {
			webOpenTimeText.setText(getResources().getString(
					R.string.web_test_usedtime)
					+ ": " + TextUtil.formatDuration(usedTime));
		} else if (currentState == PortalAction.logout) {
			logoutOpenTimeText.setText(getResources().getString(
					R.string.web_test_usedtime)
					+ ": " + TextUtil.formatDuration(usedTime));
		}
		Logger.debug(TAG, "<File: WebPortalAct  Func: updateRealUsedTime()> enter test used time is "
				+ TextUtil.formatDuration(usedTime) + "mCurrentState :"
				+ currentState);
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when no dialog exists or it is already dismissed, so show paths can call it
	 * unconditionally.
	 */
	final void hideStopDialog() {
		if ((stopDialog != null) && (stopDialog.isShowing())) {
			stopDialog.dismiss();
		}
	}

	/**
	 * Does nothing unless the popup exists and is showing.
	 */
	final void hideConfigPopup() {
		if ((configPopup != null) && (configPopup.isShowing())) {
			configPopup.dismiss();
		}
	}

	/**
	 * Only acts while the popup is visible. In record mode, Wi-Fi is reported as enabled and
	 * connected regardless of the live status; otherwise both flags come from the service's
	 * current status.
	 */
	private void refreshPopup() {
		boolean isConnected = true;
		TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
		if ((configPopup != null) && (configPopup.isShowing())) {
			boolean isWifiEnabled = false;
			if (isRecordDisplay) {
				isWifiEnabled = isConnected;
			} else {
				isWifiEnabled = wifiStatus.enabled;
			}
			if (!isRecordDisplay) {
				isConnected = wifiStatus.connected;
			}
			configPopup.updateWifiState(isWifiEnabled, isConnected,
					buildPopupItems());
		}
	}

	/**
	 * Rows start from the AP connection list (the record's in record mode, the live one
	 * otherwise), or from an empty list. Four rows are then appended, each a map with "Title" and
	 * "Value": total runs, save-login setting, test address and test time. The local list shadows
	 * the field, so the field is reached through this.testRecord and must be non-null here.
	 */
	private List buildPopupItems() {
		List testRecord = null;

		TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
		if (isRecordDisplay) {
			if (this.testRecord != null)
				testRecord = this.testRecord.apConnectionInfo.toDisplayList();
		} else if (wifiStatus.connectionInfo != null) {
			testRecord = wifiStatus.connectionInfo.toDisplayList();
		}
		if (testRecord == null) {
			testRecord = new ArrayList();
		}

		// 测试总次数
		Map counts = new HashMap();
		counts.put(
				"Title",
				new StringBuilder(String.valueOf(getString(R.string.test_total_times)))
						.append(": ").toString());
		// Example: 20 configured runs give a Value of "20" followed by the fixed suffix.
		counts.put("Value", new StringBuilder(String.valueOf(this.testRecord.webCfg.totalTestTimes)).append("  次")
				.toString());
		testRecord.add(counts);

		// 测试结果是否保存
		Map sate = new HashMap();
		sate.put("Title", 
				new StringBuilder(String.valueOf(getString(R.string.param_save_state))).append(": ").toString());
		if (this.testRecord.webCfg.saveLoginState) {
			sate.put("Value", getString(R.string.web_save_sate));
		} else {
			sate.put("Value", getString(R.string.web_not_save_state));
		}
		testRecord.add(sate);
		
		//网页地址
		Map webUrl = new HashMap();
		webUrl.put("Title", 
				new StringBuilder(String.valueOf(getString(R.string.web_test_address))).append(": ").toString());
		webUrl.put("Value", this.testRecord.webCfg.testAddress);
		testRecord.add(webUrl);
		
		//测试时间
		Map timeStamp = new HashMap();
		timeStamp.put("Title", getString(R.string.test_time));
		timeStamp.put("Value",
				DateUtil.format(this.testRecord.testTimeMillis));
		testRecord.add(timeStamp);
		return testRecord;
	}

	/**
	 * Order matters: data sets first, then one renderer per chart with four series renderers, then
	 * the green fill under series 0, then views built from both and added to layouts. This runs at
	 * the end of bindViews, after the layouts are found and after testRecord is set, since
	 * setupChart reads the run count.
	 */
	private void initChartData() {
		initChartDataSets();
		portalChartRenderer = new ChartConfig();
		setupChart(new int[] { ColorPalette.BLUE,
				ColorPalette.LIGHT_ORANGE , ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE},
				new PointShape[] { PointShape.POINT,
						PointShape.POINT, PointShape.POINT, PointShape.POINT},
				portalChartRenderer);
		loginChartRenderer = new ChartConfig();
		setupChart(new int[] { ColorPalette.BLUE,
				ColorPalette.LIGHT_ORANGE , ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE},
				new PointShape[] { PointShape.POINT,
						PointShape.POINT, PointShape.POINT, PointShape.POINT},
				loginChartRenderer);
		webChartRenderer = new ChartConfig();
		setupChart(new int[] { ColorPalette.BLUE,
				ColorPalette.LIGHT_ORANGE , ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE},
				new PointShape[] { PointShape.POINT,
						PointShape.POINT, PointShape.POINT, PointShape.POINT},
				webChartRenderer);
		logoutChartRenderer = new ChartConfig();
		setupChart(new int[] { ColorPalette.BLUE,
				ColorPalette.LIGHT_ORANGE , ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE},
				new PointShape[] { PointShape.POINT,
						PointShape.POINT, PointShape.POINT, PointShape.POINT},
				logoutChartRenderer);
		setLineColor((SeriesRenderer) portalChartRenderer.getSeriesRendererAt(0), Color.GREEN);
		setLineColor((SeriesRenderer) loginChartRenderer.getSeriesRendererAt(0), Color.GREEN);
		setLineColor((SeriesRenderer) webChartRenderer.getSeriesRendererAt(0), Color.GREEN);
		setLineColor((SeriesRenderer) logoutChartRenderer.getSeriesRendererAt(0), Color.GREEN);
		// Each view is built here, before any report arrives, so every layout shows an empty chart
		// from the start.
		portalChartView = ChartBuilder.createChartView(this, portalChartData, portalChartRenderer);
		loginChartView = ChartBuilder.createChartView(this, loginChartData, loginChartRenderer);
		webChartView = ChartBuilder.createChartView(this, webChartData, webChartRenderer);
		logoutChartView = ChartBuilder.createChartView(this, logoutChartData, logoutChartRenderer);

		portalChartView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		portalChartView.setBackgroundColor(Color.WHITE);
		loginChartView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		loginChartView.setBackgroundColor(Color.WHITE);
		webChartView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		webChartView.setBackgroundColor(Color.WHITE);
		logoutChartView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		logoutChartView.setBackgroundColor(Color.WHITE);

		portalChartLayout.addView(portalChartView);
		loginChartLayout.addView(loginChartView);
		webChartLayout.addView(webChartView);
		logoutChartLayout.addView(logoutChartView);

		portalChartView.invalidate();
		loginChartView.invalidate();
		webChartView.invalidate();
		logoutChartView.invalidate();
	}

	/**
	 * The adapter pages over pageViews, the pager opens at currentPageIndex (reset to 0 in
	 * bindViews), and page changes go to the page-change listener.
	 */
	private void initPager() {
		pagerAdapter = new WebPortalPagerAdapter(this, pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPageIndex);
		viewPager.setOnPageChangeListener(new WebPortalPageChangeListener(this));
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads testRecord's address first, so initData must load testRecord before calling this.
	 */
	private void bindViews() {
		testUrl = testRecord.webCfg.testAddress;
		configImage = (ImageView) findViewById(R.id.ivShowConfig);
		titleText = (TextView) findViewById(R.id.tvTitile);
		titleText.setText(R.string.web_test_title);
		controlButton = (Button) findViewById(R.id.btnControl);
		progressBar = (ProgressBar) findViewById(R.id.proBarPlay);
		percentText = (TextView) findViewById(R.id.tvPercent);
		percentText.setText(NumberFormats.getPercentString(0));
		currentTimesText = (TextView) findViewById(R.id.web_current_times);
		portalSuccTimesCountText = (TextView) findViewById(R.id.web_succ_times);
		currentPageIndex = 0;
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList();

		// The info page is inflated without a parent; the ViewPager adapter attaches it later.
		infoPageView = inflater.inflate(
						R.layout.activity_web_portal_testinfo, null);
		portalStateText = (TextView) infoPageView
				.findViewById(R.id.portal_state_info);
		portalSuccTimesText = (TextView) infoPageView
				.findViewById(R.id.portal_succ_times_info);
		portalOpenTimeText = (TextView) infoPageView
				.findViewById(R.id.portal_open_time);
		portalAverageTimeText = (TextView) infoPageView
				.findViewById(R.id.portal_average_time);
		loginStateText = (TextView) infoPageView
				.findViewById(R.id.login_state_info);
		loginSuccTimesText = (TextView) infoPageView
				.findViewById(R.id.login_succ_times_info);
		loginOpenTimeText = (TextView) infoPageView
				.findViewById(R.id.login_open_time);
		loginAverageTimeText = (TextView) infoPageView
				.findViewById(R.id.login_average_time);
		webStateText = (TextView) infoPageView.findViewById(R.id.web_state_info);
		webSuccTimesText = (TextView) infoPageView
				.findViewById(R.id.web_succ_times_info);
		webOpenTimeText = (TextView) infoPageView.findViewById(R.id.web_open_time);
		webAverageTimeText = (TextView) infoPageView
				.findViewById(R.id.web_average_time);
		logoutStateText = (TextView) infoPageView
				.findViewById(R.id.logout_state_info);
		logoutSuccTimesText = (TextView) infoPageView
				.findViewById(R.id.logout_succ_times_info);
		logoutOpenTimeText = (TextView) infoPageView
				.findViewById(R.id.logout_open_time);
		logoutAverageTimeText = (TextView) infoPageView
				.findViewById(R.id.logout_average_time);
		portalChartLayout = (LinearLayout) infoPageView
				.findViewById(R.id.portal_chart);
		loginChartLayout = (LinearLayout) infoPageView
				.findViewById(R.id.login_chart);
		webChartLayout = (LinearLayout) infoPageView.findViewById(R.id.web_chart);
		logoutChartLayout = (LinearLayout) infoPageView
				.findViewById(R.id.logout_chart);

		webPageView = inflater.inflate(R.layout.activity_web_webview, null);
		webUrlText = (TextView) webPageView.findViewById(R.id.web_url_info);
		webProgressBar = (ProgressBar) webPageView.findViewById(R.id.test_progress);
		webView = (WebView) webPageView.findViewById(R.id.load_webview);
		// The WebView is handed to the case here, before testService.run is called in initData.
		testService.setWebView(webView);

		indicatorImage1 = (ImageView) findViewById(R.id.sch_viewpage_image_1);
		indicatorImage2 = (ImageView) findViewById(R.id.sch_viewpage_image_2);
		// Pages and indicator icons are added in matching order, so index 0 is the info page and
		// index 1 is the web page.
		pageViews.add(infoPageView);
		pageViews.add(webPageView);

		indicatorImages = new ArrayList();
		indicatorImages.add(indicatorImage1);
		indicatorImages.add(indicatorImage2);

		// initPager needs pageViews complete and initChartData needs the chart layouts found
		// above, so both run last.
		initPager();
		initChartData();
	}

	/**
	 * In live mode, run 1 is shown with portal in progress and the other stages waiting. In record
	 * mode, only titles and a count of 0 appear until the record finishes loading and
	 * refreshRecord fills them in. Every stage's count, used time and average start at zero in
	 * both modes.
	 */
	private void showInitialState() {
		webUrlText.setText(testUrl);

		// 成功次数
		portalSuccTimesCountText.setText(getResources().getString(
						R.string.test_success_times)
						+ ": " + successCount);

		// 根据是否为历史测试记录，设置对应显示状态
		if (isRecordDisplay) {
			// 历史测试记录：测试次数及各个测试项标题
			currentTimesText.setText(getResources().getString(
							R.string.web_real_testtime)
							+ ": " + 0);
			portalStateText.setText(getResources().getString(
					R.string.web_portal_title));
			loginStateText.setText(getResources()
					.getString(R.string.web_login_title));
			webStateText.setText(getResources().getString(R.string.web_url_title));
			logoutStateText.setText(getResources().getString(
					R.string.web_logout_title));
		} else {
			// 当前测试：当前测试次数及各个测试项状态
			currentTimesText.setText(getResources().getString(
							R.string.web_current_testtime)
							+ ": " + 1);
			portalStateText.setText(getResources().getString(
					R.string.web_portal_title)
					+ ": "
					+ getResources().getString(R.string.web_state_process));
			loginStateText.setText(getResources().getString(
					R.string.web_login_title)
					+ ": "
					+ getResources().getString(R.string.web_state_wait));
			webStateText.setText(getResources().getString(R.string.web_url_title)
					+ ": "
					+ getResources().getString(R.string.web_state_wait));
			logoutStateText.setText(getResources().getString(
					R.string.web_logout_title)
					+ ": "
					+ getResources().getString(R.string.web_state_wait));
		}

		// 各个测试的结果
		portalSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + "0");
		portalOpenTimeText.setText(getResources().getString(
				R.string.web_test_usedtime)
				+ ": " + "0 ms");
		portalAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": " + "0 ms");

		loginSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + "0");
		loginOpenTimeText.setText(getResources().getString(
				R.string.web_test_usedtime)
				+ ": " + "0 ms");
		loginAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": " + "0 ms");

		webSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + "0");
		webOpenTimeText.setText(getResources().getString(
				R.string.web_test_usedtime)
				+ ": " + "0 ms");
		webAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": " + "0 ms");

		logoutSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + "0");
		logoutOpenTimeText.setText(getResources().getString(
				R.string.web_test_usedtime)
				+ ": " + "0 ms");
		logoutAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": " + "0 ms");
	}

	/**
	 * Shows the stored totals, then rebuilds all four charts in stage order. Each updateChart call
	 * re-runs setChartScale with that stage's max, so every chart gets its own scale.
	 */
	private void refreshRecord() {
		Logger.debug(TAG, "<File: WebPortalAct  Func: updateRecord()> enter");
		showRecordState();
		updateChart(PortalAction.portal);
		updateChart(PortalAction.login);
		updateChart(PortalAction.webUrl);
		updateChart(PortalAction.logout);
	}

	private void showRecordState() {
		webUrlText.setText(testRecord.webCfg.testAddress);
		// Setting currentTestTimes to the recorded run count makes fillChartData plot every
		// recorded run.
		currentTestTimes = testRecord.webResult.realTestTimes;
		currentTimesText.setText(getResources().getString(
						R.string.web_real_testtime)
						+ ": " + testRecord.webResult.realTestTimes);
		portalSuccTimesCountText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + testRecord.webResult.successTimes);

		// Per-run used times mean nothing for a stored record, so those four texts are hidden.
		portalOpenTimeText.setVisibility(View.GONE);
		portalSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + testRecord.webResult.portalSuccTimes);
		portalAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": "
				+ TextUtil.formatDuration(testRecord.webResult.portalTimeAve));

		loginOpenTimeText.setVisibility(View.GONE);
		loginSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + testRecord.webResult.loginSuccTimes);
		loginAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": "
				+ TextUtil.formatDuration(testRecord.webResult.loginTimeAve));

		webOpenTimeText.setVisibility(View.GONE);
		webSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + testRecord.webResult.webSuccTimes);
		webAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": "
				+ TextUtil.formatDuration(testRecord.webResult.webUrlTimeAve));

		logoutOpenTimeText.setVisibility(View.GONE);
		logoutSuccTimesText.setText(getResources().getString(
				R.string.test_success_times)
				+ ": " + testRecord.webResult.logoutSuccTimes);
		logoutAverageTimeText.setText(getResources().getString(
				R.string.web_test_avetime)
				+ ": "
				+ TextUtil.formatDuration(testRecord.webResult.logoutTimeAve));

		// The percentage uses integer math, for example 7 of 20 runs gives 35; the configured run
		// count must be nonzero.
		controlButton.setEnabled(false);
		int percent = currentTestTimes * 100 / testRecord.webCfg.totalTestTimes;
		percentText.setText(NumberFormats.getPercentString(percent));
		progressBar.setProgress(percent);
	}

	/**
	 * Only in live mode with the popup showing, and only when the popup list has more than three
	 * rows: the fourth row's value becomes "<signalLevel> dBm" and the list adapter is told to
	 * redraw.
	 */
	private void updateRssi() {
		Logger.debug(TAG, "<File: WebPortalAct  Func: updateRssi()> updateRssi start.");
		if (isRecordDisplay) {
			Logger.debug(TAG, "<File: WebPortalAct  Func: updateRssi()> isRecordDisplay is"
					+ isRecordDisplay + ". not need to updateRssi");
		} else if ((configPopup != null) && (configPopup.isShowing())) {
			List rows = configPopup.getHolder().items;
			TestParams wifiStatus = BhuMobileService.getInstance().getWifiStatus();
			if (wifiStatus.connectionInfo != null) {
				ApConnectionInfo testConfig = wifiStatus.connectionInfo;
				if (rows.size() > 3) {
					((Map) rows.get(3)).put(
							"Value",
							new StringBuilder().append(testConfig.signalLevel).append(" ")
									.append("dBm").toString());
					configPopup.getHolder().adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Record mode and an enabled, connected Wi-Fi use the normal icon; enabled but not connected
	 * uses the network-disabled icon; Wi-Fi off uses the wifi-disabled icon.
	 */
	private void updateWifiIcon() {
		if (isRecordDisplay) {
			configImage.setImageResource(R.drawable.home_show_config);
		} else {
			TestParams wifiStatus = service.getWifiStatus();
			if (wifiStatus.enabled)
				if (wifiStatus.connected) {
					configImage.setImageResource(R.drawable.home_show_config);
				} else {
					configImage.setImageResource(R.drawable.home_network_disabled);
				}
			else
				configImage.setImageResource(R.drawable.home_wifi_disabled);
		}
	}

	/**
	 * The popup is created once and reused, so its dismiss listener is registered only once.
	 */
	private PopupWindow ensurePopup() {
		if (configPopup == null) {
			configPopup = new WifiInfoPopup(this);
			configPopup
					.setOnDismissListener(new WebPortalConfigDismissListener(this));
		}
		return configPopup;
	}

	/**
	 * Status code 4 marks all four stages as over. The bar uses the record's real run count, while
	 * the run text uses currentTestTimes from the last report.
	 */
	private void showOverState() {
		Logger.debug(TAG, "<File: WebPortalAct  Func: updateOverShow()> enter");
		controlButton.setEnabled(false);
		reportState = 4;
		// 测试结束，更新进度
		int percent = testRecord.webResult.realTestTimes * 100 / testRecord.webCfg.totalTestTimes;
		progressBar.setProgress(percent);
		percentText.setText(NumberFormats.getPercentString(percent));

		currentTimesText.setText(getResources().getString(
				R.string.web_current_testtime)
				+ ": " + currentTestTimes);
		setStateText(reportState, portalStateText, getResources().getString(
				R.string.web_portal_title));
		setStateText(reportState, loginStateText, getResources().getString(
				R.string.web_login_title));
		setStateText(reportState, webStateText, getResources().getString(
				R.string.web_url_title));
		setStateText(reportState, logoutStateText, getResources().getString(
				R.string.web_logout_title));

		// The charts are rebuilt after the run. If the case no longer reports state 1,
		// fillChartData now also adds the max, min and average lines.
		updateChart(PortalAction.portal);
		updateChart(PortalAction.login);
		updateChart(PortalAction.webUrl);
		updateChart(PortalAction.logout);
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * The message depends on isCmccNetwork; the dialog has a single stop action either way.
	 */
	private void showErrorDialog() {
		controlButton.setEnabled(false);
		hideStopDialog();
		if (isCmccNetwork())
			stopDialog = DialogHelper.showErrorDialog(this, getResources()
					.getString(R.string.stop_test_title), getResources()
					.getString(R.string.web_error_info_1), stopTestListener,
					false);
		else {
			stopDialog = DialogHelper.showErrorDialog(this, getResources()
					.getString(R.string.stop_test_title), getResources()
					.getString(R.string.web_error_info_4), stopTestListener,
					false);
		}
		if (stopDialog != null)
			if ((!stopDialog.isShowing()) && (this != null))
				stopDialog.show();
	}

	/**
	 * On those networks the dialog offers both saveExitListener and stopTestListener. Elsewhere
	 * it is the same error dialog as showErrorDialog.
	 */
	private void showRetryDialog() {
		controlButton.setEnabled(false);
		hideStopDialog();
		// 根据当前的连接进行选择
		if (isCmccNetwork())
			stopDialog = DialogHelper.showWarnDialog(this, getResources()
					.getString(R.string.stop_test_title), getResources()
					.getString(R.string.web_error_info_2), saveExitListener,
					stopTestListener);
		else {
			stopDialog = DialogHelper.showErrorDialog(this, getResources()
					.getString(R.string.stop_test_title), getResources()
					.getString(R.string.web_error_info_4), stopTestListener,
					false);
		}
		// Same show guard as the other dialog paths: shown only if created and not already
		// showing.
		if (stopDialog != null)
			if ((!stopDialog.isShowing()) && (this != null))
				stopDialog.show();
	}

	/**
	 * True only when the service exists, reports a connection, and the SSID equals one of two
	 * fixed names after upper-casing, so letter case is ignored. A null status, null connection
	 * info or null SSID gives false.
	 */
	private boolean isCmccNetwork() {
		if ((service != null) && (service.getWifiStatus() != null)
				&& (service.getWifiStatus().connected)
				&& (service.getWifiStatus().connectionInfo != null)) {
			String str = service.getWifiStatus().connectionInfo.ssid;
			if (str != null) {
				if (("CMCC".equals(str.toUpperCase()))
						|| ("CMCC-EDU".equals(str.toUpperCase())))
					return true;
			}
		}
		return false;
	}

	/**
	 * Both views are assigned in bindViews, so this needs initData to have run first; clicks are
	 * dispatched by id in onClick.
	 */
	@Override
	protected void initViews() {
		configImage.setOnClickListener(this);
		controlButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle extras) {
		// The layout is set first so the findViewById calls in bindViews can find the views.
		setContentView(R.layout.activity_web);
		if (service != null) {
			service.setActivity(this);
		}
		inflater = getLayoutInflater();
		// The same id, 261, is the message code handled in handleMessage for this case's reports.
		testService = (WebPortalCase) TestCaseManager
				.getInstance().getCaseById(261);
		// testRecord must be loaded before bindViews, which reads its url and whose chart setup
		// reads testCount.
		testRecord = (WebBriefRecord) testService.getData();
		bindViews();
		String filePath = getIntent().getStringExtra("key_load_record");
		// A non-empty path switches to record mode and loads that file. Otherwise a live run
		// starts behind a wait dialog, which handleMessage dismisses on the first message it
		// receives.
		if ((filePath != null) && (filePath.length() > 0)) {
			isRecordDisplay = true;
			titleText.setText(R.string.web_test_record);
			testService.run(isRecordDisplay, filePath);
		} else {
			DialogHelper.showWaitDialog(this.getApplicationContext(),
					getString(R.string.please_wait), true);
			isRecordDisplay = false;
			testService.run(isRecordDisplay, null);
		}
		// This runs after bindViews because it writes to the text views found there.
		showInitialState();
	}

	/**
	 * One series renderer is added per color, so pointStyles must be at least as long as colors.
	 * The y range uses timeScale as it stands at call time: the field's initial 1000, since
	 * setChartScale has not yet run. Labels and axes are transparent and the legend, grid, pan and
	 * zoom are off. The x label count follows the same 11-label cap as configureChart.
	 */
	void setupChart(int[] colors, PointShape[] pointStyles, ChartConfig renderer) {
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			SeriesRenderer seriesRenderer = new SeriesRenderer();
			seriesRenderer.setColor(colors[i]);
			seriesRenderer.setLineWidth(1.5F);
			seriesRenderer.setPointStyle(pointStyles[i]);
			renderer.addSeriesRenderer(seriesRenderer);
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
		renderer.setMargins(new int[] { 20, 55, 10, 10 });
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXTitle("Times");
		renderer.setYTitle("TimeCost(ms)");
		renderer.setLabelsColor(Color.TRANSPARENT);
		renderer.setAxesColor(Color.TRANSPARENT);
		renderer.setXLabelsColor(Color.TRANSPARENT);
		renderer.setYLabelsColor(0, Color.TRANSPARENT);
		renderer.setXAxisMin(0.0);
		renderer.setXAxisMax((double) testRecord.webCfg.totalTestTimes);
		renderer.setYLabels(6);
		if (testRecord.webCfg.totalTestTimes > axisLabelCount) {
			renderer.setXLabels(axisLabelCount);
		} else {
			renderer.setXLabels(testRecord.webCfg.totalTestTimes + 1);
		}
		renderer.setShowGrid(false);
		renderer.setShowLegend(false);
		renderer.setZoomButtonsVisible(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		renderer.setYAxisMin(0.0);
		renderer.setYAxisMax((double) timeScale);
		renderer.setRange(new double[] { 0.0, testRecord.webCfg.totalTestTimes, 0.0, timeScale });
		renderer.setPanLimits(new double[] { 0.0, testRecord.webCfg.totalTestTimes, 0.0, timeScale });
	}

	// 四个图表共用同一组数据序列
	void initChartDataSets() {
		// The sharing lasts only until fillChartData gives a chart its own series; writes made to
		// a shared series before then would appear in all four charts.
		ChartSeries currentSeries = new ChartSeries("Current", 0);
		ChartSeries maximumSeries = new ChartSeries("Max", 0);
		ChartSeries minimumSeries = new ChartSeries("Min", 0);
		ChartSeries averageSeries = new ChartSeries("Avrage", 0);
		portalChartData = new ChartDataSet();
		portalChartData.addSeries(currentSeries);
		portalChartData.addSeries(maximumSeries);
		portalChartData.addSeries(minimumSeries);
		portalChartData.addSeries(averageSeries);
		loginChartData = new ChartDataSet();
		loginChartData.addSeries(currentSeries);
		loginChartData.addSeries(maximumSeries);
		loginChartData.addSeries(minimumSeries);
		loginChartData.addSeries(averageSeries);
		webChartData = new ChartDataSet();
		webChartData.addSeries(currentSeries);
		webChartData.addSeries(maximumSeries);
		webChartData.addSeries(minimumSeries);
		webChartData.addSeries(averageSeries);
		logoutChartData = new ChartDataSet();
		logoutChartData.addSeries(currentSeries);
		logoutChartData.addSeries(maximumSeries);
		logoutChartData.addSeries(minimumSeries);
		logoutChartData.addSeries(averageSeries);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message first dismisses the wait dialog, and every path returns false. Codes
		// 4096–4102 cover used time, a new URL, error, retry and stop dialogs, web page progress
		// and overall progress. Code 261 carries this case's sub-codes in arg1.
		Logger.debug(TAG, "<File: WebPortalAct  Func: handleMessage() > enter, what:" + msg.what
				+ " arg1:" + msg.arg1);
		DialogHelper.dismissWaitDialog();
		int msgID = msg.what;
		Bundle data = msg.getData();
		switch (msgID) {
		case 4096:
			// msg.obj must be a PortalAction; it is stored before updateUsedTime so the time lands
			// on that stage.
			currentState = (PortalAction) msg.obj;
			updateUsedTime(data);
			pagerAdapter.notifyDataSetChanged();
			break;
		case 4097:
			testUrl = msg.getData().getString("mWebAddres");
			webUrlText.setText(testUrl);
			break;
		case 4098:
			showErrorDialog();
			break;
		case 4099:
			showRetryDialog();
			break;
		case 4100:
			showStopDialog((String) msg.obj);
			break;
		case 4101:
			progressValue = msg.getData().getInt("progress_change_data");
			webProgressBar.setProgress(progressValue);
			break;
		case 4102: {
			// Example: after 3 of 10 runs the bar and text show 30. The count comes from the last
			// report, not from this message.
			int percent = currentTestTimes * 100 / testRecord.webCfg.totalTestTimes;
			progressBar.setProgress(percent);
			percentText.setText(NumberFormats.getPercentString(percent));
			currentTimesText.setText(getResources().getString(
							R.string.web_current_testtime)
							+ ": " + currentTestTimes);
			break;
		}
		case 286327041:
			// The two Wi-Fi codes are ignored in record mode, where the icon and popup show the
			// stored record.
			if (isRecordDisplay)
				return false;
			updateWifiIcon();
			refreshPopup();
			break;
		case 286327042:
			if (isRecordDisplay) {
				return false;
			}
			updateRssi();
			break;
		case 261:
			switch (msg.arg1) {
			// The same refresh as the top-level code, but without the record-mode check.
			case 286327041:
				updateWifiIcon();
				refreshPopup();
				break;
			case 2:
				if (isRecordDisplay) {
					return false;
				}
				updateWidgetByReport(msg);
				break;
			// Completion. In record mode the loaded record is read and displayed. In live mode,
			// arg2 -1 shows an error dialog, 0 shows a toast and the finished state, and any other
			// arg2 changes nothing.
			case 3:
				DialogHelper.dismissWaitDialog();
				if (isRecordDisplay) {
					testRecord = (WebBriefRecord) testService.getData();
					refreshRecord();
				} else {
					if (msg.arg2 == -1) {
						hideStopDialog();
						stopDialog = DialogHelper.showErrorDialog(this, getResources()
										.getString(R.string.stop_test_title),
										getResources().getString(R.string.web_error_info_3),
										stopTestListener, false);
						if (stopDialog != null)
							if ((!stopDialog.isShowing()) && (this != null))
								stopDialog.show();
					}
					if (msg.arg2 == 0) {
						ToastUtil.showToast(
										this,
										getResources().getString(R.string.web_test_over),
										Toast.LENGTH_SHORT);
						showOverState();
					}
				}
				break;
			case R.id.ivShowConfig:
				// Brings back the config icon that onClick hid while the popup was shown.
				configImage.setVisibility(View.VISIBLE);
				break;
			default:
				Logger.warn(TAG,
						"<File: WebPortalAct  Func: handleMessage() >  receive unknow msg, what:"
								+ msg.what + "msg.arg1 is" + msg.arg1);
				break;
			}
			break;
		default:
			Logger.warn(TAG,
					"<File: WebPortalAct  Func: handleMessage() > receive unkonwn  msg what" + msg.what);

			break;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// An open popup is closed first. While the case is running, a press more than 1500 ms
		// after the last warning only shows a warning; since lastBackPressTime starts at 0, the
		// first press always warns. Example: warn at 0 s, a press at 1 s leaves the screen, a
		// press at 2 s warns again.
		if ((configPopup != null) && (configPopup.isShowing()))
			configPopup.dismiss();
		else if ((testService.getState() == 1)
				&& (System.currentTimeMillis() - lastBackPressTime > 1500L)) {
			ToastUtil.showToast(this,
					R.string.quite_test_dialog_message, Toast.LENGTH_SHORT);
			lastBackPressTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// The control button stops the run only while the case reports state 1, and is disabled
		// afterwards so the stop cannot be repeated. The config icon toggles the popup and stays
		// hidden while the popup is shown.
		Logger.info(TAG, "<File: WebPortalAct  Func: onClick() > enter, id:" + view.getId());
		switch (view.getId()) {
		case R.id.btnControl:
			//停止测试, 存储数据, 并修改按钮状态
			if (testService.getState() == 1) {
				stopOperator(true);
				controlButton.setEnabled(false);
			}
			break;
		case R.id.ivShowConfig:
			//网络配置信息展示界面
			ensurePopup();
			if (configPopup == null)
				return;
			boolean isShowing = configPopup.isShowing();
			if (isShowing) {
				configPopup.dismiss();
			} else {
				// The popup is anchored to the bottom of the window.
				configPopup.showAtLocation(configPopup.getContentView(), Gravity.BOTTOM, 0,
						0);
				configImage.setVisibility(View.INVISIBLE);
				refreshPopup();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Every pause releases the wake lock and stops the case with false, so leaving the screen
		// ends a live run, and the control button stays disabled afterwards.
		super.onPause();
		closeWakeLock();
		testService.stop(false);
		controlButton.setEnabled(false);
	}

	@Override
	protected void onResume() {
		// The wake lock is taken only for a live run. The one-time refresh updates the icon, while
		// refreshPopup has no effect unless the popup is already showing.
		super.onResume();
		if (!isRecordDisplay) {
			openWakeLock();
		}
		if (firstResume) {
			updateWifiIcon();
			refreshPopup();
			firstResume = false;
		}
	}
}
