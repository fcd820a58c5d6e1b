/*
 * Runnable that calls the owning HttpCase's startTest with the stored path.
 */
package com.telritra.btfimobilelite.webportal;

class PathTask implements Runnable {
	final HttpCase owner;
	String path = null;

	public PathTask(HttpCase httpCase, String path) {
		owner = httpCase;
		this.path = path;
	}

	@Override
	public void run() {
		owner.startTest(path);
	}
}
