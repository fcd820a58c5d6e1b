/*
 * Holds the details of the connected access point and turns them into three forms: a
 * field-by-field copy, rows of Title/Value maps for display, and an XML element named
 * ApConnectionInfo with one child per field. saveToXml and loadFromXml share the same key
 * constants, so a saved element loads back into the same fields. serverAddr and macAddress are
 * neither written nor read, and capability is written but not displayed. The default constructor
 * fills placeholder values so every string field is set before WifiStateReceiver overwrites them.
 */
package com.telritra.btfimobilelite.entity;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ApConnectionInfo {
	/**
	 * Tag names shared by saveToXml and loadFromXml. On load the first four are matched ignoring
	 * case and the rest must match exactly.
	 */
	final String essidKey = "ESSID";
	final String bssidKey = "BSSID";
	final String companyKey = "Company";
	final String capabilityKey = "Capability";
	final String authModeKey = "AuthMode";
	final String signalLevelKey = "SignalLevel";
	final String isDhcpKey = "IsDhcp";
	final String ipAddrKey = "IpAddr";
	final String netMaskKey = "NetMask";
	final String gateWayKey = "GateWay";
	final String firstDnsKey = "FirstDns";
	final String secondDnsKey = "SecondDns";
	final String linkSpeedKey = "LinkSpeed";
	
	public String ssid;
	public String bssid;
	public String macAddress;
	public String company;
	public String capability;
	public int linkSpeed;// Mbps

	public int authMode;
	public int signalLevel;// dBm

	public boolean isDhcp;
	public String ipAddr;
	public String netMask;
	public String gateWay;
	public String serverAddr;
	public String firstDns;
	public String secondDns;

	/**
	 * Placeholder values shown until a real connection fills them in.
	 */
	public ApConnectionInfo() {
		ssid = "BTFIMobile";
		bssid = "00:00:00:00:00:00";
		macAddress = "00:00:00:00:00:00";
		company = "UNKNOWN";
		capability = "UNKNOWN";
		linkSpeed = 1;
		authMode = 0;
		signalLevel = -75;
		isDhcp = true;
		ipAddr = "192.168.1.100";
		netMask = "255.255.255.0";
		gateWay = "192.168.1.1";
		serverAddr = "192.168.1.1";
		firstDns = "192.168.1.1";
		secondDns = "0.0.0.0";
	}

	/**
	 * On null it only logs, so every field keeps its Java default: null strings, 0 and false.
	 * Otherwise every string field of info must be non-null, since new String on null throws
	 * NullPointerException.
	 */
	public ApConnectionInfo(ApConnectionInfo info) {
		if(info == null) {
			Logger.error("ApConnectionInfo",
					"<func: ApConnectionInfo> failed to assert info, it is null.");
		} else {
			this.ssid = new String(info.ssid);
			this.bssid = new String(info.bssid);
			this.macAddress = new String(info.macAddress);
			this.company = new String(info.company);
			this.capability = new String(info.capability);
			this.ipAddr = new String(info.ipAddr);
			this.netMask = new String(info.netMask);
			this.gateWay = new String(info.gateWay);
			this.serverAddr = new String(info.serverAddr);
			this.firstDns = new String(info.firstDns);
			this.secondDns = new String(info.secondDns);
			this.authMode = info.authMode;
			this.signalLevel = info.signalLevel;
			this.linkSpeed = info.linkSpeed;
			this.isDhcp = info.isDhcp;
		}
	}
	
	/**
	 * Builds ten rows in display order: ESSID, BSSID, Company, SignalLevel, LinkSpeed, IpAddr,
	 * NetMask, GateWay, FirstDns, SecondDns. Each row is a map with keys Title and Value. The map
	 * names do not follow this order: map09 is the fifth row.
	 */
	public List toDisplayList() {
		List list = new ArrayList();
		Map map01 = new HashMap();
		map01.put("Title", "ESSID:");
		map01.put("Value", this.ssid);
		list.add(map01);
		
		Map map02 = new HashMap();
		map02.put("Title", "BSSID:");
		map02.put("Value", this.bssid);
		list.add(map02);
		
		Map map03 = new HashMap();
		map03.put("Title", "Company:");
		map03.put("Value", this.company);
		list.add(map03);
		
		Map map04 = new HashMap();
		map04.put("Title", "SignalLevel:");
		// A level of -75 is shown as "-75 dBm".
		map04.put("Value", this.signalLevel + " " + "dBm");
		list.add(map04);

		Map map09 = new HashMap();
		map09.put("Title", "LinkSpeed:");
		// -1 is shown as UNKNOWN; 54 is shown as "54 Mbps".
		if(this.linkSpeed == -1) {
			map09.put("Value", "UNKNOWN");
		} else {
			map09.put("Value", this.linkSpeed + " " + "Mbps");
		}
		list.add(map09);
		
		Map map05 = new HashMap();
		map05.put("Title", "IpAddr:");
		map05.put("Value", this.ipAddr);
		list.add(map05);
		
		Map map06 = new HashMap();
		map06.put("Title", "NetMask:");
		map06.put("Value", this.netMask);
		list.add(map06);
		
		Map map07 = new HashMap();
		map07.put("Title", "GateWay:");
		map07.put("Value", this.gateWay);
		list.add(map07);
		
		Map map08 = new HashMap();
		map08.put("Title", "FirstDns:");
		map08.put("Value", this.firstDns);
		list.add(map08);
		
		Map map10 = new HashMap();
		map10.put("Title", "SecondDns:");
		map10.put("Value", this.secondDns);
		list.add(map10);
		
		return list;
	}
	

	/**
	 * Reads from the parser's current event onward. It stops at END_DOCUMENT or at the closing
	 * ApConnectionInfo tag and leaves the parser on that tag for the caller. Fields whose tags are
	 * absent keep their current values, so loading onto a default instance keeps the placeholders.
	 */
	public void loadFromXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int event = parser.getEventType();
		boolean done = false;
		while (event != XmlPullParser.END_DOCUMENT && !done) {
			switch (event) {
				case XmlPullParser.END_TAG:
					if ("ApConnectionInfo".equals(parser.getName())) {
						done = true;
						// stop on the closing tag without advancing the parser
						continue;
					}
					break;
				case XmlPullParser.START_TAG:
					// The wrapper's own start tag carries no value, so it is passed over.
					if ("ApConnectionInfo".equals(parser.getName()))
						break;
					if (essidKey.equalsIgnoreCase(parser.getName())) {
						// nextText consumes the text and leaves the parser on the child's end tag.
						// The next loop pass sees that END_TAG with another name and ignores it.
						ssid = parser.nextText();
					} else if (bssidKey.equalsIgnoreCase(parser.getName())) {
						bssid = parser.nextText().toUpperCase();
					} else if (companyKey.equalsIgnoreCase(parser.getName())) {
						company = parser.nextText();
					} else if (capabilityKey.equalsIgnoreCase(parser.getName())) {
						capability = parser.nextText();
					} else if (authModeKey.equals(parser.getName())) {
						// Non-numeric text makes Integer.parseInt throw NumberFormatException,
						// which leaves loadFromXml with the fields read so far already set.
						authMode = Integer.parseInt(parser.nextText());
					} else if (signalLevelKey.equals(parser.getName())) {
						signalLevel = Integer.parseInt(parser.nextText());
					} else if(linkSpeedKey.equals(parser.getName())) {
						linkSpeed = Integer.parseInt(parser.nextText());
					} else if (isDhcpKey.equals(parser.getName())) {
						// Any positive number means true, and 0 or a negative number means false.
						// This matches the 1 or 0 that saveToXml writes.
						isDhcp = (Integer.parseInt(parser.nextText()) > 0) ? true
								: false;
					} else if (ipAddrKey.equals(parser.getName())) {
						ipAddr = parser.nextText();
					} else if (netMaskKey.equals(parser.getName())) {
						netMask = parser.nextText();
					} else if (gateWayKey.equals(parser.getName())) {
						gateWay = parser.nextText();
					} else if (firstDnsKey.equals(parser.getName())) {
						firstDns = parser.nextText();
					} else if (secondDnsKey.equals(parser.getName())) {
						secondDns = parser.nextText();
					} else {
						// Only the unknown tag's name is logged. Its content is not consumed, so
						// the parser steps through it event by event.
						Logger.warn("ApConnectionInfo", 
								"<func: loadFromXml> unknow tag:" 
								+ parser.getName());
					}
					break;
				default:
					break;
			}
			event = parser.next();
		}
	}

	/**
	 * Writes the element in a fixed child order with no namespace. The caller must already have
	 * started the document on the serializer and must end it afterwards.
	 */
	public void saveToXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "ApConnectionInfo");
		{
			serializer.startTag(null, essidKey);
			serializer.text(ssid);
			serializer.endTag(null, essidKey);

			serializer.startTag(null, bssidKey);
			serializer.text(bssid);
			serializer.endTag(null, bssidKey);

			serializer.startTag(null, companyKey);
			serializer.text(company);
			serializer.endTag(null, companyKey);
			
			serializer.startTag(null, capabilityKey);
			serializer.text(capability);
			serializer.endTag(null, capabilityKey);

			serializer.startTag(null, authModeKey);
			// Numbers are written as decimal text, which loadFromXml parses back with
			// Integer.parseInt.
			serializer.text(authMode + "");
			serializer.endTag(null, authModeKey);

			serializer.startTag(null, signalLevelKey);
			serializer.text(signalLevel + "");
			serializer.endTag(null, signalLevelKey);
			
			serializer.startTag(null, linkSpeedKey);
			serializer.text(linkSpeed + "");
			serializer.endTag(null, linkSpeedKey);

			serializer.startTag(null, isDhcpKey);
			// The boolean is stored as 1 or 0, read back by loadFromXml's greater-than-zero test.
			if (isDhcp) {
				serializer.text("1");
			} else {
				serializer.text("0");
			}
			serializer.endTag(null, isDhcpKey);

			serializer.startTag(null, ipAddrKey);
			serializer.text(ipAddr);
			serializer.endTag(null, ipAddrKey);

			serializer.startTag(null, netMaskKey);
			serializer.text(netMask);
			serializer.endTag(null, netMaskKey);

			serializer.startTag(null, gateWayKey);
			serializer.text(gateWay);
			serializer.endTag(null, gateWayKey);

			serializer.startTag(null, firstDnsKey);
			serializer.text(firstDns);
			serializer.endTag(null, firstDnsKey);

			serializer.startTag(null, secondDnsKey);
			serializer.text(secondDns);
			serializer.endTag(null, secondDnsKey);
		}
		serializer.endTag(null, "ApConnectionInfo");
	}
}
