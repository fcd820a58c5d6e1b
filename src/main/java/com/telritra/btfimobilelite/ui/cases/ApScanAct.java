/*
 * Shows nearby Wi-Fi access points as two signal charts, one for 2.4 GHz and one for 5 GHz, on
 * ViewPager pages, with a coloured grid of entries and a panel for one picked AP. Scan lists
 * arrive through handleMessage, are throttled by the chosen refresh interval, and are split by
 * channel in refreshScanResults. updateCharts then draws them, with fillChart and fillChartSeries
 * rebuilding renderers and series in matching order. A picked AP is drawn thicker in red on
 * whichever band holds its BSSID. colorCache keeps one colour per BSSID across refreshes, and
 * initData must run before any message arrives.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.ext.SelectApDialog;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.MacCompanyDb;
import com.telritra.btfimobilelite.webportal.ApScanTask;
import com.telritra.btfimobilelite.webportal.ColorPalette;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lib.chart.ChartBuilder;
import lib.chart.ChartCanvas;
import lib.chart.model.ChartDataSet;
import lib.chart.model.ChartSeries;
import lib.chart.renderer.ChartConfig;
import lib.chart.renderer.SeriesRenderer;
import lib.chart.types.PointShape;

/**
 * The static helpers applyTextColor and checkOutsideView let other classes in this package reach
 * the private setAllTextColor and isOutsideView.
 */
@SuppressLint( { "ResourceAsColor" })
public class ApScanAct extends BaseActivity {

    // Shows "2G" or "5G" for the page on screen. Its clicks reach onClick, which only hides the
    // interval panel because its id is not apscan_selectap.
    private TextView bandLabel;
    private GridView apGrid;
    private ImageView emptyInfoView;
    private RelativeLayout sortView;
    TextView intervalText;
    View intervalView;

    private View selectApView;
    private TextView chooseApText;
    private TextView ssidText;
    private TextView bssidText;
    private TextView signalText;
    private TextView channelText;
    private TextView companyText;
    private TextView capText;

    // Raw map from a BSSID string to its Integer line colour, plus the reserved key selectedColorY
    // mapped to red for the picked AP. An entry is added the first time a BSSID is drawn and is
    // never removed here.
    private Map colorCache;

    private ApScanTask scanTask;

    // scanList is cleared and refilled in place with the current page's band list, so the instance
    // handed to SelectApDialog in initData is the one that gets the new contents.
    private List scanList;
    // Both stay null until the first refreshScanResults, which replaces both with new lists on
    // every call; handleSelectAp checks them for null.
    private List results24;
    private List results5;
    // Grid items for each band, rebuilt by fillChart in the same order as the chart renderers.
    // entries5 stays null until the first 5 GHz fillChart, and updateBandView allows for that.
    List entries24;
    List entries5;
    // Maps a frequency in MHz to its channel number; a frequency that is not in the map reads back
    // as 0.
    private SparseIntArray channelMap;

    // Page indexes that match the order in which page2g and then page5g are added to pageViews.
    private final int tabIndex24 = 0;
    private final int tabIndex5 = 1;

    // Refresh intervals in milliseconds. A scan list is drawn only if at least this long has
    // passed since the last one that was drawn.
    private final int intervalFastest = 2000;
    private final int intervalFast = 5000;
    private final int intervalSlow = 10000;

    private SelectApDialog listController;
    private BhuMobileService service3;
    ApScanListAdapter listAdapter;

    // Data sets and renderer configs for the two charts. Within a chart, series i and renderer i
    // describe the same AP because both are built from the same band list in the same order.
    ChartDataSet chartSeries24 = null;
    ChartDataSet chartSeries5 = null;

    ChartConfig chart24 = null;
    ChartConfig chart5 = null;

    // The Y axis runs from -120 dBm up to -30 dBm with 9 labels. The 2.4 GHz X axis spans channels
    // 0 to 14, and chartXMax5 is used as its label count.
    private int chartYMax = -30;
    private int chartYMin = -120;
    private int chartYSteps = 9;
    private int chartXMin = 0;
    private int chartXMax = 14;
    private int chartXMax5 = 14;

    // The chart views on screen. Each redraw removes the old view from its container and adds a
    // newly built one.
    private ChartCanvas chartView24 = null;
    private ChartCanvas chartView5 = null;

    private ViewPager viewPager;
    private ApScanPagerAdapter pageAdapter;
    private List pageViews;

    private View page2g;
    private View page5g;
    private ImageView indicator24;
    private ImageView indicator5;

    LayoutInflater inflater = null;
    private LinearLayout chartContainer24;
    private LinearLayout chartContainer5;

    // The AP the user picked, refreshed from each scan that contains its BSSID. lastSelectTime
    // records when it was picked or last seen.
    private ScanResultInfo selectedAp = null;
    private long lastSelectTime = 0;

    int currentPage = 0;

    // Shared scratch count, overwritten by refreshScanResults, fillChart and fillChartSeries
    // before each of them loops.
    private int scanCount = 0;

