/*
 * Web test settings, held as plain fields: operator, user name, password, test address, number of
 * test runs, whether to keep the login state, and an address position. The copy constructor copies
 * every field. saveToXml and loadFromXml map each field to one child of a WebCfg element, using
 * the name constants below for both directions. Null strings are written as empty elements.
 */
package com.telritra.btfimobilelite.entity.web;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class WebCfg implements Serializable {
	public String operators;
	public String userName;
	public String password;
	public String testAddress;
	/**
	 * Defaults apply when the matching element is missing: 10 test runs and an address position of
	 * 1.
	 */
	public int totalTestTimes = 10;
	public boolean saveLoginState;
	public int addressPosition =1;
	public WebCfg() {
	}

	/**
	 * Copies references for the String fields; Strings are immutable, so later changes to either
	 * object stay separate.
	 */
	public WebCfg(WebCfg cfg) {
		this.operators = cfg.operators;
		this.userName = cfg.userName;
		this.password = cfg.password;
		this.testAddress = cfg.testAddress;
		this.totalTestTimes = cfg.totalTestTimes;
		this.saveLoginState = cfg.saveLoginState;
		this.addressPosition = cfg.addressPosition;
	}

	/**
	 * Called on the WebCfg start tag; returns on its end tag without advancing. Only the fields
	 * whose elements appear are changed. A non-numeric TotalTestTimes or mAddressPostion value
	 * throws NumberFormatException.
	 */
	public void loadFromXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
		int type;
		boolean finished = false;
		type = xmlPullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT && finished == false) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (!KWebCfg.equals(xmlPullParser.getName())) {
					if (KOPerators.equals(xmlPullParser.getName())) {
						this.operators = xmlPullParser.nextText();
					} else if (KUserName.equals(xmlPullParser.getName())) {
						this.userName = xmlPullParser.nextText();
					} else if (KPassword.equals(xmlPullParser.getName())) {
						this.password = xmlPullParser.nextText();
					} else if (KTestAddress.equals(xmlPullParser.getName())) {
						this.testAddress = xmlPullParser.nextText();
					} else if (KTotalTestTimes.equals(xmlPullParser.getName())) {
						this.totalTestTimes = Integer.parseInt(xmlPullParser.nextText());
					} else if (KAddressPostion.equals(xmlPullParser.getName())) {
						this.addressPosition = Integer.parseInt(xmlPullParser.nextText());
					} else if (KSaveLoginState.equals(xmlPullParser.getName())) {
						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// text, including an empty element, gives false and never throws.
						this.saveLoginState = Boolean.valueOf(xmlPullParser.nextText());
					} else {
						Logger.warn("WebCfg", "<func: loadFromXml> unknow tag:" + xmlPullParser.getName());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop on the closing tag without advancing, the caller moves on
				if (KWebCfg.equals(xmlPullParser.getName())) {
					finished = true;
					continue;
				}
				break;
			}
			type = xmlPullParser.next();
		}

	}

	private static final String KWebCfg = "WebCfg";
	/**
	 * The exact spelling and case of these names ("oPerators", "mAddressPostion",
	 * "isSaveLoginState") must match the XML being read, because the lookup uses a case-sensitive
	 * equals.
	 */
	private static final String KOPerators = "oPerators";
	private static final String KUserName = "UserName";
	private static final String KPassword = "Password";
	private static final String KTestAddress = "TestAddress";
	private static final String KTotalTestTimes = "TotalTestTimes";
	private static final String KAddressPostion = "mAddressPostion";
	private static final String KSaveLoginState = "isSaveLoginState";

	public void saveToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag(null, KWebCfg);
		xmlSerializer.startTag(null, KOPerators);
		// A null field becomes an empty element, so after a round trip it reads back as empty
		// text, not null.
		xmlSerializer.text(this.operators == null ? "" : this.operators);
		xmlSerializer.endTag(null, KOPerators);

		xmlSerializer.startTag(null, KUserName);
		xmlSerializer.text(this.userName == null ? "" : this.userName);
		xmlSerializer.endTag(null, KUserName);

		xmlSerializer.startTag(null, KPassword);
		xmlSerializer.text(this.password == null ? "" : this.password);
		xmlSerializer.endTag(null, KPassword);

		xmlSerializer.startTag(null, KTestAddress);
		xmlSerializer.text(this.testAddress == null ? "" : this.testAddress);
		xmlSerializer.endTag(null, KTestAddress);

		xmlSerializer.startTag(null, KTotalTestTimes);
		xmlSerializer.text(this.totalTestTimes + "");
		xmlSerializer.endTag(null, KTotalTestTimes);

		xmlSerializer.startTag(null, KAddressPostion);
		xmlSerializer.text(this.addressPosition + "");
		xmlSerializer.endTag(null, KAddressPostion);

		xmlSerializer.startTag(null, KSaveLoginState);
		// boolean + "" gives "true" or "false", which Boolean.valueOf in loadFromXml turns back
		// into the same value.
		xmlSerializer.text(this.saveLoginState + "");
		xmlSerializer.endTag(null, KSaveLoginState);
		xmlSerializer.endTag(null, KWebCfg);
	}

}
