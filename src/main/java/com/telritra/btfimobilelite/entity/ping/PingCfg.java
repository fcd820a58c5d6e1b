/*
 * Ping test settings (repeat count, timeout, target address with its type, and packet size), with
 * a copy constructor and a round trip through an XML PingCfg element. saveToXml writes five child
 * elements in a fixed order. loadFromXml picks them out by name, so their order in the file does
 * not matter.
 */
package com.telritra.btfimobilelite.entity.ping;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PingCfg {
	public int testCount = 20;// ping次数
	public int timeOut = 3000;// pint超时时间
	public String address = "192.168.1.1";// ip地址或者域名
	/**
	 * Stored and serialized as a plain int; nothing here interprets its values.
	 */
	public int addressType = 0;
	/**
	 * Defaults to 1024 when no PktSize element is loaded.
	 */
	public int pktSize = 1024;

	public PingCfg() {
	}

	/**
	 * new String(config.address) throws NullPointerException when the source address is null.
	 */
	public PingCfg(PingCfg config) {
		this.testCount = config.testCount;
		this.timeOut = config.timeOut;
		this.address = new String(config.address);
		this.addressType = config.addressType;
		this.pktSize = config.pktSize;
	}

	/**
	 * Called with the parser on the PingCfg start tag; returns on the matching end tag. Missing
	 * elements leave the current values in place, for example 20 pings and a 3000 timeout on a
	 * fresh object. Non-numeric text in a numeric element throws NumberFormatException.
	 */
	public void loadFromXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
		int type;
		boolean finished = false;
		type = xmlPullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT && finished == false) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (!KPingCfg.equals(xmlPullParser.getName())) {
					if (KTestTime.equals(xmlPullParser.getName())) {
						// The TestTime element carries testCount, the same name saveToXml writes
						// it under.
						testCount = Integer.parseInt(xmlPullParser.nextText());
					} else if (KTimeOut.equals(xmlPullParser.getName())) {
						timeOut = Integer.parseInt(xmlPullParser.nextText());
					} else if (KAddress.equals(xmlPullParser.getName())) {
						// nextText leaves the parser on the Address end tag, which the END_TAG
						// case passes over because its name is not PingCfg.
						address = xmlPullParser.nextText();
					} else if (KAddressType.equals(xmlPullParser.getName())) {
						addressType = Integer.parseInt(xmlPullParser.nextText());
					} else if (KPktSize.equals(xmlPullParser.getName())) {
						pktSize = Integer.parseInt(xmlPullParser.nextText());
					} else {
						Logger.warn("PingCfg", "<func: loadFromXml> unknow tag:" + xmlPullParser.getName());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop on the closing tag without advancing, the caller moves on
				if (KPingCfg.equals(xmlPullParser.getName())) {
					finished = true;
					continue;
				}
				break;
			}
			type = xmlPullParser.next();
		}

	}

	final String tagTestTime = "TestTime";
	final String tagTimeOut = "TimeOut";
	final String tagAddress = "Address";
	final String tagAddressType = "AddressType";
	final String tagPktSize = "PktSize";

	/**
	 * Element names read and written by this class; existing XML only loads while these strings
	 * stay the same.
	 */
	final private static String KPingCfg = "PingCfg";
	final private static String KTestTime = "TestTime";
	final private static String KTimeOut = "TimeOut";
	final private static String KAddress = "Address";
	final private static String KAddressType = "AddressType";
	final private static String KPktSize = "PktSize";

	public void saveToXml(XmlSerializer xmlSerializer) throws IOException {
		/* --- XML Content --- */
		xmlSerializer.startTag(null, KPingCfg);
		xmlSerializer.startTag(null, KTestTime);
		xmlSerializer.text(this.testCount + "");
		xmlSerializer.endTag(null, KTestTime);

		xmlSerializer.startTag(null, KPktSize);
		xmlSerializer.text(this.pktSize + "");
		xmlSerializer.endTag(null, KPktSize);

		xmlSerializer.startTag(null, KTimeOut);
		xmlSerializer.text(this.timeOut + "");
		xmlSerializer.endTag(null, KTimeOut);
		// addressType
		xmlSerializer.startTag(null, KAddressType);
		xmlSerializer.text(this.addressType + "");
		xmlSerializer.endTag(null, KAddressType);
		// address
		xmlSerializer.startTag(null, KAddress);
		// Written as element text; the serializer escapes XML special characters, so any address
		// text round-trips.
		xmlSerializer.text(this.address);
		xmlSerializer.endTag(null, KAddress);
		xmlSerializer.endTag(null, KPingCfg);
	}
}
