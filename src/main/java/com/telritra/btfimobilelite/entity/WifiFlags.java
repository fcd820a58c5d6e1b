package com.telritra.btfimobilelite.entity;

/**
 * Start-up flags of the service: whether external storage is mounted, and whether this is the
 * first start of the installed version.
 */
public class WifiFlags {
	/**
	 * Defaults assume storage is mounted and this is not a first start.
	 */
	public boolean storageMounted = true;
	public boolean firstStarted = false;
}
