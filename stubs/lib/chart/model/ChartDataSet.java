// Stand-in for the line-chart library's multi-series dataset (not served by any registry).
package lib.chart.model;

import java.util.ArrayList;
import java.util.List;

public class ChartDataSet {
    private final List<ChartSeries> series = new ArrayList<ChartSeries>();

    public synchronized void addSeries(ChartSeries s) {
        series.add(s);
    }

    public synchronized void removeSeries(int index) {
        series.remove(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized ChartSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized ChartSeries[] getSeries() {
        return series.toArray(new ChartSeries[series.size()]);
    }
}
