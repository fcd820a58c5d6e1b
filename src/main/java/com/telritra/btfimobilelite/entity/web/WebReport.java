/*
 * Outcome of a web test: overall run and success counts with an overall flag, plus a success flag,
 * time used and success count for each of four stages (portal, login, web, logout). saveToXml
 * writes these 15 scalar fields, one child each, in a WebReport element. loadFromXml reads them
 * back by name. wifiState and reserved are not written or read, so they exist only in memory and
 * come back as null and 0 after a reload into a new object.
 */
package com.telritra.btfimobilelite.entity.web;

import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.PortalAction;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * With no explicit constructor, a new report starts with every count and time at 0, every flag
 * false and wifiState null.
 */
public class WebReport {
	
	/**
	 * Runs done so far and how many of them succeeded; saved under hasTestTimes and mSuccTimes.
	 */
	public int hasTestTimes;
	public int succTimes;
	public boolean isSucc;
	
	/**
	 * Per-stage success flags, each saved as "true" or "false".
	 */
	public boolean isPortalSucc;
	public boolean isLoginSucc;
	public boolean isWebSucc;
	public boolean isLogoutSucc;

	/**
	 * Per-stage time values, copied as raw ints; this class applies no unit or range check.
	 */
	public int portalUsedTime;
	public int loginUsedTime;
	public int webUsedTime;
	public int logoutUsedTime;

	/**
	 * Per-stage success counts, saved under the m-prefixed names in the constants below.
	 */
	public int portalSuccTimes;
	public int loginSuccTimes;
	public int webSuccTimes;
	public int logoutSuccTimes;

	/**
	 * Kept only in memory: saveToXml does not write it and loadFromXml never sets it.
	 */
	public PortalAction wifiState;
	public int reserved;
	

