/*
 * Runs one FTP speed test, or replays a saved one, and shows the result as summary text, a
 * progress bar and a line chart. initData gets the FTP case from TestCaseManager and starts it,
 * either live or loading the record id passed in the intent. Progress and completion then arrive
 * through handleMessage, which reads the FTP brief record from the controller and refreshes the
 * summary and the chart. A popup built on demand lists Wi-Fi and test settings, and live service
 * messages update its icon, rows and signal value. The record field, the unit divisor and the axis
 * limits are shared state that updateChart and fillSeriesData keep consistent.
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
import com.telritra.btfimobilelite.entity.ftp.FtpBriefRecord;
import com.telritra.btfimobilelite.entity.ftp.FtpReport;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.WifiInfoPopup;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.ColorPalette;
import com.telritra.btfimobilelite.webportal.FtpCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;
import lib.chart.ChartBuilder;
import lib.chart.ChartCanvas;
import lib.chart.model.ChartDataSet;
import lib.chart.model.ChartSeries;
import lib.chart.renderer.ChartConfig;
import lib.chart.renderer.SeriesRenderer;
import lib.chart.types.PointShape;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FtpAct extends BaseActivity {

    private static final String TAG = "FtpAct";

    // SECTION 1 : UI
    // VARS for UI
    private ImageView configIcon;
    /**
     * Lets onResume refresh the config icon and popup only on the first resume after creation.
     */
    private boolean firstResume = true;
    /**
     * Created on first use by ensureConfigPopup; stays null until the config icon is clicked.
     */
    private WifiInfoPopup configPopup;
    /**
     * True when replaying a stored record; it turns off the wake lock, the live Wi-Fi messages and
     * live connection data.
     */
    private boolean isRecordMode = false;
    /**
     * Upper bound of the chart's Y axis, in the current speed unit; updateChart sets it to the
     * rounded-up maximum speed.
     */
    private int panLimit = 50;
    /**
     * Lower bound of the X axis; updateChart sets it to 0 for a single sample and 1 otherwise.
     */
    private int chartXMin = 0;
    /**
     * Upper bound of the X axis, set to the sample count by updateChart; applyRendererConfig may
     * lower it to 10 after using it as the axis max.
     */
    private int chartXMax = 2;
    /**
     * X label count used only when the renderer is first built.
     */
    private int xLabelCount = 2;
    /**
     * Divides raw byte rates into the unit chosen by formatSpeed before they are plotted; it stays
     * 1 until a speed above 1024 is seen.
     */
    private int speedUnitDivisor = 1;
    /**
     * Unit suffix for the Y axis title; formatSpeed sets it again on every call.
     */
    private String speedUnitLabel = "(B/S)";
    private TextView titleView = null;
    private TextView percentView = null;
    private TextView maxSpeedView = null;
    private TextView minSpeedView = null;

    private TextView avgSpeedView = null;
    private TextView totalLengthTagView = null;
    private TextView totalLengthView = null;
    private TextView transferLengthTagView = null;
    private TextView transferLengthView = null;
    private Button controlButton = null;
    private ProgressBar progressBar = null;
    ChartDataSet chartDataset = null;

    ChartConfig chartRenderer = null;

    ChartCanvas chartView = null;

    LayoutInflater layoutInflater = null;
    // END VARS for UI

    // VARS for TestCases
    FtpCase testController = null;
    FtpBriefRecord testRecord = null;
    LinearLayout chartContainer = null;
    /**
     * Time of the last back press that showed the quit toast, used for the 1500 ms double-press
     * exit.
     */
    private long lastBackPressTime = 0;

    // END VARS for TestCases

    @Override
    protected void initViews() {
        // Both views send clicks to onClick, which tells them apart by view id.
        configIcon.setOnClickListener(this);
        controlButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The layout has to be set before bindViews looks up views by id.
        setContentView(R.layout.activity_ftp);

        // The service is pointed at this activity so its messages reach handleMessage here.
        if (service != null) {
            service.setActivity(this);// 重新设置新的Service
        }

        // The wait dialog stays up until handleMessage gets the first message for this test case.
        DialogHelper.showWaitDialog(this,
                getString(R.string.please_wait), true);
        layoutInflater = getLayoutInflater();
        testController = (FtpCase) TestCaseManager.getInstance()
                .getCaseById(258);

        // Views are bound before the test runs because record mode sets the title text right away.
        bindViews();
        String strRecordId = getIntent().getStringExtra(
                "key_load_record");
        // Any non-empty record id from the intent switches to replay mode; a missing or empty
        // extra starts a live test.
        if (strRecordId != null && strRecordId.length() > 0) {
            isRecordMode = true;
            titleView.setText(R.string.ftp_test_record);
            testController.run(isRecordMode, strRecordId);
        } else {
            isRecordMode = false;
            // In live mode the record is read before the run so the popup can show the configured
            // FTP settings.
            testRecord = (FtpBriefRecord) testController.getData();
            testController.run(isRecordMode, null);
        }
        // The chart starts empty, with the Y axis from 0 to panLimit, and is rebuilt on each
        // update.
        setupChart();
    }

    /**
     * The cap of 10 is applied after the X axis max is set, so the axis still spans all samples
     * and only the label count is limited. updateChart recomputes chartXMax before each call.
     */
    void applyRendererConfig() {
        chartRenderer.setYAxisMin(0.0);
        chartRenderer.setYAxisMax((double) panLimit);
        chartRenderer.setXAxisMin((double) chartXMin);
        chartRenderer.setXAxisMax((double) chartXMax);
        if (chartXMax >= 10) {
            chartXMax = 10;
        }
        chartRenderer.setXLabels(chartXMax);
        // The title uses the unit that the latest formatSpeed call chose, so it matches the scaled
        // series values.
        chartRenderer.setYTitle(getString(R.string.ftp_speed) + " " + speedUnitLabel);
        chartRenderer.setZoomEnabled(false, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The switch on what picks the source of the message, and arg1 picks the kind of FTP
        // event.
        int msgType = msg.arg1;
        int what = msg.what;
        Logger.debug(TAG,
                "<File: FtpAct  Func:  handleMessage() > enter, what:" + what
                        + " arg1:" + msg.arg1);

        // In live mode two service codes refresh the config icon, the popup rows or the signal
        // value, and return early without touching the wait dialog.
        if (!isRecordMode) {
            switch (what) {
                case 286327041:
                    updateConfigIcon();
                    updateConfigInfo();
                    return false;
                case 286327042:
                    updateRssi();
                    return false;
                default:
                    break;
            }
        }

        // Only messages whose what matches the id used to fetch the FTP case reach the test logic;
        // anything else is just logged.
        if (what != 258) {
            Logger.warn(
                    TAG,
                    "<File: FtpAct  Func:  handleMessage() > receive unknow msg, what:"
                            + what);
        } else {
            DialogHelper.dismissWaitDialog();
            switch (msgType) {
                // Type 2 with arg2 0 is a progress update; the summary and chart are redrawn from
                // the record the controller shares.
                case 2:
                    if (msg.arg2 == 0) {
                        updateSummary();
                        updateChart();
                    }
                    break;
                // Type 3 ends the run; the control button stays enabled only while the controller
                // still reports state 1.
                case 3:
                    DialogHelper.dismissWaitDialog();
                    if (testController.getState() != 1) {
                        controlButton.setEnabled(false);
                    }
                    // In replay mode arg2 -1 only shows the record error toast, and nothing is
                    // redrawn.
                    if (isRecordMode && msg.arg2 == -1) {
                        ToastUtil.showToast(
                                this,
                                getString(R.string.ftp_test_error_record),
                                Toast.LENGTH_LONG);
                    } else {
                        // Codes 10000 and 10002 show their toast, stop the test without the user
                        // flag and skip the redraw.
                        if (msg.arg2 == 10000) {
                            ToastUtil.showToast(this,
                                    getString(R.string.ftp_file_not_found),
                                    Toast.LENGTH_LONG);
                            testController.stop(false);
                            break;
                        } else if (msg.arg2 == 10002) {
                            ToastUtil.showToast(this,
                                    getString(R.string.ftp_socket_timeout),
                                    Toast.LENGTH_LONG);
                            testController.stop(false);
                            break;
                        } else if (msg.arg2 == 10003) {
                            ToastUtil.showToast(this,
                                    getString(R.string.ftp_stop_over),
                                    Toast.LENGTH_LONG);
                            break;
                        } else if (msg.arg2 == 10001) {
                            ToastUtil.showToast(this,
                                    getString(R.string.ftp_stop_out_disk_space),
                                    Toast.LENGTH_LONG);
                        } else if (msg.arg2 == -1) {
                            ToastUtil.showToast(this, getString(R.string.ftp_test_error), Toast.LENGTH_LONG);
                            break;
                        }
                        // The record is read again so the final summary and the Max, Min and
                        // Avrage lines use the finished result.
                        testRecord = (FtpBriefRecord) testController.getData();
                        updateSummary();
                        updateChart();
                    }
                    break;
                // A type matching the config icon id makes the icon visible again.
                case R.id.ivShowConfig:
                    configIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    Logger.warn(
                            TAG,
                            "<File: FtpAct  Func:  handleMessage() > receive unknow ftp msg,  arg1:"
                                    + msg.arg1);
                    break;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // An open popup takes the first back press, so the user is not taken out of the screen.
        if (configPopup != null && configPopup.isShowing()) {
            configPopup.dismiss();
        } else if (testController.getState() == 1) {
            // 如果TEST在RUNNING
            if (System.currentTimeMillis() - lastBackPressTime > 1500) {
                ToastUtil.showToast(this, R.string.quite_test_dialog_message,
                        Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.info(TAG, "<File: FtpAct  Func: onClick()> enter, id:"
                + v.getId());
        switch (v.getId()) {
            case R.id.ivShowConfig:
                // Tapping the icon toggles the popup; the icon is hidden while the popup is open
                // and its rows are refreshed as it appears.
                if (ensureConfigPopup() != null) {
                    if (!configPopup.isShowing()) {
                        configPopup.showAtLocation(configPopup.getContentView(),
                                Gravity.BOTTOM, 0, 0);
                        configIcon.setVisibility(View.INVISIBLE);
                        updateConfigInfo();
                    } else {
                        configPopup.dismiss();
                    }
                }
                break;
            case R.id.btnControl:
                // Stop is sent only for a running test, and the button is disabled at once so
                // repeated taps cannot send it again.
                if (testController.getState() == 1) {
                    testController.stop(true);
                    controlButton.setEnabled(false);
                }
                break;
            default:
                Logger.info(TAG,
                        "<File: FtpAct  Func: onClick()> enter,unknown view  id:"
                                + v.getId());
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The test is stopped whenever the activity leaves the foreground, and the wake lock is
        // released.
        testController.stop(false);
        closeWakeLock();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a live test keeps the screen awake; replaying a record needs no wake lock.
        if (!isRecordMode) {
            openWakeLock();
        }
        if (firstResume) {
            updateConfigIcon();
            updateConfigInfo();
            firstResume = false;
        }
    }

    /**
     * Each color gets a renderer with the point shape at the same index, so pointStyle must be at
     * least as long as color or the loop throws ArrayIndexOutOfBoundsException.
     */
    private void buildChartRenderer(int[] color, PointShape[] pointStyle) {

        chartRenderer = new ChartConfig();
        int length = color.length;
        for (int i = 0; i < length; i++) {
            SeriesRenderer r = new SeriesRenderer();
            r.setColor(color[i]);
            r.setLineWidth(1.5F);
            r.setPointStyle(pointStyle[i]);
            chartRenderer.addSeriesRenderer(r);
        }

        int numOfSeries = chartRenderer.getSeriesRendererCount();
        // A second pass fills the points of every renderer added above.
        for (int i = 0; i < numOfSeries; i++) {
            SeriesRenderer r = (SeriesRenderer) chartRenderer.getSeriesRendererAt(i);
            r.setFillPoints(true);
        }
        chartRenderer.setAxisTitleTextSize((float) getResources().getDimensionPixelSize(
                R.dimen.bhu_textsize_chart_label));
        chartRenderer.setChartTitleTextSize((float) getResources().getDimensionPixelSize(
                R.dimen.bhu_textsize_chart_label));
        chartRenderer.setLabelsTextSize((float) getResources().getDimensionPixelSize(
                R.dimen.bhu_textsize_chart_label));

        chartRenderer.setLegendTextSize((float) getResources().getDimensionPixelSize(
                R.dimen.bhu_textsize_chart_label));
        chartRenderer.setPointSize((float) 5.0);
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT);

        // A 50 dp margin is turned into pixels, for example 100 px at density 2.0, to leave room
        // for the Y labels.
        int padding = (int) (50.0F * getResources()
                .getDisplayMetrics().density);
        chartRenderer.setMargins(new int[]{20, padding, 20, 25});
        chartRenderer.setXTitle(getString(R.string.test_total_times));
        chartRenderer.setYTitle(getString(R.string.ftp_speed) + " " + speedUnitLabel);
        chartRenderer.setAxesColor(Color.BLACK);
        // The start-up X range of 1 to 2 holds until updateChart sets the range from the sample
        // count.
        chartRenderer.setXAxisMin(1.0);
        chartRenderer.setXAxisMax(2.0);
        chartRenderer.setLabelsColor(Color.BLACK);
        chartRenderer.setXLabelsColor(Color.BLACK);
        chartRenderer.setYLabelsColor(0, Color.BLACK);
        chartRenderer.setYLabels(6);
        chartRenderer.setXLabels(xLabelCount);
        chartRenderer.setShowGrid(false);
        chartRenderer.setShowLegend(true);
        chartRenderer.setZoomButtonsVisible(false);

        // Panning and zooming are turned off so the axes keep the limits computed in updateChart.
        chartRenderer.setPanEnabled(false, false);
        chartRenderer.setMarginsColor(Color.WHITE);
        chartRenderer.setYAxisMin(0.0);// minimum Y value
        chartRenderer.setYAxisMax((double) panLimit); // maximum Y value

        chartRenderer.setZoomEnabled(false, false);
    }

    /**
     * Replay mode reports Wi-Fi and the network as enabled whatever the device state is, because
     * the shown data comes from the record.
     */
    private void updateConfigInfo() {
        boolean wifiEnabled, networkEnabled;
        TestParams status = BhuMobileService.getInstance()
                .getWifiStatus();
        wifiEnabled = isRecordMode ? true : status.enabled;
        networkEnabled = !isRecordMode ? status.connected : true;
        // The rows are rebuilt only while the popup is showing; otherwise nothing is done.
        if (configPopup != null && configPopup.isShowing()) {
            List rowsOfInfoRecord = buildInfoList();
            configPopup.updateWifiState(wifiEnabled, networkEnabled, rowsOfInfoRecord);
        }
    }

    /**
     * Builds the popup rows as maps with Title and Value keys: the connection rows first, then
     * test type, file path, server address and test time.
     */
    private List buildInfoList() {
        TestParams status = BhuMobileService.getInstance()
                .getWifiStatus();
        List item_data = null;
        // The record is read again from the controller so the rows follow the latest test
        // settings.
        testRecord = (FtpBriefRecord) testController.getData();
        if (isRecordMode) {
            // Replay mode lists the access point info stored with the record; live mode lists the
            // current connection, and either can be missing, leaving an empty list.
            if (testRecord != null) {
                item_data = testRecord.apConnectionInfo.toDisplayList();
            }
        } else {
            if (status.connectionInfo != null)
                item_data = status.connectionInfo.toDisplayList();

        }
        if (item_data == null) {
            item_data = new ArrayList();
        }

        Map map = new HashMap();
        map.put("Title", getString(R.string.ftp_test_type) + ": ");
        // The transfer direction picks both the type label here and whether the download or upload
        // path is shown next.
        if (testRecord.ftpCfg.isFtpDownload) {
            map.put("Value", getString(R.string.ftp_down_type));
        } else {
            map.put("Value", getString(R.string.ftp_upload_type));
        }
        item_data.add(map);

        map = new HashMap();
        map.put("Title", getString(R.string.ftp_file_path) + ": ");
        if (testRecord.ftpCfg.isFtpDownload) {
            map.put("Value", testRecord.ftpCfg.downPath);
        } else {
            map.put("Value", testRecord.ftpCfg.uploadPath);
        }
        item_data.add(map);

        map = new HashMap();
        map.put("Title", getString(R.string.ping_param_ip) + ": ");
        map.put("Value", testRecord.ftpCfg.address);
        item_data.add(map);

        map = new HashMap();
        map.put("Title", getString(R.string.test_time));
        map.put("Value", DateUtil.format(testRecord.testTimeMillis));
        item_data.add(map);

        return item_data;
    }

    /**
     * Makes four empty series, the same number as the renderers built next, so the first chart can
     * be drawn before any data arrives.
     */
    private void initChartSeries() {
        chartDataset = new ChartDataSet();
        ChartSeries currentSeries = new ChartSeries("Current", 0);
        ChartSeries maxSeries = new ChartSeries("Max", 0);
        ChartSeries minSeries = new ChartSeries("Min", 0);
        ChartSeries avrageSeries = new ChartSeries("Avrage", 0);

        chartDataset.addSeries(currentSeries);

        chartDataset.addSeries(maxSeries);
        chartDataset.addSeries(minSeries);
        chartDataset.addSeries(avrageSeries);
    }

    private void setupChart() {
        initChartSeries();
        // remember that the series and renderers should have the same size
        buildChartRenderer(new int[]{ColorPalette.BLUE, ColorPalette.LIGHT_ORANGE,
                ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE}, new PointShape[]{
                PointShape.POINT, PointShape.POINT, PointShape.POINT,
                PointShape.POINT});
        // The initial chart is empty. updateChart replaces this view whenever new data arrives.
        chartView = ChartBuilder.createChartView(this, chartDataset, chartRenderer);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chartView.setLayoutParams(params);
        chartView.setBackgroundColor(Color.WHITE);
        chartContainer.addView(chartView);

        chartView.invalidate();
    }

    private void bindViews() {
        configIcon = (ImageView) findViewById(R.id.ivShowConfig);
        titleView = (TextView) findViewById(R.id.tvTitile);
        titleView.setText(R.string.ftp_test_title);

        controlButton = (Button) findViewById(R.id.btnControl);
        progressBar = (ProgressBar) findViewById(R.id.proBarPlay);

        percentView = (TextView) findViewById(R.id.tvPercent);
        // Every readout starts at zero or the init text until the first progress message replaces
        // it.
        percentView.setText(NumberFormats.getPercentString(0));

        maxSpeedView = (TextView) findViewById(R.id.tvMiddleInfo);
        maxSpeedView.setText(getResources().getString(R.string.ftp_max_speed)
                + NumberFormats.formatRate(0));

        minSpeedView = (TextView) findViewById(R.id.tvAboveInfo);
        minSpeedView.setText(getResources().getString(R.string.ftp_min_speed)
                + NumberFormats.formatRate(0));

        avgSpeedView = (TextView) findViewById(R.id.tvBottomInfo);
        avgSpeedView.setText(getResources().getString(R.string.ftp_avg_sped)
                + NumberFormats.formatRate(0));

        totalLengthTagView = (TextView) findViewById(R.id.tvRihtAboveTag);
        totalLengthTagView.setText(R.string.ftp_total_length);

        totalLengthView = (TextView) findViewById(R.id.tvRightAbove);
        totalLengthView.setText(getString(R.string.ftp_test_init_value));

        transferLengthTagView = (TextView) findViewById(R.id.tvRightBelowTag);
        transferLengthTagView.setText(R.string.ftp_transfer_length);

        transferLengthView = (TextView) findViewById(R.id.tvRightBelow);

        transferLengthView.setText(getString(R.string.ftp_test_init_value));
        chartContainer = (LinearLayout) findViewById(R.id.layoutChart);
    }

    /**
     * Picks B/S, KB/S or MB/S for a byte rate, stores the matching divisor and label, and returns
     * the rate in that unit rounded to two places. For example, 2097152 becomes 2048 KB/S and then
     * 2 MB/S with a divisor of 1048576, while 1536 gives 1.5 KB/S with a divisor of 1024.
     */
    private double formatSpeed(double speed) {
        speed = NumberFormats.roundTo(speed, 2, BigDecimal.ROUND_HALF_UP);
        speedUnitLabel = "(B/S)";
        if (speed > 1024) {
            speedUnitDivisor = 1024;
            speedUnitLabel = "(KB/S)";
            speed = speed / 1024;
            speed = NumberFormats.roundTo(speed, 2, BigDecimal.ROUND_HALF_UP);
            if (speed > 1024) {
                speed = speed / 1024;
                speedUnitDivisor = 1024 * 1024;
                speedUnitLabel = "(MB/S)";
                speed = NumberFormats.roundTo(speed, 2, BigDecimal.ROUND_HALF_UP);

            }
        }
        return speed;
    }

    /**
     * Copies the shared record's result into the text views, using NumberFormats for rates and
     * sizes, and sets both the bar and the percent text from the same progress value.
     */
    private void updateSummary() {
        maxSpeedView.setText(getResources().getString(R.string.ftp_max_speed) +
                NumberFormats.formatSpeed(testRecord.ftpResult.maxSpeed));

        minSpeedView.setText(getResources().getString(R.string.ftp_min_speed)
                + NumberFormats.formatSpeed(testRecord.ftpResult.minSpeed));
        avgSpeedView.setText(getResources().getString(R.string.ftp_avg_sped)
                + NumberFormats.formatSpeed(testRecord.ftpResult.avrSpeed));
        totalLengthView
                .setText(NumberFormats.scaleBytesValue(testRecord.ftpResult.totalLength)
                        + NumberFormats.sizeUnitForValue(testRecord.ftpResult.totalLength));
        transferLengthView
                .setText(NumberFormats.scaleBytesValue(testRecord.ftpResult.transferLength)
                        + NumberFormats.sizeUnitForValue(testRecord.ftpResult.transferLength));
        progressBar.setProgress(testRecord.ftpResult.progress);
        percentView.setText(NumberFormats.getPercentString(testRecord.ftpResult.progress));

        // Once the controller stops reporting state 1 the control button is disabled, as in
        // handleMessage.
        if (testController.getState() != 1) {
            controlButton.setEnabled(false);
        }
    }

    private void updateConfigIcon() {
        // Replay mode always shows the plain config icon; live mode shows the disabled-Wi-Fi icon
        // first, then the no-network icon, and only then the normal one.
        if (isRecordMode) {
            configIcon.setImageResource(R.drawable.home_show_config);
        } else {
            TestParams status = service.getWifiStatus();
            if (!status.enabled) {
                configIcon.setImageResource(R.drawable.home_wifi_disabled);
            } else if (!status.connected) {
                configIcon.setImageResource(R.drawable.home_network_disabled);
            } else {
                configIcon.setImageResource(R.drawable.home_show_config);
            }
        }
    }

    private void updateRssi() {
        Logger.debug(TAG, "<Func: updateRssi> updateRssi start.");
        // This runs only while the popup is open, since it edits the popup's own row list.
        if (configPopup == null || !configPopup.isShowing()) {
            return;
        }
        List infoRecord = configPopup.getHolder().items;
        TestParams status = BhuMobileService.getInstance()
                .getWifiStatus();
        if (status.connectionInfo != null) {
            ApConnectionInfo bhuCon = status.connectionInfo;
            // The row at index 3 gets the current signal level, for example "-58 dBm", and the
            // adapter is told to redraw; lists of three rows or fewer are left alone.
            if (infoRecord.size() > 3) {
                Map item0 = (Map) infoRecord.get(3);
                item0.put("Value", bhuCon.signalLevel + " "
                        + "dBm");
                configPopup.getHolder().adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * The popup is made once and reused; later calls return the same instance.
     */
    private PopupWindow ensureConfigPopup() {
        if (configPopup == null) {
            configPopup = new WifiInfoPopup(this);
            configPopup.setOnDismissListener(new FtpPopupDismissListener(this));
        }
        return configPopup;
    }

    private void updateChart() {
        Logger.info(TAG,
                "<File: FtpAct  Func: updateChart() > enter.");
        // update current speed scale
        panLimit = (int) Math.ceil(formatSpeed(testRecord.ftpResult.maxSpeed));
        Logger.info(TAG,
                "<File: FtpAct  Func: updateChart() > current max speed is mPanLimit"
                        + panLimit);
        ArrayList data = testController.getTestTimes();
        // update current X scale
        if (data.size() == 1) {
            chartXMin = 0;
            chartXMax = 1;
        } else {
            chartXMin = 1;
            chartXMax = data.size();
        }

        applyRendererConfig();
        fillSeriesData();
        // The old chart view is taken out and a new one is built from the updated dataset and
        // renderer, in the same container slot that setupChart used.
        chartContainer.removeView(chartView);
        chartView = ChartBuilder.createChartView(this, chartDataset, chartRenderer);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        chartView.setLayoutParams(params);
        chartView.setBackgroundColor(Color.WHITE);
        chartContainer.addView(chartView);

        chartView.invalidate();
    }

    /**
     * Empties the dataset by removing index 0 once per existing series, then adds four new series
     * in the renderer order: Current, Max, Min, Avrage.
     */
    private void fillSeriesData() {
        // prepare series data
        int seriesNr = chartDataset.getSeriesCount();

        ArrayList data = testController.getTestTimes();

        for (int i = 0; i < seriesNr; i++) {
            chartDataset.removeSeries(0);
        }
        ChartSeries currentSeries = new ChartSeries("Current", 0);
        ChartSeries maxSeries = new ChartSeries("Max", 0);
        ChartSeries minSeries = new ChartSeries("Min", 0);
        ChartSeries avrageSeries = new ChartSeries("Avrage", 0);

        for (int j = 0; j < data.size(); j++) {
            // Each sample's transfer speed is divided by the divisor from formatSpeed, so it plots
            // in the same unit as the Y axis.
            currentSeries.add(j + 1,
                    ((FtpReport) data.get(j)).transSpeed
                            / speedUnitDivisor);
            // The flat Max, Min and Avrage lines are drawn only once the controller stops
            // reporting state 1. They run from x = 0 to x = n, so 3 samples give Current points at
            // 1, 2 and 3 and reference points at 0, 1, 2 and 3.
            if (testController.getState() != 1) {
                maxSeries.add(
                        j,
                        testRecord.ftpResult.maxSpeed
                                / speedUnitDivisor);
                minSeries.add(
                        j,
                        testRecord.ftpResult.minSpeed
                                / speedUnitDivisor);
                avrageSeries.add(
                        j,
                        testRecord.ftpResult.avrSpeed
                                / speedUnitDivisor);
                if (j == data.size() - 1) {
                    maxSeries.add(
                            j + 1,
                            testRecord.ftpResult.maxSpeed
                                    / speedUnitDivisor);
                    minSeries.add(
                            j + 1,
                            testRecord.ftpResult.minSpeed
                                    / speedUnitDivisor);
                    avrageSeries.add(
                            j + 1,
                            testRecord.ftpResult.avrSpeed
                                    / speedUnitDivisor);
                }
            }
        }
        // The series are added in the same order as setupChart's four colors, so the Current line
        // always gets the first renderer.
        chartDataset.addSeries(currentSeries);

        chartDataset.addSeries(maxSeries);
        chartDataset.addSeries(minSeries);
        chartDataset.addSeries(avrageSeries);
    }
}
