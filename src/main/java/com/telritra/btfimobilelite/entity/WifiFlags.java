package com.telritra.btfimobilelite.entity;

/**
 * the wifi state flag
 *
 */
public class WifiFlags {
	/**
	 * Defaults assume wifi is on and nothing is connected.
	 */
	public boolean wifiEnabled = true;
	public boolean connected = false;
}
