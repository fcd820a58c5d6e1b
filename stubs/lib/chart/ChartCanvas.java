// Stand-in for the line-chart library's chart view (not served by any registry): draws the dataset with the
// config it was made with on every onDraw, so changes to either show after invalidate().
package lib.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Map;
import java.util.TreeMap;

import lib.chart.model.ChartDataSet;
import lib.chart.model.ChartSeries;
import lib.chart.renderer.ChartConfig;
import lib.chart.renderer.SeriesRenderer;
import lib.chart.types.PointShape;

public class ChartCanvas extends View {
    private final ChartDataSet dataSet;
    private final ChartConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartCanvas(Context context, ChartDataSet dataSet, ChartConfig config) {
        super(context);
        this.dataSet = dataSet;
        this.config = config;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ChartConfig c = config;
        int w = getWidth();
        int h = getHeight();
        float legendHeight = c.showLegend ? c.legendTextSize + 8 : 0;
        float xLabelsHeight = c.labelsTextSize + 6 + (c.xTitle.length() > 0 ? c.axisTitleTextSize + 4 : 0);
        float left = c.margins[1];
        float top = c.margins[0];
        float right = w - c.margins[3];
        float bottom = h - Math.max(c.margins[2], xLabelsHeight) - legendHeight;
        if (right <= left || bottom <= top) {
            return;
        }
        ChartSeries[] series = dataSet.getSeries();
        int count = Math.min(series.length, c.getSeriesRendererCount());

        // range: the set minimum/maximum, else the data's extent
        double[] range = new double[] { c.xMin, c.xMax, c.yMin, c.yMax };
        for (int i = 0; i < count; i++) {
            for (int k = 0; k < series[i].getItemCount(); k++) {
                widen(range, 0, series[i].getX(k), c.xMin, c.xMax);
                widen(range, 2, series[i].getY(k), c.yMin, c.yMax);
            }
        }
        for (int i = 0; i < 4; i += 2) {
            if (Double.isNaN(range[i]) || Double.isNaN(range[i + 1])) {
                range[i] = 0;
                range[i + 1] = 1;
            } else if (range[i] == range[i + 1]) {
                range[i + 1] = range[i] + 1;
            }
        }
        float xScale = (float) ((right - left) / (range[1] - range[0]));
        float yScale = (float) ((bottom - top) / (range[3] - range[2]));

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(c.marginsColor);
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, bottom, w, h, paint);
        canvas.drawRect(0, top, left, bottom, paint);
        canvas.drawRect(right, top, w, bottom, paint);

        // labels and grid
        paint.setTextSize(c.labelsTextSize);
        paint.setColor(c.xLabelsColor != null ? c.xLabelsColor : c.labelsColor);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> e : labels(c.xTextLabels, c.xLabels, range[0], range[1]).entrySet()) {
            float x = left + (float) (e.getKey() - range[0]) * xScale;
            canvas.drawText(e.getValue(), x, bottom + c.labelsTextSize + 2, paint);
            gridLine(canvas, x, top, x, bottom);
        }
        paint.setColor(c.yLabelsColor != null ? c.yLabelsColor : c.labelsColor);
        paint.setTextAlign(c.yLabelsAlign);
        float labelX = c.yLabelsAlign == Paint.Align.RIGHT ? left - 4
                : c.yLabelsAlign == Paint.Align.LEFT ? 2 : left / 2;
        for (Map.Entry<Double, String> e : labels(c.yTextLabels, c.yLabels, range[2], range[3]).entrySet()) {
            float y = bottom - (float) (e.getKey() - range[2]) * yScale;
            canvas.drawText(e.getValue(), labelX, y + c.labelsTextSize / 3, paint);
            gridLine(canvas, left, y, right, y);
        }

        // axis titles
        paint.setColor(c.labelsColor);
        paint.setTextSize(c.axisTitleTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(c.xTitle, (left + right) / 2, bottom + c.labelsTextSize + c.axisTitleTextSize + 6, paint);
        canvas.save();
        canvas.rotate(-90, c.axisTitleTextSize, (top + bottom) / 2);
        canvas.drawText(c.yTitle, c.axisTitleTextSize, (top + bottom) / 2, paint);
        canvas.restore();

        // axes
        paint.setColor(c.axesColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // series i is drawn with renderer i, clipped to the plot
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int i = 0; i < count; i++) {
            SeriesRenderer r = c.getSeriesRendererAt(i);
            int n = series[i].getItemCount();
            if (n == 0) {
                continue;
            }
            Path line = new Path();
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int k = 0; k < n; k++) {
                xs[k] = left + (float) (series[i].getX(k) - range[0]) * xScale;
                ys[k] = bottom - (float) (series[i].getY(k) - range[2]) * yScale;
                if (k == 0) {
                    line.moveTo(xs[k], ys[k]);
                } else {
                    line.lineTo(xs[k], ys[k]);
                }
            }
            if (r.fillBelowLine) {
                Path fill = new Path(line);
                fill.lineTo(xs[n - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(r.fillBelowLineColor);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(r.lineWidth);
            paint.setColor(r.color);
            canvas.drawPath(line, paint);
            if (r.pointStyle == PointShape.POINT && r.fillPoints) {
                paint.setStyle(Paint.Style.FILL);
                for (int k = 0; k < n; k++) {
                    canvas.drawCircle(xs[k], ys[k], c.pointSize / 2, paint);
                }
            }
        }
        canvas.restore();

        // legend: a line in the series colour and its title, in a row under the chart
        if (c.showLegend) {
            paint.setTextSize(c.legendTextSize);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            float y = h - 4;
            for (int i = 0; i < count; i++) {
                SeriesRenderer r = c.getSeriesRendererAt(i);
                paint.setColor(r.color);
                paint.setStrokeWidth(Math.max(r.lineWidth, 2));
                canvas.drawLine(x, y - c.legendTextSize / 3, x + 16, y - c.legendTextSize / 3, paint);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText(series[i].getTitle(), x + 20, y, paint);
                x += 30 + paint.measureText(series[i].getTitle());
            }
        }
    }

    private static void widen(double[] range, int i, double v, double setMin, double setMax) {
        if (Double.isNaN(setMin) && (Double.isNaN(range[i]) || v < range[i])) {
            range[i] = v;
        }
        if (Double.isNaN(setMax) && (Double.isNaN(range[i + 1]) || v > range[i + 1])) {
            range[i + 1] = v;
        }
    }

    private void gridLine(Canvas canvas, float x1, float y1, float x2, float y2) {
        if (config.showGrid) {
            int color = paint.getColor();
            paint.setColor(Color.argb(75, 200, 200, 200));
            canvas.drawLine(x1, y1, x2, y2, paint);
            paint.setColor(color);
        }
    }

    // Text labels, where the axis has any, replace the numeric ones; those fall on a round step.
    private static TreeMap<Double, String> labels(TreeMap<Double, String> textLabels, int count, double min,
            double max) {
        TreeMap<Double, String> result = new TreeMap<Double, String>();
        if (!textLabels.isEmpty()) {
            result.putAll(textLabels.subMap(min, true, max, true));
        } else if (count > 0) {
            double raw = (max - min) / count;
            double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
            double fraction = raw / magnitude;
            double step = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
            for (double v = Math.ceil(min / step) * step; v <= max + step / 1000; v += step) {
                double rounded = Math.round(v / step) * step;
                result.put(rounded, rounded == Math.rint(rounded) ? String.valueOf((long) rounded)
                        : String.valueOf((float) rounded));
            }
        }
        return result;
    }
}