    // Time of the last scan list that passed the refresh throttle.
    private long lastRefreshTime = 0;

    // Stays false unless the Wi-Fi manager reports 5 GHz support; it decides which empty-state
    // image the 5 GHz page shows.
    private Boolean dualBandSupported = false;

    // intervalTexts and intervalValues share one order (fastest, fast, then slow), and
    // bindIntervalClicks passes each text view its index in that order.
    private TextView[] intervalTexts = new TextView[3];
    int[] intervalValues = new int[] { intervalFastest, intervalFast, intervalSlow };
    int refreshInterval = intervalFastest;

    // Call order matters here. setContentView must come before every findViewById, and
    // initChannelMap must come before any frequency lookup. The chart containers must be found
    // before initCharts adds views to them, and initPager must build pageAdapter before any
    // message path calls notifyDataSetChanged.
    @Override
    protected void initData(Bundle icicle) {
        setContentView(R.layout.activity_apscan);

        inflater = getLayoutInflater();
        // Registers this activity with the inherited service field when one exists; when there is
        // none, the call is skipped.
        if (service != null)
            service.setActivity(this);
        
        currentPage = 0;
        bandLabel = (TextView) findViewById(R.id.show_24View);
        bandLabel.setOnClickListener(this);

        service3 = BhuMobileService.getInstance();
        // Marks the current case as stored while this screen is open, and onBackPressed clears it
        // again. Without a service or a case, only an error is logged.
        if (service3 != null && service3.getCurrentCase() != null) {
            service3.getCurrentCase().setStored(true);
        }
        else {
            Logger.e("ApScanAct", "<File: ApScanAct  Func: initial> mService : " + service3);
        }

        // Looks up the task with id 1025 and starts it with the shown arguments only if the lookup
        // found one; a null result skips the start without an error.
        scanTask = (ApScanTask) TestCaseManager.getInstance().getCaseById(1025);
        if(scanTask != null)
        {
            scanTask.startScan(false, null);
        }
        colorCache = new HashMap();
        colorCache.put("selectedColorY", Color.RED);

        initChannelMap();

        apGrid = (GridView) findViewById(R.id.name_grid);
        // The grid starts hidden behind the empty-state image until updateBandView finds entries
        // for the current page.
        apGrid.setVisibility(View.GONE);
        apGrid.setOnItemClickListener(new ApScanItemClickListener(this));

        emptyInfoView = (ImageView) findViewById(R.id.noap_info_tv);
        emptyInfoView.setVisibility(View.VISIBLE);

        entries24 = new ArrayList();

        //Scan
        scanList = new ArrayList();
        listController = new SelectApDialog(this, scanList);

        //Select Ap information
        selectedAp = null;

        viewPager = (ViewPager) findViewById(R.id.vPager);
        pageViews = new ArrayList();
        page2g = inflater.inflate(R.layout.activity_apscan_2g, null);
        page5g = inflater.inflate(R.layout.activity_apscan_5g, null);
        pageViews.add(page2g);
        pageViews.add(page5g);

        chartContainer24 = (LinearLayout) page2g.findViewById(R.id.layoutChart);
        chartContainer5 = (LinearLayout) page5g.findViewById(R.id.layoutChart_5G);
        indicator24 = (ImageView) findViewById(R.id.sch_viewpage_image_1);
        indicator5 = (ImageView) findViewById(R.id.sch_viewpage_image_2);

        WifiManager mWifi = (WifiManager) getSystemService(WIFI_SERVICE);
        Logger.d("ApScanAct", "<File: ApScanAct  Func: initial> SDK_INT : " + Build.VERSION.SDK_INT);
        // On releases below this level the 5 GHz query is skipped and dualBandSupported stays
        // false, so an empty 5 GHz page shows the not-supported image.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            dualBandSupported = mWifi.is5GHzBandSupported();
        }

        initPager();

        initCharts();
        
        initTopViews();
        
