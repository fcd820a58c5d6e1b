/*
 * Static helpers that turn raw network values and case state into what the UI checks or shows;
 * none keeps state.
 */
package com.telritra.btfimobilelite.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.webportal.ColorPalette;

public class IpAddressUtil 
{
	// DhcpInfo ints hold the first octet in the lowest byte
	public static InetAddress intToInetAddress(int hostAddress)
	{
		// Example: 0x0100A8C0 gives the bytes C0, A8, 00, 01, that is 192.168.0.1.
		byte[] addressBytes = { (byte) (0xff & hostAddress), (byte) (0xff & (hostAddress >> 8)),
				(byte) (0xff & (hostAddress >> 16)), (byte) (0xff & (hostAddress >> 24)) };
		try {
			return InetAddress.getByAddress(addressBytes);
		} catch (UnknownHostException e) {
			// getByAddress throws only for an illegal array length, and this array always has four
			// bytes.
			throw new AssertionError();
		}
	}

	// dotted IPv4: 4 parts of 0..255
	public static boolean isValidIp(String ip)
	{
		if (ip == null || !ip.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		for (String part : ip.split("\\.")) {
			if (Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	// 80, 60, 40 or 0 for strong to no signal
	public static int getSignalLevel(int rssi)
	{
		// Example: -65 fails the first test and passes the second, giving 60; exactly -80 gives
		// 40, and -81 gives 0.
		if (rssi >= -60) {
			return 80;
		} else if (rssi >= -70) {
			return 60;
		} else if (rssi >= -80) {
			return 40;
		}
		return 0;
	}

	// tile colour: grey if unsupported, orange while running, else blue
	public static int getStatusColor(BaseCase testCase)
	{
		if (!testCase.isSupported()) {
			return ColorPalette.LIGHT_GREY;
		} else if (testCase.getState() != 0) {
			return ColorPalette.ORANGE;
		}
		return ColorPalette.BLUE;
	}
}
