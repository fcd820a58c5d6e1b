/*
 * Holds a success flag and a time cost, and reads and writes them as an HttpReport XML element
 * using the same tag-dispatch loop as the other HTTP entities. The reserved field is neither
 * written nor read.
 */
package com.telritra.btfimobilelite.entity.http;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpReport {
	final String isSuccessTag = "IsSuccess";
	final String timeCostTag = "TimeCost";
	
	public boolean isSuccess;
	public int timeCost;
	public int reserved;
	
	public HttpReport(){
		isSuccess = false;
		timeCost = 0;
		reserved = 0;
	}
	
	public void loadFromXml(XmlPullParser parser) throws IOException, XmlPullParserException{
		boolean endDocument = false;
		int eventType = parser.getEventType();
		while( eventType != XmlPullParser.END_DOCUMENT &&
				!endDocument ){
			switch(eventType){
			case XmlPullParser.START_TAG:
				if( "HttpReport".equals( parser.getName() ) == true ){

				}else if( isSuccessTag.equals( parser.getName() ) == true ){
					// Any integer above zero reads as true, so "1" and "5" both give true while
					// "0" or "-1" give false; non-numeric text throws NumberFormatException.
					isSuccess = Integer.parseInt( parser.nextText() ) > 0;
				}else if( timeCostTag.equals( parser.getName() ) == true ){
					timeCost = Integer.parseInt( parser.nextText() );
				}
				else{
					Logger.warn("HttpReport", "<func: loadFromXml> unknow tag:"+parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if( "HttpReport".equals( parser.getName() ) == true ){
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
		serializer.startTag(null, "HttpReport");
		serializer.startTag(null, isSuccessTag);
		// The flag is stored as 1 or 0 rather than true/false text, which matches the integer
		// parse in loadFromXml.
		if( isSuccess ){
			serializer.text("1");
		}else{
			serializer.text("0");
		}		
		serializer.endTag(null, isSuccessTag);
		
		serializer.startTag(null, timeCostTag);
		serializer.text(""+timeCost);
		serializer.endTag(null, timeCostTag);
		
		serializer.endTag(null, "HttpReport");
	}

}
