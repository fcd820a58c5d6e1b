/*
 * Holds three HTTP test settings, testTime, timeOut and address, and reads and writes them as an
 * HttpCfg XML element. The child tag names come from the three tag fields, so renaming a tag field
 * changes the format both for saving and for loading.
 */
package com.telritra.btfimobilelite.entity.http;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpCfg {
	final String testTimeTag = "TestTime";
	final String timeOutTag = "TimeOut";
	final String addressTag = "Address";
	
	public int testTime;
	public int timeOut;
	public String address;
	
	public HttpCfg(){
		testTime = 20;
		timeOut = 3000;
		address = "http://www.sina.com.cn";
	}
	
	/**
	 * Copies field by field. The address is copied into a new String, which throws
	 * NullPointerException if the source address is null.
	 */
	public HttpCfg(final HttpCfg source){
		testTime = source.testTime;
		timeOut = source.timeOut;
		address = new String(source.address);
	}
	
	public void loadFromXml(XmlPullParser parser) throws IOException, XmlPullParserException{
		boolean endDocument = false;
		// Expects the parser at the HttpCfg start tag, as HttpBriefRecord passes it; that tag is
		// skipped and each known child's text is parsed. Integer.parseInt throws
		// NumberFormatException on non-numeric TestTime or TimeOut text.
		int eventType = parser.getEventType();
		while( eventType != XmlPullParser.END_DOCUMENT &&
				!endDocument ){
			switch(eventType){
			case XmlPullParser.START_TAG:
				if( "HttpCfg".equals( parser.getName() ) == true ){
					
				}else if( testTimeTag.equals( parser.getName() ) == true ){
					testTime = Integer.parseInt( parser.nextText() );
				}else if( timeOutTag.equals( parser.getName() ) == true ){
					timeOut = Integer.parseInt( parser.nextText() );
				}else if( addressTag.equals( parser.getName() ) == true ){
					address = parser.nextText();
				}
				else{
					Logger.warn("HttpCfg", "<func: loadFromXml> unknow tag:"+parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if( "HttpCfg".equals( parser.getName() ) == true ){
					endDocument = true;
					// stop on the closing tag without advancing the parser
					continue;
				}
				break;
			}
			eventType = parser.next();
		}
	}
	
	public void saveToXml(XmlSerializer serializer) throws IOException{
		serializer.startTag(null, "HttpCfg");
		serializer.startTag(null, testTimeTag);
		serializer.text(""+testTime);
		serializer.endTag(null, testTimeTag);
		
		serializer.startTag(null, timeOutTag);
		serializer.text(""+timeOut);
		serializer.endTag(null, timeOutTag);
		
		serializer.startTag(null, addressTag);
		serializer.text(address);
		serializer.endTag(null, addressTag);
		
		serializer.endTag(null, "HttpCfg");
	}
}
