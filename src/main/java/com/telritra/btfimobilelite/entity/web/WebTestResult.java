/*
 * Holds the outcome counters and the max, min and average timings of a web test run, split into
 * portal, login, web URL and logout stages. saveToXml writes every value as a child element of a
 * WebResult element. loadFromXml reads those elements back by tag name until the closing WebResult
 * tag. Both methods take their element names from the same key fields, so a result written by one
 * can be read by the other. The copy constructor duplicates a result field by field.
 */
package com.telritra.btfimobilelite.entity.web;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * All value fields are public ints read and written directly by callers, and each starts at 0; no
 * unit or range is enforced here.
 */
public class WebTestResult {
	public int totalTestTimes;
	public int realTestTimes;
	public int successTimes;

	public  int portalSuccTimes ;
	public  int loginSuccTimes;
	public  int webSuccTimes ;
	public  int logoutSuccTimes;
	public  int portalTimeMax;
	public  int portalTimeMin;
	public  int portalTimeAve;
	public  int loginTimeMax;
	public  int loginTimeMin;
	public  int loginTimeAve;
	public  int webUrlTimeMax;
	public  int webUrlTimeMin;
	public  int webUrlTimeAve;
	public  int logoutTimeMax;
	public  int logoutTimeMin;
	public  int logoutTimeAve;

	/**
	 * Each key is the XML element name for one value field, and loadFromXml and saveToXml both use
	 * these constants, so the written and read names always agree.
	 */
	final String totalTestTimesKey = "totalTestTimes";
	final String realTestTimesKey = "realTestTimes";
	/**
	 * successTimes is stored under the tag "mSuccTimes" rather than its field name; changing this
	 * string keeps save and load in step, but XML that still carries the old tag would then load
	 * as an unknown tag.
	 */
	final String successTimesKey = "mSuccTimes";
	final String portalSuccTimesKey ="portalSuccTimes" ;
	final String loginSuccTimesKey ="loginSuccTimes";
	final String webSuccTimesKey ="webSuccTimes" ;
	final String logoutSuccTimesKey ="logoutSuccTimes";
	final String portalTimeMaxKey ="portalTimeMax";
	final String portalTimeMinKey ="portalTimeMin";
	final String portalTimeAveKey ="portalTimeAve";
	final String loginTimeMaxKey ="loginTimeMax";
	final String loginTimeMinKey ="loginTimeMin";
	final String loginTimeAveKey ="loginTimeAve";
	final String webUrlTimeMaxKey ="webUrlTimeMax";
	final String webUrlTimeMinKey ="webUrlTimeMin";
	final String webUrlTimeAveKey ="webUrlTimeAve";
	final String logoutTimeMaxKey ="logoutTimeMax";
	final String logoutTimeMinKey ="logoutTimeMin";
	final String logoutTimeAveKey ="logoutTimeAve";

	/**
	 * Zeroes the four stage success counters; Java already sets every other int field to 0, so a
	 * new result reads as all zeros.
	 */
	public WebTestResult() {
		portalSuccTimes = 0;
		loginSuccTimes = 0;
		webSuccTimes = 0 ;
		logoutSuccTimes = 0;
	}

	/**
	 * Copies all nineteen value fields from src, which must not be null; since they are
	 * primitives, later changes to either object leave the other untouched.
	 */
	public WebTestResult(WebTestResult src) {
		portalSuccTimes = 0;
		loginSuccTimes = 0;
		webSuccTimes = 0 ;
		logoutSuccTimes = 0;
		totalTestTimes = src.totalTestTimes;
		realTestTimes = src.realTestTimes;
		successTimes = src.successTimes;
		portalSuccTimes = src.portalSuccTimes;
		loginSuccTimes = src.loginSuccTimes;
		webSuccTimes = src.webSuccTimes ;
		logoutSuccTimes = src.logoutSuccTimes;
		portalTimeMax=src.portalTimeMax;
		portalTimeMin=src.portalTimeMin;
		portalTimeAve=src.portalTimeAve;
		loginTimeMax=src.loginTimeMax;
		loginTimeMin=src.loginTimeMin;
		loginTimeAve=src.loginTimeAve;
		webUrlTimeMax=src.webUrlTimeMax;
		webUrlTimeMin=src.webUrlTimeMin;
		webUrlTimeAve=src.webUrlTimeAve;
		logoutTimeMax=src.logoutTimeMax;
		logoutTimeMin=src.logoutTimeMin;
		logoutTimeAve=src.logoutTimeAve;
	}

