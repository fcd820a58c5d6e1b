package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;

import com.telritra.btfimobilelite.webportal.ColorPalette;

import java.util.List;
import java.util.Map;

public class SignalChart {

    /**
     * maxX and labelStep are computed once from this at class load, so later changes only affect
     * label text. With 1.0, maxX is 120 and labelStep is 20.
     */
    public static double scaleFactor = 1.0;
    public static final int maxX = (int) (120 / scaleFactor);
    public static final int labelStep = maxX / 6;
    private View chartView;
    private d.a.b.c_2 series;
    private d.a.c.d_2 renderer;
    private Context context;
    private List samples;

    public SignalChart(Context context, List samples) {
        this.context = context;
        this.samples = samples;
        series = new d.a.b.c_2();
        renderer = createBaseRenderer();
    }

    private d.a.c.d_2 resetRenderer() {
        // Drop all existing series renderers before adding a fresh one.
        for (int i = renderer.c() - 1; i >= 0; i--) {
            renderer.b(renderer.a(i));
        }

        d.a.c.f r1 = new d.a.c.f();
        r1.a(0xFF00E5EE);
        r1.a(d.a.a.d_2.POINT);
        r1.b(true);
        r1.a(true);
        r1.b(0xFF00E5EE);
        r1.a(2.0f);
        renderer.a(r1);

        renderer.b("Signal (dBm)");

        renderer.o(0);
        renderer.q(7);
        // Axis ranges: x from 0 to maxX, y from 0 to 90 (rssi + 120).
        renderer.a(0.0);
        renderer.b((double) maxX);
        renderer.c(0.0);
        renderer.d(90.0);
        return renderer;
    }

    private d.a.c.d_2 createBaseRenderer() {
        d.a.c.d_2 mRenderer = new d.a.c.d_2();
        mRenderer.e(16.0f);
        mRenderer.b(ColorPalette.DARK_GREY);
        mRenderer.c(0xFF000000);
        mRenderer.r(0x00104E8B);

        mRenderer.c(16.0f);
        mRenderer.b(16.0f);

        mRenderer.a(false, false);
        mRenderer.b(false, false);

        mRenderer.a(true);
        mRenderer.b(true);
        mRenderer.c(true);
        mRenderer.d(false);

        mRenderer.o(0);
        mRenderer.q(10);

        mRenderer.b(16.0f);
        mRenderer.v(0xFF000000);
        mRenderer.a(0, 0xFF000000);
        mRenderer.a(new int[] { 20, 55, 10, 10 });
        mRenderer.a(Paint.Align.RIGHT);
        mRenderer.a("Time (s)");
        // X labels fall every labelStep: 0 is "-120", 20 is "-100", and so on up to 120, which is
        // "0".
        for (int i = 0; i <= maxX; i++) {
            if (i % labelStep == 0) {
                if (i == maxX) {
                    mRenderer.a(i, "" + (int)((maxX - i) * scaleFactor));
                } else {
                    mRenderer.a(i, "-" + (int)((maxX - i) * scaleFactor));
                }
            }
        }

        // Y values are stored as rssi + 120, so these labels span -120 dBm to -40 dBm.
        mRenderer.b(0.0, "-120");
        mRenderer.b(20.0, "-100");
        mRenderer.b(40.0, "-80");
        mRenderer.b(60.0, "-60");
        mRenderer.b(80.0, "-40");
        return mRenderer;
    }

    private d.a.b.c_2 buildDataset() {
        for (int i = series.b().length - 1; i >= 0; i--) {
            series.a(i);
        }
        d.a.b.d_2 s1 = new d.a.b.d_2("信号强度");

        if (samples == null || samples.size() == 0) {
            s1.a(0.0, 0.0);
            series.a(s1);
            return series;
        }
        int N = samples.size();
        for (int i = 0; i < N; i++) {
            Map sample = (Map) samples.get(i);
            for (Object key : sample.keySet()) {
                // The last sample lands on maxX, so 3 samples get x = 118, 119 and 120. Every
                // value in one sample map shares that x.
                int x = maxX - (N - 1) + i;
                // Offset by 120, so -70 dBm becomes 50, inside the 0 to 90 y range.
                s1.a(x, (Double)sample.get(key) + 120.0);
            }
        }

        series.a(s1);
        return series;
    }

    /**
     * Does nothing until createView has run. It rebuilds into the same series and renderer objects
     * that were handed to the chart view, then redraws.
     */
    public void refresh() {
        if (chartView != null) {
            buildDataset();
            resetRenderer();
            chartView.invalidate();
        }
    }

    /**
     * The dataset and renderer must be built before the chart view is created from them.
     */
    public View createView() {
        series = buildDataset();
        renderer = resetRenderer();
        chartView = d.a.a_2.a(context, series, renderer);
        return chartView;
    }
}
