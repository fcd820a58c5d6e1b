/*
 * Mutable stop flag that an export run and its cases share; it starts false and is set to ask the
 * export to stop.
 */
package com.telritra.btfimobilelite.webportal;

public class ExportStopState {
    private boolean stopped;

    public ExportStopState() {
        stopped = false;
    }

    public void setStopped(boolean flag) {
        stopped = flag;
    }

    public boolean isStopped() {
        return stopped;
    }
}
