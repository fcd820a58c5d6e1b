/*
 * Runnable that hands one report path, fixed when it is built, to PingCase.readReportByPath, so
 * the read can be given to a thread or handler.
 */
package com.telritra.btfimobilelite.webportal;

class PingRecordReadTask implements Runnable {
    final PingCase pingCase;

    String path;

    public PingRecordReadTask(PingCase pingCase, String path) {
        this.pingCase = pingCase;
        this.path = path;
    }

    public void run() {
        // Runs readReportByPath on whichever thread runs this Runnable.
        pingCase.readReportByPath(path);
    }
}
