/*
 * Summary of a ping run: maximum, minimum and average delay plus failed and success counts, all as
 * ints. The copy constructor copies the five values. saveToXml writes each value as its own child
 * of a PingResult element, and loadFromXml reads them back by name using the same constants, so a
 * saved result loads with equal values.
 */
package com.telritra.btfimobilelite.entity.ping;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class PingResult {
	public int maxDelay;
	public int minDelay;
	public int avrDelay;
	public int failedCount;
	public int successCount;

	/**
	 * All five counters start at 0.
	 */
	public PingResult() {
	}

	public PingResult(PingResult result) {
		this.maxDelay = result.maxDelay;
		this.minDelay = result.minDelay;
		this.avrDelay = result.avrDelay;
		this.failedCount = result.failedCount;
		this.successCount = result.successCount;
	}

	/**
	 * Starts from the current event, skips its own PingResult start tag, and assigns each known
	 * child from nextText, which leaves the parser on that child's end tag. It stops on the
	 * PingResult end tag. Absent children leave their fields as they were:
	 * <PingResult><MaxDelay>40</MaxDelay></PingResult> sets only maxDelay to 40. Non-numeric text
	 * throws NumberFormatException.
	 */
	public void loadFromXml(XmlPullParser xmlPullParser) throws IOException, XmlPullParserException {
		int type;
		boolean finished = false;
		type = xmlPullParser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT && finished == false) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if (!KPingResult.equals(xmlPullParser.getName())) {
					if (KMaxDelay.equals(xmlPullParser.getName())) {
						maxDelay = Integer.parseInt(xmlPullParser.nextText());
					} else if (KMinDelay.equals(xmlPullParser.getName())) {
						minDelay = Integer.parseInt(xmlPullParser.nextText());
					} else if (KAvrDelay.equals(xmlPullParser.getName())) {
						avrDelay = Integer.parseInt(xmlPullParser.nextText());
					} else if (KFailedCount.equals(xmlPullParser.getName())) {
						failedCount = Integer.parseInt(xmlPullParser.nextText());
					} else if (KSuccessCount.equals(xmlPullParser.getName())) {
						successCount = Integer.parseInt(xmlPullParser.nextText());
					}  else {
						// Unknown tags are only logged; their content is still walked event by
						// event.
						Logger.warn("PingResult", "<func: loadFromXml> unknow tag:" + xmlPullParser.getName());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// stop on the closing tag without advancing, the caller moves on
				if (KPingResult.equals(xmlPullParser.getName())) {
					finished = true;
					continue;
				}
				break;
			}
			type = xmlPullParser.next();
		}

	}

	final String tagMaxDelay = "MaxDelay";
	final String tagMinDelay = "MinDelay";
	final String tagAvrDelay = "AvrDelay";
	final String tagFailedCount = "FailedCount";
	final String tagSuccessCount = "SuccessCount";
	
	

	/**
	 * Names used by both loadFromXml and saveToXml; changing one breaks reading results that were
	 * already saved.
	 */
	final private static String KPingResult="PingResult";
	final private static String KMaxDelay="MaxDelay";
	final private static String KMinDelay="MinDelay";
	final private static String KAvrDelay="AvrDelay";
	final private static String KFailedCount="FailedCount";
	final private static String KSuccessCount="SuccessCount";

	public void saveToXml(XmlSerializer xmlSerializer) throws IOException {
		// Every field is written, zeros included, so a later load sets all five.
		xmlSerializer.startTag(null, KPingResult);
		xmlSerializer.startTag(null, KMaxDelay);
		xmlSerializer.text(this.maxDelay + "");
		xmlSerializer.endTag(null, KMaxDelay);

		xmlSerializer.startTag(null, KMinDelay);
		xmlSerializer.text(this.minDelay + "");
		xmlSerializer.endTag(null, KMinDelay);

		xmlSerializer.startTag(null, KAvrDelay);
		xmlSerializer.text(this.avrDelay + "");
		xmlSerializer.endTag(null, KAvrDelay);

		xmlSerializer.startTag(null, KFailedCount);
		xmlSerializer.text(this.failedCount + "");
		xmlSerializer.endTag(null, KFailedCount);

		xmlSerializer.startTag(null, KSuccessCount);
		xmlSerializer.text(this.successCount + "");
		xmlSerializer.endTag(null, KSuccessCount);
		xmlSerializer.endTag(null, KPingResult);
	}

}
