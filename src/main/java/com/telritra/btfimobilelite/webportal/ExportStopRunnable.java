package com.telritra.btfimobilelite.webportal;

class ExportStopRunnable implements Runnable {
    final PingCase pingCase;

    ExportStopRunnable(PingCase pingcase) {
        this.pingCase = pingcase;
    }

    public void run() {
        // Calls PingCase.execute on whichever thread runs this Runnable.
        pingCase.execute();
    }
}
