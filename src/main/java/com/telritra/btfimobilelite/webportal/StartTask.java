/*
 * Runnable that calls the owning HttpCase's executeTest.
 */
package com.telritra.btfimobilelite.webportal;

class StartTask implements Runnable {
	final HttpCase owner;

	StartTask(HttpCase httpCase) {
		owner = httpCase;
	}

	@Override
	public void run() {
		owner.executeTest();
	}
}
