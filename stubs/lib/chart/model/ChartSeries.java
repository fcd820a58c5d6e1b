// Stand-in for the line-chart library's x/y series (not served by any registry): a title and its points.
package lib.chart.model;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<double[]>();

    public ChartSeries(String title) {
        this.title = title;
    }

    // The scale index picks a y axis in the original library; every caller passes 0, so it is ignored.
    public ChartSeries(String title, int scale) {
        this(title);
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    public String getTitle() {
        return title;
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }
}
