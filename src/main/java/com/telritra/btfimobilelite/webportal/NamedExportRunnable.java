package com.telritra.btfimobilelite.webportal;

class NamedExportRunnable implements Runnable {
    final PingCase pingCase;

    String name;

    public NamedExportRunnable(PingCase pingcase, String s) {
        this.pingCase = pingcase;
        this.name = null;
        this.name = s;
    }

    public void run() {
        // Runs executeWithPath on whichever thread runs this Runnable.
        pingCase.executeWithPath(name);
    }
}
