// Stand-in for the line-chart library's point style enum (AChartEngine-like, not served by any registry);
// only the style the app uses.
package lib.chart.types;

public enum PointShape {
    POINT
}
