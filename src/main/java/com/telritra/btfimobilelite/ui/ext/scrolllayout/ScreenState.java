/*
 * Process-wide static state shared by the paging and dialog code. It holds screen size and density
 * read from the default display, the current page mirrored by ScrollLayout, and the gestureLocked
 * flag ScrollLayout checks before intercepting touches.
 */
package com.telritra.btfimobilelite.ui.ext.scrolllayout;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenState {
    public static boolean gestureLocked = false;
    public static boolean isPortrait = false;
    public static boolean isLocked = false;
    public static int screenHeight = 0;
    public static int screenWidth = 0;

    public static float screenDensity = 0;

    public static int currentPage = 0;
    public static int pageCount = 0;
    public static int pendingPage = 0;
    public static int offset = 0;

    public static void initScreenMetrics(Activity activity) {
        // Metrics are read only while any of them is still 0, but the page counters are reset on
        // every call.
        if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenDensity = dm.density;
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }
        currentPage = 0;
        pendingPage = 0;
    }

}
