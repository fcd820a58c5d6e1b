/*
 * Bundles one FTP test record (its base test fields plus the FTP configuration, result and
 * access-point connection) and writes it as, or reads it from, an FtpBriefRecord XML element.
 * saveToXml writes CaseId and TestTime, then lets each nested object write its own child element.
 * loadFromXml hands each child start tag to the matching nested loader. The nested loaders shown
 * here return with the parser resting on their own end tag, so the outer loop's parser.next()
 * steps past it and the outer END_TAG check only needs to catch FtpBriefRecord.
 */
package com.telritra.btfimobilelite.entity.ftp;

import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 专用于FTP记录查询
 * 
 */
public class FtpBriefRecord extends TestInfo {
	public FtpCfg ftpCfg;
	public FtpResult ftpResult;
	public ApConnectionInfo apConnectionInfo;

	public FtpBriefRecord() {
		// Default index for this record type. All three nested objects are created here, so
		// saveToXml works on a fresh record.
		testIndex = 258;

		ftpCfg = new FtpCfg();
		ftpResult = new FtpResult();
		apConnectionInfo = new ApConnectionInfo();
	}

	public FtpBriefRecord(FtpBriefRecord other) {
		// set base info
		testIndex = other.testIndex;
		testTimeMillis = other.testTimeMillis;
		caseId = other.caseId;

		// FtpCfg and FtpResult are rebuilt through their copy constructors, so changing the copy's
		// config or result leaves the source record's objects untouched.
		ftpCfg = new FtpCfg(other.ftpCfg);
		ftpResult = new FtpResult(other.ftpResult);
		apConnectionInfo = new ApConnectionInfo(other.apConnectionInfo);
	}

	@Override
	public void loadFromXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int eventType = parser.getEventType();
		boolean done = false;

		while (eventType != XmlPullParser.END_DOCUMENT && done == false) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("FtpBriefRecord".equals(parser.getName())) {
					// do nothing
				} else if ("TestTime".equals(parser.getName())) {
					testTimeMillis = Long.parseLong(parser.nextText());
				} else if ("CaseId".equals(parser.getName())) {
					testIndex = Integer.parseInt(parser.nextText());
				} else if ("FtpCfg".equals(parser.getName())) {
					ftpCfg.loadFromXml(parser);
				} else if ("FtpResult".equals(parser.getName())) {
					ftpResult.loadFromXml(parser);
				} else if ("ApConnectionInfo".equals(parser
						.getName())) {
					apConnectionInfo.loadFromXml(parser);
				} else {
					Logger.log("FtpBriefRecord",
							"<func: loadFromXml> unknow tag:" + parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("FtpBriefRecord".equals(parser.getName())) {
					done = true;
					// 停在结束标签上，不再前移
					continue;
				}
				break;
			}

			eventType = parser.next();
		}
	}

	@Override
	public void saveToXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "FtpBriefRecord");

		// base info
		serializer.startTag(null, "CaseId");
		// The CaseId element carries testIndex, and loadFromXml reads it back into testIndex. The
		// caseId field is not written.
		serializer.text(testIndex + "");
		serializer.endTag(null, "CaseId");

		serializer.startTag(null, "TestTime");
		serializer.text(testTimeMillis + "");
		serializer.endTag(null, "TestTime");

		// ftpcfg
		ftpCfg.saveToXml(serializer);

		// ftp result
		ftpResult.saveToXml(serializer);

		// ap info
		apConnectionInfo.saveToXml(serializer);

		serializer.endTag(null, "FtpBriefRecord");
	}
}
