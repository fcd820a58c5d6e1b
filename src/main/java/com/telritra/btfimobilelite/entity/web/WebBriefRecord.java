/*
 * Holds one web test run as a TestInfo record: its settings (WebCfg), its result (WebTestResult)
 * and the access point connection info, stored in an XML WebBriefRecord element. saveToXml writes
 * CaseId and TestTime, then lets each part serialize itself inside. loadFromXml walks parser
 * events and passes the parser to a part's loadFromXml when its opening tag appears. Each part
 * returns on its own closing tag, so the outer next() moves past it.
 */
package com.telritra.btfimobilelite.entity.web;

import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class WebBriefRecord extends TestInfo {

	public WebCfg webCfg;
	public WebTestResult webResult;
	public ApConnectionInfo apConnectionInfo;

	/**
	 * 261 is the default testIndex. The parts are created empty so loading can fill them in place.
	 */
	public WebBriefRecord() {
		super();
		this.testIndex = 261;
		webCfg = new WebCfg();
		webResult = new WebTestResult();
		apConnectionInfo = new ApConnectionInfo();
	}

	/**
	 * Deep copy through each part's copy constructor, so the new record shares no part objects
	 * with the source.
	 */
	public WebBriefRecord(WebBriefRecord web) {
		this.testIndex = web.testIndex;
		this.testTimeMillis = web.testTimeMillis;
		this.caseId = web.caseId;
		this.webCfg = new WebCfg(web.webCfg);
		webResult = new WebTestResult(web.webResult);
		apConnectionInfo = new ApConnectionInfo(web.apConnectionInfo);
	}

	/**
	 * The WebBriefRecord start tag is skipped by the name check, and absent elements keep their
	 * current values. CaseId text fills testIndex, matching saveToXml. Non-numeric CaseId or
	 * TestTime text throws NumberFormatException.
	 */
	@Override
	public void loadFromXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
		int type;
		boolean finished = false;
		type = xmlPullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT && finished == false) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (!KWebBriefRecord.equals(xmlPullParser.getName())) {
					if (KTestTime.equals(xmlPullParser.getName())) {
						this.testTimeMillis = Long.parseLong(xmlPullParser.nextText());
					} else if (KCaseId.equals(xmlPullParser.getName())) {
						this.testIndex = Integer.parseInt(xmlPullParser.nextText());
					} else if (KWebCfg.equals(xmlPullParser.getName())) {
						this.webCfg.loadFromXml(xmlPullParser);
					} else if (KWebResult.equals(xmlPullParser.getName())) {
						// The WebResult element is handed to webResult, which reads until it
						// stops.
						this.webResult.loadFromXml(xmlPullParser);
					} else if (KApConnectionInfo.equals(xmlPullParser.getName())) {
						apConnectionInfo.loadFromXml(xmlPullParser);
					} else {
						// Only logged: the unknown element's children are still seen and checked
						// as if they were direct children.
						Logger.warn("WebBriefRecord", "<func: loadFromXml> unknow tag:" + xmlPullParser.getName());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop on the closing tag without advancing, the caller moves on
				if (KWebBriefRecord.equals(xmlPullParser.getName())) {
					finished = true;
					continue;
				}
				break;
			}
			type = xmlPullParser.next();
		}

	}

	/**
	 * Names shared with saveToXml; existing files only load while these stay unchanged.
	 */
	private static final String KWebBriefRecord = "WebBriefRecord";
	private static final String KTestTime = "TestTime";
	private static final String KCaseId = "CaseId";
	private static final String KWebCfg = "WebCfg";
	private static final String KWebResult = "WebResult";
	private static final String KApConnectionInfo = "ApConnectionInfo";

	@Override
	public void saveToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag(null, KWebBriefRecord);
		xmlSerializer.startTag(null, KCaseId);
		// testIndex is written under CaseId; caseId is not serialized.
		xmlSerializer.text(this.testIndex + "");
		xmlSerializer.endTag(null, KCaseId);

		xmlSerializer.startTag(null, KTestTime);
		xmlSerializer.text(this.testTimeMillis + "");
		xmlSerializer.endTag(null, KTestTime);

		this.webCfg.saveToXml(xmlSerializer);
		this.webResult.saveToXml(xmlSerializer);
		this.apConnectionInfo.saveToXml(xmlSerializer);

		xmlSerializer.endTag(null, KWebBriefRecord);
	}

}
