/*
 * Copies one Android ScanResult into a plain object, uppercasing the BSSID and shortening the
 * capability string. The company comes either from a MacCompanyDb lookup on the uppercased BSSID
 * or from the caller.
 */
package com.telritra.btfimobilelite.entity;

import android.net.wifi.ScanResult;

import com.telritra.btfimobilelite.util.MacCompanyDb;

/**
 * the basic scan info
 *
 */
public class ScanResultInfo {
	public String ssid;
	public String bssid;
	public String company;
	public String capability;
	public int level;
	public int frequency;
	
	public ScanResultInfo() {
		
	}
	
	public ScanResultInfo(ScanResult rst) {
		this.ssid = new String(rst.SSID);
		this.bssid = new String(rst.BSSID.toUpperCase());
		this.company = MacCompanyDb.getInstance().getCompanyViaMac(bssid);
		this.capability = simplifyCapability(rst.capabilities);
		this.level = rst.level;
		this.frequency = rst.frequency;
	}
	
	/**
	 * Lets the caller supply the company and skip the MacCompanyDb lookup.
	 */
	public ScanResultInfo(ScanResult rst, String company) {
		this.ssid = new String(rst.SSID);
		this.bssid = new String(rst.BSSID.toUpperCase());
		this.company = company;
		this.capability = simplifyCapability(rst.capabilities);
		this.level = rst.level;
		this.frequency = rst.frequency;
	}
	
	/**
	 * For "[WPA-PSK-CCMP][WPA2-PSK-CCMP+TKIP][ESS]", the cipher suffixes go first, leaving
	 * "[WPA-PSK][WPA2-PSK][ESS]". The pair merges to "[WPA/WPA2-PSK][ESS]", and removing [ESS]
	 * gives "[WPA/WPA2-PSK]". A bare "[ESS]" becomes "[OPEN]", and null returns "UNKOWN".
	 */
	public static String simplifyCapability(String cap) {
		if (cap == null) {
			return "UNKOWN";
		}
		cap = cap.replace("-CCMP", "").replace("-TKIP", "")
				.replace("+CCMP", "").replace("+TKIP", "")
				.replace("-preauth", "")
				.replace("[WPA-PSK][WPA2-PSK]", "[WPA/WPA2-PSK]")
				.replace("[WPA-EAP][WPA2-EAP]", "[WPA/WPA2-EAP]");
		if ("[ESS]".equalsIgnoreCase(cap)) {
			cap = "[OPEN]";
		} else {
			cap = cap.replace("[ESS]", "");
		}
		return cap;
	}
}
