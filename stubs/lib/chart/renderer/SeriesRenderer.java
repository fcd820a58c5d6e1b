// Stand-in for the line-chart library's per-series renderer (not served by any registry): how one series
// is drawn. ChartCanvas reads the fields.
package lib.chart.renderer;

import android.graphics.Color;

import lib.chart.types.PointShape;

public class SeriesRenderer {
    public int color = Color.BLUE;
    public float lineWidth = 1f;
    public PointShape pointStyle;
    public boolean fillPoints;
    public boolean fillBelowLine;
    public int fillBelowLineColor = Color.argb(125, 0, 0, 200);

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPointStyle(PointShape pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setFillBelowLine(boolean fillBelowLine) {
        this.fillBelowLine = fillBelowLine;
    }

    public void setFillBelowLineColor(int color) {
        this.fillBelowLineColor = color;
    }
}