	/**
	 * Starts on the WebReport start tag, which the name check skips, and stops on the matching end
	 * tag so the caller's next() moves on. Each known child is read with nextText, which leaves
	 * the parser on that child's end tag. Fields without an element keep their values, so loading
	 * into a reused report mixes old and new data. Non-numeric text in a count or time element
	 * throws NumberFormatException.
	 */
	public void loadFromXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
		int type;
		boolean finished = false;
		type = xmlPullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT && finished == false) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (!KWebReport.equals(xmlPullParser.getName())) {
					if (KHasTestTimes.equals(xmlPullParser.getName())) {
						hasTestTimes = Integer.parseInt(xmlPullParser.nextText());
					} else if (KSuccTimes.equals(xmlPullParser.getName())) {
						succTimes = Integer.parseInt(xmlPullParser.nextText());
					} else if (KIsSucc.equals(xmlPullParser.getName())) {
						// parseBoolean yields true only for "true" in any letter case; "1", "yes"
						// or empty text give false and do not throw.
						isSucc = Boolean.parseBoolean(xmlPullParser.nextText());
					} else if (KIsPortalSucc.equals(xmlPullParser.getName())) {
						isPortalSucc = Boolean.parseBoolean(xmlPullParser.nextText());
					} else if (KIsLoginSucc.equals(xmlPullParser.getName())) {
						isLoginSucc = Boolean.parseBoolean(xmlPullParser.nextText());
					} else if (KIsWebSucc.equals(xmlPullParser.getName())) {
						isWebSucc = Boolean.parseBoolean(xmlPullParser.nextText());
					} else if (KIsLogoutSucc.equals(xmlPullParser.getName())) {
						isLogoutSucc = Boolean.parseBoolean(xmlPullParser.nextText());
					} else if (KPortalUsedTime.equals(xmlPullParser.getName())) {
						// For example, <portalUsedTime>350</portalUsedTime> sets portalUsedTime to
						// 350; other fields stay as they were.
						portalUsedTime = Integer.parseInt(xmlPullParser.nextText());
					} else if (KLoginUsedTime.equals(xmlPullParser.getName())) {
						loginUsedTime = Integer.parseInt(xmlPullParser.nextText());
					} else if (KWebUsedTime.equals(xmlPullParser.getName())) {
						webUsedTime = Integer.parseInt(xmlPullParser.nextText());
					} else if (KLogoutUsedTime.equals(xmlPullParser.getName())) {
						logoutUsedTime = Integer.parseInt(xmlPullParser.nextText());
					} else if (KPortalSuccTimes.equals(xmlPullParser.getName())) {
						portalSuccTimes = Integer.parseInt(xmlPullParser.nextText());
					} else if (KLoginSuccTimes.equals(xmlPullParser.getName())) {
						loginSuccTimes = Integer.parseInt(xmlPullParser.nextText());
					} else if (KWebSuccTimes.equals(xmlPullParser.getName())) {
						webSuccTimes = Integer.parseInt(xmlPullParser.nextText());
					} else if (KLogoutSuccTimes.equals(xmlPullParser.getName())) {
						logoutSuccTimes = Integer.parseInt(xmlPullParser.nextText());
					} else {
						// Only a warning: the unknown element is not skipped, so tags nested in it
						// are still matched against the names above.
						Logger.warn("WebReport", "<func: loadFromXml> unknow tag:" + xmlPullParser.getName());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop on the closing tag without advancing, the caller moves on
				if (KWebReport.equals(xmlPullParser.getName())) {
					finished = true;
					continue;
				}
				break;
			}
			type = xmlPullParser.next();
		}
	}

	final String tagHasTestTimes = "hasTestTimes";// 已测试次数
	final String tagSuccTimes = "mSuccTimes";// 成功次数
	final String tagIsSucc = "isSucc";
	final String tagIsPortalSucc = "isPortalSucc";
	final String tagIsLoginSucc = "isLoginSucc";
	final String tagIsWebSucc = "isWebSucc";
	final String tagIsLogoutSucc = "isLogoutSucc";
	final String tagPortalUsedTime = "portalUsedTime";// portal使用时间
	final String tagLoginUsedTime = "loginUsedTime";
	final String tagWebUsedTime = "webUsedTime";
	final String tagLogoutUsedTime = "logoutUsedTime";
	final String tagPortalSuccTimes = "mPortalSuccTimes";// portal成功次数
	final String tagLoginSuccTimes = "mLoginSuccTimes";
	final String tagWebSuccTimes = "mWebSuccTimes";
	final String tagLogoutSuccTimes = "mLogoutSuccTimes";

	/**
	 * Element names for both directions, matched case-sensitively; several differ from their field
	 * names (succTimes uses "mSuccTimes", portalSuccTimes uses "mPortalSuccTimes"), and files
	 * already written only load while these strings stay the same.
	 */
	final private static String KWebReport = "WebReport";
	final private static String KHasTestTimes = "hasTestTimes";
	final private static String KSuccTimes = "mSuccTimes";
	final private static String KIsSucc = "isSucc";
	final private static String KIsPortalSucc = "isPortalSucc";
	final private static String KIsLoginSucc = "isLoginSucc";
	final private static String KIsWebSucc = "isWebSucc";
	final private static String KIsLogoutSucc = "isLogoutSucc";
	final private static String KPortalUsedTime = "portalUsedTime";
	final private static String KLoginUsedTime = "loginUsedTime";
	final private static String KWebUsedTime = "webUsedTime";
	final private static String KLogoutUsedTime = "logoutUsedTime";
	final private static String KPortalSuccTimes = "mPortalSuccTimes";
	final private static String KLoginSuccTimes = "mLoginSuccTimes";
	final private static String KWebSuccTimes = "mWebSuccTimes";
	final private static String KLogoutSuccTimes = "mLogoutSuccTimes";

	/**
	 * The write order does not need to match the read side, because loadFromXml dispatches by
	 * element name.
	 */
	public void saveToXml(XmlSerializer xmlSerializer) throws IOException {
		/* --- XML Content --- */
		xmlSerializer.startTag(null, KWebReport);
		xmlSerializer.startTag(null, KHasTestTimes);
		xmlSerializer.text(this.hasTestTimes + "");
		xmlSerializer.endTag(null, KHasTestTimes);

		xmlSerializer.startTag(null, KSuccTimes);
		xmlSerializer.text(this.succTimes + "");
		xmlSerializer.endTag(null, KSuccTimes);

		xmlSerializer.startTag(null, KIsSucc);
		// boolean + "" produces "true" or "false", the form parseBoolean in loadFromXml reads
		// back.
		xmlSerializer.text(this.isSucc + "");
		xmlSerializer.endTag(null, KIsSucc);

		xmlSerializer.startTag(null, KIsPortalSucc);
		xmlSerializer.text(this.isPortalSucc + "");
		xmlSerializer.endTag(null, KIsPortalSucc);

		xmlSerializer.startTag(null, KIsLoginSucc);
		xmlSerializer.text(this.isLoginSucc + "");
		xmlSerializer.endTag(null, KIsLoginSucc);

		xmlSerializer.startTag(null, KIsWebSucc);
		xmlSerializer.text(this.isWebSucc + "");
		xmlSerializer.endTag(null, KIsWebSucc);

		xmlSerializer.startTag(null, KIsLogoutSucc);
		xmlSerializer.text(this.isLogoutSucc + "");
		xmlSerializer.endTag(null, KIsLogoutSucc);

		xmlSerializer.startTag(null, KPortalUsedTime);
		xmlSerializer.text(this.portalUsedTime + "");
		xmlSerializer.endTag(null, KPortalUsedTime);

		xmlSerializer.startTag(null, KLoginUsedTime);
		xmlSerializer.text(this.loginUsedTime + "");
		xmlSerializer.endTag(null, KLoginUsedTime);

		xmlSerializer.startTag(null, KWebUsedTime);
		xmlSerializer.text(this.webUsedTime + "");
		xmlSerializer.endTag(null, KWebUsedTime);

		xmlSerializer.startTag(null, KLogoutUsedTime);
		xmlSerializer.text(this.logoutUsedTime + "");
		xmlSerializer.endTag(null, KLogoutUsedTime);

		xmlSerializer.startTag(null, KPortalSuccTimes);
		xmlSerializer.text(this.portalSuccTimes + "");
		xmlSerializer.endTag(null, KPortalSuccTimes);

		xmlSerializer.startTag(null, KLoginSuccTimes);
		xmlSerializer.text(this.loginSuccTimes + "");
		xmlSerializer.endTag(null, KLoginSuccTimes);

		xmlSerializer.startTag(null, KWebSuccTimes);
		xmlSerializer.text(this.webSuccTimes + "");
		xmlSerializer.endTag(null, KWebSuccTimes);

		xmlSerializer.startTag(null, KLogoutSuccTimes);
		xmlSerializer.text(this.logoutSuccTimes + "");
		xmlSerializer.endTag(null, KLogoutSuccTimes);
		// The closing tag is the one loadFromXml stops on; leaving it out would make the loader
		// read on into the following elements.
		xmlSerializer.endTag(null, KWebReport);
	}

}
