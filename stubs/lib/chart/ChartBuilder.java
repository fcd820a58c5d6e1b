// Stand-in for the line-chart library's factory (not served by any registry): makes the view of a line chart.
package lib.chart;

import android.content.Context;

import lib.chart.model.ChartDataSet;
import lib.chart.renderer.ChartConfig;

public class ChartBuilder {
    public static ChartCanvas createChartView(Context context, ChartDataSet dataSet, ChartConfig config) {
        return new ChartCanvas(context, dataSet, config);
    }
}
