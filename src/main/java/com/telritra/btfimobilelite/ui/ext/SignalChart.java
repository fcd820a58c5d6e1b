/*
 * Builds a line chart of recent signal samples over a fixed time window and refreshes it in place.
 * createView must run first: it fills the shared dataset and renderer and creates the chart view,
 * and refresh then rebuilds those same objects from the samples list and invalidates the view,
 * doing nothing before createView. Samples are right-aligned to x = maxX, each RSSI is shifted up
 * by 120 so the axis starts at zero, and axis text comes from fixed labels instead of raw values.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.telritra.btfimobilelite.webportal.ColorPalette;

import java.util.List;
import java.util.Map;

import lib.chart.ChartBuilder;
import lib.chart.model.ChartDataSet;
import lib.chart.model.ChartSeries;
import lib.chart.renderer.ChartConfig;
import lib.chart.renderer.SeriesRenderer;
import lib.chart.types.PointShape;

public class SignalChart {

    public static double scaleFactor = 1.0;
    /**
     * With scaleFactor 1.0, maxX is 120 and labelStep is 20; both are fixed when the class loads,
     * so later changes to scaleFactor alter only the label text.
     */
    public static final int maxX = (int) (120 / scaleFactor);
    public static final int labelStep = maxX / 6;
    private View chartView;
    private ChartDataSet series;
    private ChartConfig renderer;
    private Context context;
    private List samples;

    public SignalChart(Context context, List samples) {
        this.context = context;
        this.samples = samples;
        series = new ChartDataSet();
        renderer = createBaseRenderer();
    }

    private ChartConfig resetRenderer() {
        // Drop all existing series renderers before adding a fresh one.
        for (int i = renderer.getSeriesRendererCount() - 1; i >= 0; i--) {
            // Removing from the last index keeps the lower indices valid during the loop.
            renderer.removeSeriesRenderer(renderer.getSeriesRendererAt(i));
        }

        SeriesRenderer r1 = new SeriesRenderer();
        r1.setColor(0xFF00E5EE);
        r1.setPointStyle(PointShape.POINT);
        r1.setFillPoints(true);
        r1.setFillBelowLine(true);
        r1.setFillBelowLineColor(0xFF00E5EE);
        r1.setLineWidth(2.0f);
        renderer.addSeriesRenderer(r1);

        renderer.setYTitle("Signal (dBm)");

        renderer.setXLabels(0);
        renderer.setYLabels(7);
        // Axis ranges: x from 0 to maxX, y from 0 to 90 (rssi + 120).
        renderer.setXAxisMin(0.0);
        renderer.setXAxisMax(maxX);
        renderer.setYAxisMin(0.0);
        renderer.setYAxisMax(90.0);
        return renderer;
    }

    private ChartConfig createBaseRenderer() {
        ChartConfig mRenderer = new ChartConfig();
        mRenderer.setAxisTitleTextSize(16.0f);
        mRenderer.setLabelsColor(ColorPalette.DARK_GREY);
        mRenderer.setAxesColor(Color.BLACK);
        mRenderer.setMarginsColor(0x00104E8B);

        mRenderer.setLegendTextSize(16.0f);
        mRenderer.setLabelsTextSize(16.0f);

        mRenderer.setZoomEnabled(false, false);
        mRenderer.setPanEnabled(false, false);

        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setShowLegend(true);
        mRenderer.setShowGrid(true);
        mRenderer.setZoomButtonsVisible(false);

        mRenderer.setXLabels(0);
        mRenderer.setYLabels(10);

        mRenderer.setLabelsTextSize(16.0f);
        mRenderer.setXLabelsColor(Color.BLACK);
        mRenderer.setYLabelsColor(0, Color.BLACK);
        mRenderer.setMargins(new int[] { 20, 55, 10, 10 });
        mRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        mRenderer.setXTitle("Time (s)");
        // Puts a text label every labelStep points: with maxX 120 the labels read -120, -100, ...
        // -20 at x 0 to 100 and 0 at x 120, so values count down to 0 at the right edge.
        for (int i = 0; i <= maxX; i++) {
            if (i % labelStep == 0) {
                if (i == maxX) {
                    mRenderer.addXTextLabel(i, "" + (int)((maxX - i) * scaleFactor));
                } else {
                    mRenderer.addXTextLabel(i, "-" + (int)((maxX - i) * scaleFactor));
                }
            }
        }

        // Y values are stored as rssi + 120, so these labels span -120 dBm to -40 dBm.
        mRenderer.addYTextLabel(0.0, "-120");
        mRenderer.addYTextLabel(20.0, "-100");
        mRenderer.addYTextLabel(40.0, "-80");
        mRenderer.addYTextLabel(60.0, "-60");
        mRenderer.addYTextLabel(80.0, "-40");
        return mRenderer;
    }

    private ChartDataSet buildDataset() {
        for (int i = series.getSeries().length - 1; i >= 0; i--) {
            series.removeSeries(i);
        }
        ChartSeries s1 = new ChartSeries("信号强度");

        // With no samples a single point at (0, 0) keeps the series non-empty.
        if (samples == null || samples.size() == 0) {
            s1.add(0.0, 0.0);
            series.addSeries(s1);
            return series;
        }
        int N = samples.size();
        for (int i = 0; i < N; i++) {
            Map sample = (Map) samples.get(i);
            for (Object key : sample.keySet()) {
                // The last sample lands on maxX: for N = 3 the x values are 118, 119 and 120. Each
                // key of a sample map adds a point at the same x.
                int x = maxX - (N - 1) + i;
                // A sample of -80.0 is stored as 40.0, which lines up with the -80 label.
                s1.add(x, (Double)sample.get(key) + 120.0);
            }
        }

        series.addSeries(s1);
        return series;
    }

    public void refresh() {
        // Before createView there is no view to redraw, so the call is ignored.
        if (chartView != null) {
            buildDataset();
            resetRenderer();
            chartView.invalidate();
        }
    }

    public View createView() {
        series = buildDataset();
        renderer = resetRenderer();
        chartView = ChartBuilder.createChartView(context, series, renderer);
        return chartView;
    }
}
