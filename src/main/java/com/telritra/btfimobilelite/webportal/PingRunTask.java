/*
 * Runnable wrapper, so PingCase.execute can be started on another thread or posted elsewhere.
 */
package com.telritra.btfimobilelite.webportal;

class PingRunTask implements Runnable {
    final PingCase pingCase;

    PingRunTask(PingCase pingCase) {
        this.pingCase = pingCase;
    }

    public void run() {
        // Calls PingCase.execute on whichever thread runs this Runnable.
        pingCase.execute();
    }
}