	/**
	 * Reads from the parser's current position until the WebResult end tag or the end of the
	 * document, and assigns each known child element's integer text to its field; fields with no
	 * matching element keep their values. Example:
	 * <WebResult><portalTimeMax>120</portalTimeMax></WebResult> sets only portalTimeMax to 120.
	 */
	public void loadFromXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		boolean end = false;
		// Starts from the current event instead of advancing first, so the parser may be handed
		// over sitting on the WebResult start tag or anywhere before it.
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT && !end) {
			String name = null;
			switch (eventType) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if ("WebResult".equals(name)) {
					// enclosing tag, nothing to read
				} else if (totalTestTimesKey.equals(name)) {
					// nextText returns the element's text and leaves the parser on that element's
					// end tag, which the parser.next() at the bottom of the loop then steps past;
					// empty or non-numeric text makes Integer.parseInt throw
					// NumberFormatException, which is not caught here.
					totalTestTimes = Integer.parseInt(parser.nextText());
				} else if (realTestTimesKey.equals(name)) {
					realTestTimes = Integer.parseInt(parser.nextText());
				} else if (successTimesKey.equals(name)) {
					successTimes = Integer.parseInt(parser.nextText());
				} else if (portalSuccTimesKey.equals(name)) {
					portalSuccTimes = Integer.parseInt(parser.nextText());
				} else if (loginSuccTimesKey.equals(name)) {
					loginSuccTimes = Integer.parseInt(parser.nextText());
				} else if (webSuccTimesKey.equals(name)) {
					webSuccTimes = Integer.parseInt(parser.nextText());
				} else if (logoutSuccTimesKey.equals(name)) {
					logoutSuccTimes = Integer.parseInt(parser.nextText());
				} else if(portalTimeMaxKey.equals(name)){
					portalTimeMax=Integer.parseInt(parser.nextText());
				} else if(portalTimeMinKey.equals(name)){
					portalTimeMin=Integer.parseInt(parser.nextText());
				} else if(portalTimeAveKey.equals(name)){
					portalTimeAve=Integer.parseInt(parser.nextText());
				} else if(loginTimeMaxKey.equals(name)){
					loginTimeMax=Integer.parseInt(parser.nextText());
				} else if(loginTimeMinKey.equals(name)){
					loginTimeMin=Integer.parseInt(parser.nextText());
				} else if(loginTimeAveKey.equals(name)){
					loginTimeAve=Integer.parseInt(parser.nextText());
				} else if(webUrlTimeMaxKey.equals(name)){
					webUrlTimeMax=Integer.parseInt(parser.nextText());
				} else if(webUrlTimeMinKey.equals(name)){
					webUrlTimeMin=Integer.parseInt(parser.nextText());
				} else if(webUrlTimeAveKey.equals(name)){
					webUrlTimeAve=Integer.parseInt(parser.nextText());
				} else if(logoutTimeMaxKey.equals(name)){
					logoutTimeMax=Integer.parseInt(parser.nextText());
				} else if(logoutTimeMinKey.equals(name)){
					logoutTimeMin=Integer.parseInt(parser.nextText());
				} else if(logoutTimeAveKey.equals(name)){
					logoutTimeAve=Integer.parseInt(parser.nextText());
				} else {
					// An unknown tag is only logged and its content is not skipped, so any child
					// start tags inside it are visited and matched like the others.
					Logger.warn("WebResult", "<func: loadFromXml> unknow tag:"
							+ parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				// Only the closing WebResult stops the read; end tags of other elements fall
				// through and the loop goes on.
				if ("WebResult".equals(name)) {
					end = true;
				}
				break;
			}
			// Leaving before parser.next() keeps the parser on the WebResult end tag, so the
			// caller resumes right after this element.
			if (end) {
				break;
			}
			eventType = parser.next();
		}
	}

	/**
	 * Writes one WebResult element in the null namespace with nineteen children in a fixed order,
	 * each holding its int as decimal text, e.g. <portalTimeMax>120</portalTimeMax>. Starting and
	 * ending the document and flushing are left to the caller; loadFromXml does not depend on this
	 * order.
	 */
	public void saveToXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "WebResult");

		serializer.startTag(null, totalTestTimesKey);
		serializer.text("" + totalTestTimes);
		serializer.endTag(null, totalTestTimesKey);

		serializer.startTag(null, realTestTimesKey);
		serializer.text("" + realTestTimes);
		serializer.endTag(null, realTestTimesKey);

		serializer.startTag(null, successTimesKey);
		serializer.text("" + successTimes);
		serializer.endTag(null, successTimesKey);
		
		serializer.startTag(null, portalSuccTimesKey);
		serializer.text("" + portalSuccTimes);
		serializer.endTag(null, portalSuccTimesKey);
		
		serializer.startTag(null, loginSuccTimesKey);
		serializer.text("" + loginSuccTimes);
		serializer.endTag(null, loginSuccTimesKey);
		
		serializer.startTag(null, webSuccTimesKey);
		serializer.text("" + webSuccTimes);
		serializer.endTag(null, webSuccTimesKey);
		
		serializer.startTag(null, logoutSuccTimesKey);
		serializer.text("" + logoutSuccTimes);
		serializer.endTag(null, logoutSuccTimesKey);
		
		
		serializer.startTag(null, portalTimeMaxKey);
		serializer.text("" + portalTimeMax);
		serializer.endTag(null, portalTimeMaxKey);
		
		serializer.startTag(null, portalTimeMinKey);
		serializer.text("" + portalTimeMin);
		serializer.endTag(null, portalTimeMinKey);
		
		serializer.startTag(null, portalTimeAveKey);
		serializer.text("" + portalTimeAve);
		serializer.endTag(null, portalTimeAveKey);
		
		serializer.startTag(null,loginTimeMaxKey);
		serializer.text("" + loginTimeMax);
		serializer.endTag(null, loginTimeMaxKey);
		
		serializer.startTag(null, loginTimeMinKey);
		serializer.text("" + loginTimeMin);
		serializer.endTag(null,loginTimeMinKey);
		
		serializer.startTag(null,loginTimeAveKey);
		serializer.text("" + loginTimeAve);
		serializer.endTag(null, loginTimeAveKey);
		
		serializer.startTag(null,webUrlTimeMaxKey);
		serializer.text("" + webUrlTimeMax);
		serializer.endTag(null, webUrlTimeMaxKey);
		
		serializer.startTag(null,webUrlTimeMinKey);
		serializer.text("" + webUrlTimeMin);
		serializer.endTag(null, webUrlTimeMinKey);
		
		serializer.startTag(null,webUrlTimeAveKey);
		serializer.text("" + webUrlTimeAve);
		serializer.endTag(null, webUrlTimeAveKey);
		
		serializer.startTag(null,logoutTimeMaxKey);
		serializer.text("" + logoutTimeMax);
		serializer.endTag(null, logoutTimeMaxKey);
		
		serializer.startTag(null,logoutTimeMinKey);
		serializer.text("" + logoutTimeMin);
		serializer.endTag(null, logoutTimeMinKey);
		
		serializer.startTag(null,logoutTimeAveKey);
		serializer.text("" + logoutTimeAve);
		serializer.endTag(null, logoutTimeAveKey);

		serializer.endTag(null, "WebResult");
	}

}
