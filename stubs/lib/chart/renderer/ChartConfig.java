// Stand-in for the line-chart library's multi-series renderer (not served by any registry): the settings of
// one chart. ChartCanvas reads the fields; the zoom and pan settings are only stored, as no chart zooms or pans.
package lib.chart.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ChartConfig {
    public final List<SeriesRenderer> renderers = new ArrayList<SeriesRenderer>();
    public float axisTitleTextSize = 12f;
    public float chartTitleTextSize = 15f;
    public float labelsTextSize = 10f;
    public float legendTextSize = 12f;
    public float pointSize = 3f;
    public String xTitle = "";
    public String yTitle = "";
    public int axesColor = Color.LTGRAY;
    public int labelsColor = Color.LTGRAY;
    public Integer xLabelsColor;
    public Integer yLabelsColor;
    public int marginsColor = 0;
    // Stored only: no caller sets a background colour to apply.
    public boolean applyBackgroundColor;
    public int[] margins = new int[] { 20, 30, 10, 20 };
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
    public double[] panLimits;
    public int xLabels = 5;
    public int yLabels = 5;
    public final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
    public final TreeMap<Double, String> yTextLabels = new TreeMap<Double, String>();
    public boolean showGrid;
    public boolean showLegend = true;
    public boolean zoomButtonsVisible;
    public boolean panXEnabled = true, panYEnabled = true;
    public boolean zoomXEnabled = true, zoomYEnabled = true;

    public synchronized void addSeriesRenderer(SeriesRenderer r) {
        renderers.add(r);
    }

    public synchronized void removeSeriesRenderer(SeriesRenderer r) {
        renderers.remove(r);
    }

    public synchronized SeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void setPointSize(float size) {
        pointSize = size;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
        xLabelsColor = color;
    }

    // Only scale 0 is ever drawn.
    public void setYLabelsColor(int scale, int color) {
        if (scale == 0) {
            yLabelsColor = color;
        }
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    // {top, left, bottom, right} in pixels.
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    // {xMin, xMax, yMin, yMax}
    public void setRange(double[] range) {
        setXAxisMin(range[0]);
        setXAxisMax(range[1]);
        setYAxisMin(range[2]);
        setYAxisMax(range[3]);
    }

    public void setPanLimits(double[] limits) {
        panLimits = limits;
    }

    // The number of evenly spaced numeric labels; 0 draws none.
    public void setXLabels(int count) {
        xLabels = count;
    }

    public void setYLabels(int count) {
        yLabels = count;
    }

    public synchronized void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public synchronized void addYTextLabel(double y, String text) {
        yTextLabels.put(y, text);
    }

    public void setShowGrid(boolean show) {
        showGrid = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public void setZoomButtonsVisible(boolean visible) {
        zoomButtonsVisible = visible;
    }

    public void setPanEnabled(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }
}
