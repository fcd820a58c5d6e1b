/*
 * Holds five integer figures, the maximum, minimum and average delay plus failed and success
 * counts, and copies them or converts them to and from an HttpResult XML element. Loading
 * dispatches each known child tag to its field. It stops on the closing HttpResult tag so that an
 * enclosing loader such as HttpBriefRecord's can advance past it. Saving writes the five fields in
 * a fixed order.
 */
package com.telritra.btfimobilelite.entity.http;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpResult {
	final String maxDelayTag = "MaxDelay";
	final String minDelayTag = "MinDelay";
	final String avrDelayTag = "AvrDelay";
	final String failedCountTag = "FailedCount";
	final String successCountTag = "SuccessCount";
	
	public int maxDelay;
	public int minDelay;
	public int avrDelay;
	public int failedCount;
	public int successCount;
	public int reserved;
	
	/**
	 * Only reserved is set explicitly; the five measured fields start at Java's default of 0, so a
	 * fresh result saves as all zeros.
	 */
	public HttpResult(){
		reserved = 0;
	}
	
	public HttpResult(final HttpResult source){
		maxDelay = source.maxDelay;
		minDelay = source.minDelay;
		avrDelay = source.avrDelay;
		failedCount = source.failedCount;
		successCount = source.successCount;
		reserved = source.reserved;
	}
	
	public void loadFromXml(XmlPullParser parser) throws IOException, XmlPullParserException{
		boolean endDocument = false;
		// The loop begins at the parser's current event. Fields whose tags are absent keep their
		// prior values rather than being reset, so loading into a reused object can mix old and
		// new figures.
		int eventType = parser.getEventType();
		while( eventType != XmlPullParser.END_DOCUMENT &&
				!endDocument ){
			switch(eventType){
			case XmlPullParser.START_TAG:
				if( "HttpResult".equals( parser.getName() ) == true ){
					
				}else if( maxDelayTag.equals( parser.getName() ) == true ){
					maxDelay = Integer.parseInt( parser.nextText() );
				}else if( minDelayTag.equals( parser.getName() ) == true ){
					minDelay = Integer.parseInt( parser.nextText() );
				}else if( avrDelayTag.equals( parser.getName() ) == true ){
					avrDelay = Integer.parseInt( parser.nextText() );
				}else if( failedCountTag.equals( parser.getName() ) == true ){
					failedCount = Integer.parseInt( parser.nextText() );
				}else if( successCountTag.equals( parser.getName() ) == true ){
					successCount = Integer.parseInt( parser.nextText() );
				}
				else{
					Logger.warn("HttpResult", "<func: loadFromXml> unknow tag:"+parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if( "HttpResult".equals( parser.getName() ) == true ){
					endDocument = true;
					// stop on the closing tag without advancing the parser
					continue;
				}
				break;
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * reserved is copied by the copy constructor but never written here, so it does not survive a
	 * save and load.
	 */
	public void saveToXml(XmlSerializer serializer) throws IOException{
		serializer.startTag(null, "HttpResult");
		serializer.startTag(null, maxDelayTag);
		serializer.text(""+maxDelay);
		serializer.endTag(null, maxDelayTag);
		
		serializer.startTag(null, minDelayTag);
		serializer.text(""+minDelay);
		serializer.endTag(null, minDelayTag);
		
		serializer.startTag(null, avrDelayTag);
		serializer.text(""+avrDelay);
		serializer.endTag(null, avrDelayTag);
		
		serializer.startTag(null, failedCountTag);
		serializer.text(""+failedCount);
		serializer.endTag(null, failedCountTag);
		
		serializer.startTag(null, successCountTag);
		serializer.text(""+successCount);
		serializer.endTag(null, successCountTag);
		
		serializer.endTag(null, "HttpResult");
	}

}
