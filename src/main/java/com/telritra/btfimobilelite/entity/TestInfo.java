/*
 * Holds a test's case id, time value and index, with the tag names CaseId and TestTime kept as
 * constants next to its XML load and save methods.
 */
package com.telritra.btfimobilelite.entity;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class TestInfo {

	public String caseId;
	public long testTimeMillis;
	public int testIndex;

	public final String caseIdTag = "CaseId";
	public final String testTimeTag = "TestTime";


	public TestInfo() {
	}

	public void loadFromXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
	}

	public void saveToXml(XmlSerializer serializer) throws IOException {
	}
}
