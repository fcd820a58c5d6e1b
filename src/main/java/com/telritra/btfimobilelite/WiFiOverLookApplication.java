/*
 * Application subclass that stores itself in a static field at creation, so other code can reach
 * the application context.
 */
package com.telritra.btfimobilelite;

import android.app.Application;

public class WiFiOverLookApplication extends Application {
    private static WiFiOverLookApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static WiFiOverLookApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