        initSortViews();
    }

    // Looks up the selected-AP panel and its text fields. Clicks on the panel reach onClick, which
    // opens the AP selector.
    void initTopViews()
    {
        selectApView = findViewById(R.id.apscan_selectap);
        selectApView.setOnClickListener(this);
        chooseApText = (TextView) selectApView.findViewById(R.id.scan_choose_ap);
        ssidText = (TextView) selectApView.findViewById(R.id.scan_ssid);
        bssidText = (TextView) selectApView.findViewById(R.id.scan_bssid);
        signalText = (TextView) selectApView.findViewById(R.id.scan_signal);
        channelText = (TextView) selectApView.findViewById(R.id.scan_channel);
        companyText = (TextView) selectApView.findViewById(R.id.scan_company);
        capText = (TextView) selectApView.findViewById(R.id.scan_cap);
    }
    
    void  initSortViews()
    {
        sortView = (RelativeLayout) findViewById(R.id.rlSortView);
        intervalText = (TextView) findViewById(R.id.tvIntervalInSeconds);
        intervalView = findViewById(R.id.apScanIntervalView);

        intervalTexts[0] = (TextView) findViewById(R.id.tv_apscan_fastest);
        intervalTexts[1] = (TextView) findViewById(R.id.tv_apscan_fast);
        intervalTexts[2] = (TextView) findViewById(R.id.tv_apscan_slow);

        sortView.setOnClickListener(new ApScanToggleListener(this));
        bindIntervalClicks(intervalTexts);
    }

    // Slides the interval panel down from one panel height above its place over 200 ms. It colours
    // the label of the current interval bhu_blue and the others black; intervalFastest, and any
    // value not listed, falls to the default branch. If the panel is already visible, nothing
    // happens.
    void showIntervalView() {
        if (intervalView.getVisibility() != View.VISIBLE) {
            Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF,
                    -1.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
            animation.setDuration(200L);
            intervalView.startAnimation(animation);
            switch (refreshInterval) {
                case intervalFast:
                    intervalTexts[0].setTextColor(Color.BLACK);
                    intervalTexts[1].setTextColor(getResources().getColor(R.color.bhu_blue));
                    intervalTexts[2].setTextColor(Color.BLACK);
                    break;
                case intervalSlow:
                    intervalTexts[0].setTextColor(Color.BLACK);
                    intervalTexts[1].setTextColor(Color.BLACK);
                    intervalTexts[2].setTextColor(getResources().getColor(R.color.bhu_blue));
                    break;
                default:
                    intervalTexts[0].setTextColor(getResources().getColor(R.color.bhu_blue));
                    intervalTexts[1].setTextColor(Color.BLACK);
                    intervalTexts[2].setTextColor(Color.BLACK);
                    break;
            }
            intervalView.setVisibility(View.VISIBLE);
        }
    }

    // A duration of 0 or less hides the panel at once with no animation, as onClick does. A
    // positive duration first slides it up by its own height.
    void hideIntervalView(long duration) {
        if (intervalView.getVisibility() != View.GONE) {
            if (duration > 0L) {
                Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0F,
                        TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF,
                        0.0F, TranslateAnimation.RELATIVE_TO_SELF, -1.0F);
                animation.setDuration(duration);
                intervalView.startAnimation(animation);
            }
            intervalView.setVisibility(View.GONE);
        }
    }

    // selectApView is assigned in initTopViews, so this relies on initData having already run.
    @Override
    protected void initViews() {
        selectApView.setOnTouchListener(new ApScanTouchListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("ApScanAct", "onResume ");
    }

    // Any touch-down that reaches the activity itself closes the interval panel with a 200 ms
    // slide; moves and ups do nothing extra.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d("ApScanAct", "<func: onTouchEvent> enter, event:" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hideIntervalView(200L);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("ApScanAct", "onPause ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pairs with setStored(true) in initData and runs after super.onBackPressed.
        if (service3 != null && service3.getCurrentCase() != null) {
            service3.getCurrentCase().setStored(false);
        }
        else {
            Logger.e("ApScanAct", "<File: ApScanAct  Func: onBackPressed> mService : " + service3);
        }
    }

    // Acts on three kinds of message, chosen by what. Code 1537 carries a picked ScanResultInfo,
    // 286327043 carries a list of ScanResult, and 286327041 or 286327044 clear the display when
    // Wi-Fi is off. The method always returns false.
    @Override
    public boolean handleMessage(Message msg) {
        Logger.d("ApScanAct", "<func: handleMessage> enter, what:" + msg.what +
                      " arg1:" + msg.arg1);

        switch (msg.what) {
            case 1537:
                if (msg.obj == null)
                {
                    Logger.e("ApScanAct", "<File: ApScanAct  Func: handleMessage> handle selectAp but msg.obj is null.");
                }
                else
                {
                    selectedAp = (ScanResultInfo)msg.obj;
                    handleSelectAp();
                }
                break;
            case 286327043:
                if (msg.obj == null)
                {
                    Logger.e("ApScanAct", "<File: ApScanAct  Func: handleMessage> handle scan result but msg.obj is null.");
                }
                else if(System.currentTimeMillis() - lastRefreshTime >= refreshInterval)
                {
                    lastRefreshTime = System.currentTimeMillis();
                    if (msg.obj instanceof List)
                    {
                        // This must run first because it rebuilds results24 and results5, which
                        // both the copy below and updateCharts read.
                        refreshScanResults((List)msg.obj);

                        scanList.clear();
                        // The dialog's list holds only the band of the page on screen.
                        if(currentPage == tabIndex24)
                        {
                            scanList.addAll(results24);
                        }
                        else
                        {
                            scanList.addAll(results5);
                        }
                        updateCharts(scanList);
                        updateListController(scanList);
                    }
                }

                break;
            case 286327041:
            case 286327044:
                // Only when Wi-Fi is reported off are both charts emptied.
                // The new list is empty, so scanList ends up empty and refreshScanResults returns
                // after resetting both band lists.
                if(service3 != null && service3.getWifiStatus().enabled == false)
                {
                    List home = new ArrayList();
                    scanList.clear();
                    scanList.addAll(home);
                    refreshScanResults(scanList);
                    updateCharts(scanList);
                    updateListController(scanList);
                }
                break;
            default:
                break;
        }

        return false;
    }


    // Case-insensitive BSSID search in a list of ScanResult. A null list or a null BSSID gives
    // false, and an empty list falls through to false.
    boolean containsBssid(String bssid, List list)
    {
        if(list == null || bssid == null)
        {
            return false;
        }
        for(int i = 0; i< list.size(); i++)
        {
            if(((ScanResult)list.get(i)).BSSID.equalsIgnoreCase(bssid))
            {
                return true;
            }
        }

        return false;
    }

    // Redraws only the band whose list holds the picked BSSID, checking 2.4 GHz first. An AP found
    // in neither list leaves both charts unchanged, but the grid, the page indicators and the
    // panel are still updated. Precondition: selectedAp is set, because its bssid is read without
    // a null check.
    public void handleSelectAp() {
        Logger.d("ApScanAct", "<func: handleSelectAp> enter, selectedTime:" + System.currentTimeMillis());
        if( results24 != null
                && results24.size()>0
                && containsBssid(selectedAp.bssid, results24))
        {
            fillChart(results24, chart24, true, selectedAp);
            fillChartSeries(results24, chartSeries24);
            // The old chart view is removed before the new one is added, so each container holds a
            // single chart.
            chartContainer24.removeView(chartView24);
            chartView24 = ChartBuilder.createChartView(this, chartSeries24, chart24);
            chartView24.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            chartView24.setBackgroundColor(Color.WHITE);
            chartContainer24.addView(chartView24);
            chartContainer24.invalidate();
        }
        else if(results5 != null
                && results5.size()>0
                && containsBssid(selectedAp.bssid, results5))
        {
            fillChart(results5, chart5, false, selectedAp);
            fillChartSeries(results5, chartSeries5);
            chartContainer5.removeView(chartView5);
            chartView5 = ChartBuilder.createChartView(this, chartSeries5, chart5);
            chartView5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            chartView5.setBackgroundColor(Color.WHITE);
            chartContainer5.addView(chartView5);
            chartContainer5.invalidate();
        }

        updateBandView();
        pageAdapter.notifyDataSetChanged();
        updateSelectView(selectedAp);
        lastSelectTime = System.currentTimeMillis();
    }

    // Splits a ScanResult list by channel: 1 to 14 go into results24 and 149 to 165 into results5.
    // A frequency missing from channelMap gives channel 0, and that result is dropped. An empty
    // input leaves both lists empty and skips the selected-AP update below.
    private void refreshScanResults(List list)
    {
        results24 = new ArrayList();
        results5 = new ArrayList();
        scanCount = list.size();
        if(scanCount == 0)
        {
            return;
        }
        else
        {
            for(int count = 0; count < scanCount; count++)
            {
                int channel = channelFromFrequency(((ScanResult)list.get(count)).frequency);
                if(channel >= 1 && channel <= 14)
                    results24.add((ScanResult)list.get(count));
                else if(channel >= 149 && channel <= 165)
                    results5.add((ScanResult)list.get(count));

                // Each match replaces selectedAp with a new ScanResultInfo built from the new
                // result, keeps the old company string, and resets lastSelectTime.
                if(selectedAp != null && ((ScanResult)list.get(count)).BSSID.equalsIgnoreCase(selectedAp.bssid))
                {
                    selectedAp = new ScanResultInfo((ScanResult)list.get(count), selectedAp.company);
                    updateSelectedText(selectedAp);
                    lastSelectTime = System.currentTimeMillis();
                }
            }

            //update rssi value of selected AP
            if(selectedAp != null && (System.currentTimeMillis() - lastSelectTime) > 30000)
            {
                Logger.i("ApScanAct", "<func: getShowData> long time no see, set level to -120 dBm, bssid:" + selectedAp.bssid);
                selectedAp.level = -120;
                updateSelectedText(selectedAp);
            }
            // Lists of one or zero items are left as they are; the order set here becomes the
            // order of the series, the renderers and the grid entries.
            if(results24.size()>1)
                sortByLevel(results24);
            if(results5.size()>1)
                sortByLevel(results5);
        }
    }

    // Rebuilds a data set in place with one series per ScanResult, named by its BSSID and kept in
    // list order, so series i meets renderer i from fillChart. An empty list gets one placeholder
    // series with the single point (0, 0), which matches the single default renderer that
    // fillChart adds in that case.
    private void fillChartSeries(List source, ChartDataSet series)
    {
        int serieCount = series.getSeriesCount();
        // Removing index 0 once per original series empties the set. The count is read before the
        // loop because each removal shrinks it.
        for(int count = 0; count < serieCount; count++)
        {
            series.removeSeries(0);
        }
        ChartSeries stats;
        scanCount = source.size();
        if(scanCount == 0)
        {
            stats = new ChartSeries(("null"));
            stats.add(0.0, 0.0);
            series.addSeries(stats);
        }
        else
        {
            for(int count = 0; count < scanCount; count++)
            {
                stats = new ChartSeries(((ScanResult)source.get(count)).BSSID, 0);
                int channel = channelFromFrequency(((ScanResult)source.get(count)).frequency);
                int rssi = ((ScanResult)source.get(count)).level;

                fillSignalCurve(stats, channel, rssi);

                series.addSeries(stats);
            }
        }
    }

    // SparseIntArray.get returns 0 for a frequency not in the map; for example, 5180 gives 0.
    private int channelFromFrequency(int frequency)
    {
        return channelMap.get(frequency);

    }

    // Replaces every renderer of a chart with one per ScanResult and, in the same pass, rebuilds
    // that band's grid entries with the same colours, so each line matches its grid item. The
    // picked AP gets width 6 and the reserved red; every other AP gets width 1.5 and its cached
    // colour or a new random one.
    private void fillChart(List source, ChartConfig mChart, boolean band24, ScanResultInfo selectedAp)
    {
        scanCount = source.size();

        // Removing from the last index down keeps the indexes still to be read valid.
        for(int count = mChart.getSeriesRendererCount()-1; count >= 0; count--)
        {
            mChart.removeSeriesRenderer(mChart.getSeriesRendererAt(count));
        }

        if(band24)
            entries24 = new ArrayList();
        else
            entries5 = new ArrayList();
        if(scanCount == 0)
        {
            SeriesRenderer newChartSerie = new SeriesRenderer();
            mChart.addSeriesRenderer(newChartSerie);
        }
        else
        {
            for(int count = 0; count < scanCount; count++)
            {
                SeriesRenderer newChartSerie = new SeriesRenderer();
                String bssid = ((ScanResult)source.get(count)).BSSID;
                Integer color;
                // the selected AP is drawn thicker in its reserved colour
                if(selectedAp != null && bssid.equalsIgnoreCase(selectedAp.bssid))
                {
                    newChartSerie.setLineWidth(6.0F);
                    color = (Integer) colorCache.get("selectedColorY");
                }
                else
                {
                    color = (Integer) colorCache.get(bssid);
                    if(color == null)
                    {
                        color = randomColor();
                        colorCache.put(bssid, color);
                    }
                    newChartSerie.setLineWidth(1.5F);
                }
                newChartSerie.setColor(color.intValue());
                if(band24)
                    entries24.add(new ApScanItem(this, (ScanResult)source.get(count), color.intValue()));
                else
                    entries5.add(new ApScanItem(this, (ScanResult)source.get(count), color.intValue()));
                mChart.addSeriesRenderer(newChartSerie);
            }
        }

        mChart.setZoomEnabled(false,false);
    }
    
    // Seeds both data sets with four empty series, matching the four renderers that configureChart
    // adds before any scan arrives.
    private void initChartData()
    {
        chartSeries24 = new ChartDataSet();
        ChartSeries stats = new ChartSeries(("Current"), 0);
        ChartSeries marine = new ChartSeries(("Max"), 0);
        ChartSeries stats2 = new ChartSeries(("Min"), 0);
        ChartSeries stats3 = new ChartSeries(("Avrage"), 0);

        chartSeries24.addSeries(stats);
        chartSeries24.addSeries(marine);
        chartSeries24.addSeries(stats2);
        chartSeries24.addSeries(stats3);

        chartSeries5 = new ChartDataSet();
        chartSeries5.addSeries(stats);
        chartSeries5.addSeries(marine);
        chartSeries5.addSeries(stats2);
        chartSeries5.addSeries(stats3);

    }

    // Draws a parabola peaking at the AP's level on its channel and falling to -120 dBm two channels away.
    private void fillSignalCurve(ChartSeries mchartSeries, int x, int y)
    {
        double xUppen;
        double xLower;
        // x is the channel from channelMap; a value of 0, from an unknown frequency, adds no
        // points.
        if(x > 1)
        {
            // 5 GHz channels are shifted so that channel 149 lands at 2
            if(x > 14)
               x -= 147;

            // Example: channel 153 becomes 6, so its curve runs from 4 to 8, under the 153 label
            // that configureChart places at 6.
            xUppen = 2D + (double)x;
            xLower = (double)x - 2D;

            // The formula is a downward parabola with the value y at t = x and -120 at t = x ± 2;
            // for channel 6 at -60 dBm it gives -60 at 6 and -120 at 4. Points are taken every
            // 0.2, and the end point x + 2 is added explicitly because floating-point steps may
            // stop short of it.
            for(double t = xLower; t < xUppen; t += 0.2D)
                mchartSeries.add(t, -(120D + (double)y) * t * t / 4D + (120D + (double)y) * (double)x * t / 2D
                        + (4D * (double)y - (double)y * (double)x * (double)x - 120D * (double)x * (double)x) / 4D);
            mchartSeries.add((double)x + 2D, -120D);
        }
        else if(x == 1)
        {
            xUppen = 2D + (double)x;
            xLower = (double)x - 1D;
            for(double t = xLower; t < xUppen; t += 0.2D)
                mchartSeries.add(t, -(120D + (double)y) / 4D * t * t + (120D + (double)y) * (double)x * t / 2D
                        + (4D * (double)y - (double)y * (double)x * (double)x - 120D * (double)x * (double)x) / 4D);
            mchartSeries.add((double)x + 2D, -120D);
        }
    }

    // Redraws both charts from results24 and results5, not from the argument, which is only
    // checked for null; both callers run refreshScanResults first, so those lists exist. It then
    // refreshes the grid for the current page and the pager.
    private void updateCharts(List list)
    {
        Logger.i("ApScanAct", "<func: updateChart> enter.");
        if(list == null)
        {
            return;
        }
        else
        {
        	fillChart(results24, chart24, true, selectedAp);
            fillChartSeries(results24, chartSeries24);
            chartContainer24.removeView(chartView24);
            chartView24 = ChartBuilder.createChartView(ApScanAct.this, chartSeries24, chart24);
            chartView24.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            chartView24.setBackgroundColor(Color.WHITE);
            chartContainer24.addView(chartView24);
            chartView24.invalidate();
            
            fillChart(results5, chart5, false, selectedAp);
            fillChartSeries(results5, chartSeries5);
            chartContainer5.removeView(chartView5);
            chartView5 = ChartBuilder.createChartView(ApScanAct.this, chartSeries5, chart5);
            chartView5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            chartView5.setBackgroundColor(Color.WHITE);
            chartContainer5.addView(chartView5);
            chartView5.invalidate();

            updateBandView();
            pageAdapter.notifyDataSetChanged();
        }
    }

    // Refreshes only a built dialog that is showing; otherwise nothing happens here.
    private void updateListController(List list)
    {
        if(!listController.isDialogMissing())
        {
            if(listController.isShowing())
            {
                listController.setLoading(true);
                listController.sortList();
            }
        }

    }

    // Green and blue are drawn from 0 to 191, and red is 288 minus both, clamped to 0..192. For
    // example, green 100 and blue 50 give red 138. No channel exceeds 192, so a line is never
    // white.
    private int randomColor(){
        Random random = new Random();
        int temp1 = random.nextInt(192);
        int temp2 = random.nextInt(192);
        int temp3 = 288 - temp1 - temp2;
        int r = temp3 > 192 ? 192 : (temp3 < 0 ? 0 : temp3);
        return Color.rgb(r, temp1, temp2);
    }

    // Sorts in place with ScanResultLevelComparator; Collections.sort is stable, so results with
    // equal keys keep their order.
    private void sortByLevel(List list) {
        Collections.sort(list, new ScanResultLevelComparator(this));
    }


    // Refreshes only the fields that change between scans. BSSID and company stay as
    // updateSelectView set them.
    private void updateSelectedText(ScanResultInfo expResult)
    {
        ssidText.setText(expResult.ssid);
        signalText.setText(expResult.level + " dBm");
        channelText.setText(MacCompanyDb.getInstance().describeChannel(expResult.frequency));
        capText.setText(expResult.capability);
    }

    // A null argument is only logged. Otherwise every field of the panel is shown, the choose-AP
    // prompt is hidden and setSelectedTextColors is applied.
    private void updateSelectView(ScanResultInfo expResult)
    {
        if(expResult == null)
        {
            Logger.w("ApScanAct", "<func: updateSelectView> input scanResult is null, just Return.");
            return;
        }

        Logger.i("ApScanAct", "<func: updateSelectView> enter, ssid:" + expResult.ssid
                + " bssid:" + expResult.bssid);
        selectApView.setVisibility(View.VISIBLE);
        selectApView.setClickable(true);
        chooseApText.setVisibility(View.INVISIBLE);
        ssidText.setText(expResult.ssid);
        ssidText.setVisibility(View.VISIBLE);
        bssidText.setText(expResult.bssid);
        bssidText.setVisibility(View.VISIBLE);
        signalText.setText(expResult.level + " dBm");
        signalText.setVisibility(View.VISIBLE);
        channelText.setText(MacCompanyDb.getInstance().describeChannel(expResult.frequency));
        channelText.setVisibility(View.VISIBLE);

        companyText.setVisibility(View.VISIBLE);
        companyText.setText(expResult.company);
        capText.setVisibility(View.VISIBLE);
        capText.setText(expResult.capability);
        setSelectedTextColors();
    }

    // Builds the first, empty charts. initChartData must run first so that both data sets exist
    // when the views are created.
    private void initCharts()
    {
        initChartData();
        chart24 = new ChartConfig();
        configureChart(new int[] {
                ColorPalette.BLUE, ColorPalette.LIGHT_ORANGE, ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE
            },
            new PointShape[] {
                PointShape.POINT, PointShape.POINT, PointShape.POINT, PointShape.POINT
            }, chart24, true);
        chart5 = new ChartConfig();
        configureChart(new int[] {
                ColorPalette.BLUE, ColorPalette.LIGHT_ORANGE, ColorPalette.LIGHT_GREEN, ColorPalette.DARK_BLUE
            },
            new PointShape[] {
                PointShape.POINT, PointShape.POINT, PointShape.POINT, PointShape.POINT
            }, chart5, false);
        chartView24 = ChartBuilder.createChartView(this, chartSeries24, chart24);
        chartView5 = ChartBuilder.createChartView(this, chartSeries5, chart5);
        chartView24.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        chartView24.setBackgroundColor(Color.WHITE);
        chartView5.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        chartView5.setBackgroundColor(Color.WHITE);
        chartContainer24.addView(chartView24);
        chartContainer5.addView(chartView5);
        chartView24.invalidate();
        chartView5.invalidate();
    }

    // Adds one renderer per colour, so colors and pointShapes must be the same length. Margins go
    // in the order top, left, bottom, right. The left margin scales with screen density, so a
    // density of 2.0 gives 80 px for the Y labels.
    private void configureChart(int[] colors, PointShape[] pointShapes, ChartConfig mChart, boolean band24)
    {
        for(int j = 0; j < colors.length; j++)
        {
            SeriesRenderer seriesRenderer = new SeriesRenderer();
            seriesRenderer.setColor(colors[j]);
            seriesRenderer.setLineWidth(1.5F);
            seriesRenderer.setPointStyle(pointShapes[j]);
            mChart.addSeriesRenderer(seriesRenderer);
        }

        for(int k = 0; k < mChart.getSeriesRendererCount(); k++)
            ((SeriesRenderer)mChart.getSeriesRendererAt(k)).setFillPoints(true);

        mChart.setAxisTitleTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
        mChart.setChartTitleTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
        mChart.setLabelsTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
        mChart.setLegendTextSize((float) getResources().getDimensionPixelSize(R.dimen.bhu_textsize_chart_label));
        mChart.setPointSize(5F);
        mChart.setYLabelsAlign(Paint.Align.RIGHT);

        int padding_top = 20;
        int padding_bottom = 20;
        int padding_right = 25;

        int padding_left = (int)(40F * getResources().getDisplayMetrics().density);
        mChart.setMargins(new int[] {
            padding_top, padding_left, padding_bottom, padding_right
        });

        mChart.setXTitle("Channel");
        mChart.setYTitle("Signal(dBm)");
        mChart.setAxesColor(Color.BLACK);
        mChart.setLabelsColor(Color.BLACK);
        mChart.setXLabelsColor(Color.BLACK);
        mChart.setYLabelsColor(0, Color.BLACK);
        // 2.4 GHz uses numeric labels over channels 0 to 14.
        if(band24)
        {
            mChart.setXAxisMin((double) chartXMin);
            mChart.setXAxisMax((double) chartXMax);
            mChart.setXLabels(chartXMax5);
        }
        else
        {
            // 5 GHz uses a 0 to 20 axis with text labels only. Channels 149, 153, 157, 161 and 165
            // are placed at 2, 6, 10, 14 and 18, the same positions where fillSignalCurve draws
            // their peaks after subtracting 147.
            mChart.setXAxisMin(0.0);
            mChart.setXAxisMax(20.0);
            mChart.setXLabels(0);

            int channelLabelStart = 0;
            int[] channelNumbers = new int[] {
                149, 153, 157, 161, 165
            };
            for(int j1 = 0; j1 < 5; j1++)
            {
                mChart.addXTextLabel(channelLabelStart + 2, (new StringBuilder()).append(channelNumbers[j1]).toString());
                channelLabelStart += 4;
            }
        }
        mChart.setYAxisMin((double) chartYMin);
        mChart.setYAxisMax((double) chartYMax);
        mChart.setYLabels(chartYSteps);
        mChart.setMarginsColor(Color.WHITE);
        mChart.setShowGrid(false);
        mChart.setShowLegend(true);
        mChart.setZoomButtonsVisible(false);
        mChart.setPanEnabled(false, false);
        mChart.setZoomEnabled(false, false);
    }

    // Channels 1 to 13 sit 5 MHz apart starting at 2412, and channel 14 is 2484. The five 5 GHz
    // channels 149 to 165 sit 20 MHz apart starting at 5745. No other frequency maps to a channel.
    private void initChannelMap()
    {
        channelMap = new SparseIntArray();

        channelMap.put(2412, 1);
        channelMap.put(2417, 2);
        channelMap.put(2422, 3);
        channelMap.put(2427, 4);
        channelMap.put(2432, 5);
        channelMap.put(2437, 6);
        channelMap.put(2442, 7);
        channelMap.put(2447, 8);
        channelMap.put(2452, 9);
        channelMap.put(2457, 10);
        channelMap.put(2462, 11);
        channelMap.put(2467, 12);
        channelMap.put(2472, 13);
        channelMap.put(2484, 14);

        channelMap.put(5745, 149);
        channelMap.put(5765, 153);
        channelMap.put(5785, 157);
        channelMap.put(5805, 161);
        channelMap.put(5825, 165);
    }

    private void openApSelector()
    {
        listController.show();
    }

    // Panel colours once an AP is shown: main values in white, secondary ones in
    // bhu_ui2_authenticate.
    final void setSelectedTextColors()
    {
        chooseApText.setTextColor(Color.WHITE);
        ssidText.setTextColor(Color.WHITE);
        bssidText.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
        signalText.setTextColor(Color.WHITE);
        channelText.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
        capText.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
        companyText.setTextColor(getResources().getColor(R.color.bhu_ui2_authenticate));
    }

    private void setAllTextColor(int color)
    {
        chooseApText.setTextColor(color);
        ssidText.setTextColor(color);
        bssidText.setTextColor(color);
        signalText.setTextColor(color);
        channelText.setTextColor(color);
        capText.setTextColor(color);
        companyText.setTextColor(color);
    }

    // Static bridge so other classes in this package can call the private setAllTextColor.
    static void applyTextColor(ApScanAct act, int color)
    {
        act.setAllTextColor(color);
    }

    // Syncs the band label, the page indicators and the grid with currentPage, building a new
    // adapter from that band's entries each time. An empty 2.4 GHz page shows the no-result image.
    // An empty 5 GHz page shows that image only when dualBandSupported is true, and the
    // not-supported image otherwise.
    final void updateBandView()
    {
        if(currentPage == tabIndex24)
        {
            bandLabel.setText("2G");
            indicator24.setImageResource(R.drawable.sch_viewpage_pressed);

            indicator5.setImageResource(R.drawable.sch_viewpage_normal);
            if(entries24 != null && entries24.size() > 0)
            {
                listAdapter = new ApScanListAdapter(this, entries24);
                apGrid.setAdapter(listAdapter);
                apGrid.setVisibility(View.VISIBLE);
                emptyInfoView.setVisibility(View.GONE);
            }
            else
            {
                apGrid.setVisibility(View.GONE);
                emptyInfoView.setImageResource(R.drawable.apscan_not_scan_result);
                emptyInfoView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            bandLabel.setText("5G");
            indicator24.setImageResource(R.drawable.sch_viewpage_normal);

            indicator5.setImageResource(R.drawable.sch_viewpage_pressed);
            if(entries5 != null && entries5.size() > 0)
            {
                listAdapter = new ApScanListAdapter(this, entries5);
                apGrid.setAdapter(listAdapter);
                apGrid.setVisibility(View.VISIBLE);
                emptyInfoView.setVisibility(View.GONE);
            }
            else
            {
                apGrid.setVisibility(View.GONE);

                if(dualBandSupported)
                    emptyInfoView.setImageResource(R.drawable.apscan_not_scan_result);
                else
                    emptyInfoView.setImageResource(R.drawable.apscan_not_support_dual_frequency);

                emptyInfoView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Opens on currentPage and registers the page-change listener. pageAdapter must exist before
    // updateCharts or handleSelectAp calls notifyDataSetChanged on it.
    private void initPager()
    {
        pageAdapter = new ApScanPagerAdapter(this, pageViews);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage);

        viewPager.setOnPageChangeListener(new ApScanPageChangeListener(this));

        pageAdapter.notifyDataSetChanged();
    }

    // Each text view gets its own index, which lines up with the order of intervalValues and
    // intervalTexts.
    private void bindIntervalClicks(TextView[] views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setOnClickListener(new ApScanIntervalListener(this, i));
            views[i].setOnTouchListener(new ApScanTabTouchListener(this));
        }
    }

    // Every click first hides the interval panel at once. Only the selected-AP panel does more, by
    // opening the AP selector dialog.
    @Override
    public void onClick(View v) {
        hideIntervalView(0L);
        switch (v.getId()) {
            case R.id.apscan_selectap:
                openApSelector();
                break;
            default:
                break;
        }
    }

    // Event coordinates are taken relative to the view, and a touch within the system touch slop
    // past any edge still counts as inside. For example, with a slop of 8 and a width of 100, x =
    // 105 is inside and x = 109 is outside.
    private boolean isOutsideView(MotionEvent event, View view) {
        int slop = ViewConfiguration.get(this).getScaledTouchSlop();
        return (event.getX() < -slop
                ) || (event.getY() < -slop
                ) || (event.getX() > (view.getWidth() + slop)
                ) || (event.getY() > (view.getHeight() + slop));
    }

    // Static bridge to the private isOutsideView for other classes in this package.
    static boolean checkOutsideView(ApScanAct act, MotionEvent event, View view) {
        return act.isOutsideView(event, view);
    }
}
