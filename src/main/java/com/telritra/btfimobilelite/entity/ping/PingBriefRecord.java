/*
 * Holds one ping test run as a TestInfo record: its settings (PingCfg), its summary numbers
 * (PingResult) and the access point connection info, stored together in an XML PingBriefRecord
 * element. saveToXml writes the CaseId and TestTime children, then lets each part write its own
 * element inside. loadFromXml walks the parser events and hands the parser to a part's loadFromXml
 * whenever that part's opening tag appears. Each part returns while still on its own closing tag,
 * so the outer loop's next() call moves past it.
 */
package com.telritra.btfimobilelite.entity.ping;

import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PingBriefRecord extends TestInfo {

	public PingCfg pingCfg;
	public PingResult pingResult;
	public ApConnectionInfo apConnectionInfo;

	/**
	 * Parts are created up front so loadFromXml can fill them in place without null checks; 257 is
	 * the default testIndex.
	 */
	public PingBriefRecord() {
		testIndex = 257;
		pingCfg = new PingCfg();
		pingResult = new PingResult();
		apConnectionInfo = new ApConnectionInfo();
	}

	/**
	 * Deep copy: each part goes through its own copy constructor, so editing the copy's parts
	 * leaves the source record unchanged.
	 */
	public PingBriefRecord(PingBriefRecord record) {
		this.testIndex = record.testIndex;
		this.testTimeMillis = record.testTimeMillis;
		this.caseId = record.caseId;

		this.pingCfg = new PingCfg(record.pingCfg);
		this.pingResult = new PingResult(record.pingResult);
		apConnectionInfo = new ApConnectionInfo(record.apConnectionInfo);
	}

	/**
	 * The parser may sit on the PingBriefRecord start tag, which the name check skips. Fields
	 * whose elements are absent keep their current values. Non-numeric text, such as an empty
	 * TestTime element, makes parseLong or parseInt throw NumberFormatException, and that
	 * exception propagates.
	 */
	@Override
	public void loadFromXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
		int type;
		boolean finished = false;
		type = xmlPullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT && finished == false) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (!KPingBriefRecord.equals(xmlPullParser.getName())) {
					if (KTestTime.equals(xmlPullParser.getName())) {
						this.testTimeMillis = Long.parseLong(xmlPullParser.nextText());
					} else if (KCaseId.equals(xmlPullParser.getName())) {
						// The CaseId element carries testIndex, mirroring saveToXml; for example,
						// <CaseId>257</CaseId> gives testIndex 257.
						this.testIndex = Integer.parseInt(xmlPullParser.nextText());
					} else if (KPingCfg.equals(xmlPullParser.getName())) {
						this.pingCfg.loadFromXml(xmlPullParser);
					} else if (KPingResult.equals(xmlPullParser.getName())) {
						this.pingResult.loadFromXml(xmlPullParser);
					} else if (KApConnectionInfo.equals(xmlPullParser.getName())) {
						apConnectionInfo.loadFromXml(xmlPullParser);
					} else {
						// Only a warning: the unknown element's content is not skipped, so any
						// child tags inside it are checked as if they were direct children.
						Logger.warn("PingBriefRecord", "<func: loadFromXml> unknow tag:" + xmlPullParser.getName());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop on the closing tag without advancing, the caller moves on
				if (KPingBriefRecord.equals(xmlPullParser.getName())) {
					finished = true;
					continue;
				}
				break;
			}
			type = xmlPullParser.next();
		}

	}

	/**
	 * Element names shared by loadFromXml and saveToXml; renaming one stops XML that is already
	 * written from loading.
	 */
	private static final String KPingBriefRecord = "PingBriefRecord";
	private static final String KTestTime = "TestTime";
	private static final String KCaseId = "CaseId";
	private static final String KPingCfg = "PingCfg";
	private static final String KPingResult = "PingResult";
	private static final String KApConnectionInfo = "ApConnectionInfo";

	@Override
	public void saveToXml(XmlSerializer xmlSerializer) throws IOException {
		xmlSerializer.startTag(null, KPingBriefRecord);
		xmlSerializer.startTag(null, KCaseId);
		// testIndex goes out under CaseId; the caseId field is copied by the constructor but is
		// not part of the XML.
		xmlSerializer.text(this.testIndex + "");
		xmlSerializer.endTag(null, KCaseId);

		xmlSerializer.startTag(null, KTestTime);
		xmlSerializer.text(this.testTimeMillis + "");
		xmlSerializer.endTag(null, KTestTime);

		this.pingCfg.saveToXml(xmlSerializer);
		this.pingResult.saveToXml(xmlSerializer);
		this.apConnectionInfo.saveToXml(xmlSerializer);

		xmlSerializer.endTag(null, KPingBriefRecord);

	}

}
