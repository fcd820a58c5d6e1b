/*
 * Outcome of a single ping attempt, whether it succeeded and its time cost, kept in an XML
 * PingReport element with IsSuccess and TimeCost children.
 */
package com.telritra.btfimobilelite.entity.ping;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PingReport {
	public boolean success;
	public int timeCost;

	/**
	 * A fresh report reads as failed with zero cost until it is set or loaded.
	 */
	public PingReport() {
		success = false;
		timeCost = 0;
	}

	public void loadFromXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
		int type;
		boolean finished = false;
		type = xmlPullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT && finished == false) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (!KPingReport.equals(xmlPullParser.getName())) {
					if (KIsSuccess.equals(xmlPullParser.getName())) {
						// Any positive number reads as success, so "1" or "5" gives true and "0"
						// or "-1" gives false; text such as "true" throws NumberFormatException.
						success = Integer.parseInt(xmlPullParser.nextText()) > 0;
					} else if (KTimeCost.equals(xmlPullParser.getName())) {
						timeCost = Integer.parseInt(xmlPullParser.nextText());
					}  else {
						Logger.warn("PingReport", "<func: loadFromXml> unknow tag:" + xmlPullParser.getName());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop on the closing tag without advancing, the caller moves on
				if (KPingReport.equals(xmlPullParser.getName())) {
					finished = true;
					continue;
				}
				break;
			}
			type = xmlPullParser.next();
		}
	}

	final String tagIsSuccess = "IsSuccess";
	final String tagTimeCost = "TimeCost";
	
	
	/**
	 * Public so other code can refer to these element names.
	 */
	final public static String KPingReport="PingReport";
	final public static String KIsSuccess ="IsSuccess";
	final public static String KTimeCost ="TimeCost";

	public void saveToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag(null, KPingReport);
		xmlSerializer.startTag(null, KIsSuccess);
		// Written as 1 or 0 so that the > 0 test in loadFromXml restores the same value.
		if (success) {
			xmlSerializer.text("1");
		} else {
			xmlSerializer.text("0");
		}
		xmlSerializer.endTag(null, KIsSuccess);

		xmlSerializer.startTag(null, KTimeCost);
		xmlSerializer.text(this.timeCost + "");
		xmlSerializer.endTag(null, KTimeCost);

		xmlSerializer.endTag(null, KPingReport);

	}

}
