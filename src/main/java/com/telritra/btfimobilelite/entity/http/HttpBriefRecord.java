/*
 * Holds one HTTP test record, pairing the inherited test fields with a configuration, a result and
 * access-point connection details, and converts it to and from XML. saveToXml writes CaseId and
 * TestTime and then has each child write its own element. loadFromXml dispatches on tag name and
 * hands the parser to the matching child loader. That loader returns positioned on the child's end
 * tag, so this loop's next() moves past it. The copy constructor builds each child through that
 * child's copy constructor.
 */
package com.telritra.btfimobilelite.entity.http;

import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpBriefRecord extends TestInfo{
	public HttpCfg httpCfg;
	public HttpResult httpResult;
	public ApConnectionInfo apConnectionInfo;
	
	public HttpBriefRecord(){
		super();
		testIndex = 259;
		// Each child starts from its own no-argument defaults, so a record saved without loading
		// still writes all three child elements.
		httpCfg = new HttpCfg();
		httpResult = new HttpResult();
		apConnectionInfo = new ApConnectionInfo();
	}
	
	public HttpBriefRecord(final HttpBriefRecord source){
		this.testIndex = source.testIndex;
		this.testTimeMillis = source.testTimeMillis;
		this.caseId = source.caseId;
		this.httpCfg = new HttpCfg(source.httpCfg);
		this.httpResult = new HttpResult(source.httpResult);
		this.apConnectionInfo = new ApConnectionInfo(source.apConnectionInfo);
	}
	
	@Override
	public void loadFromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
		boolean endDocument = false;
		// Reading starts from the parser's current event, so the caller must leave it at or before
		// the HttpBriefRecord start tag; child elements may come in any order.
		int eventType = parser.getEventType();
		while( eventType != XmlPullParser.END_DOCUMENT &&
				!endDocument ){
			switch(eventType){
			case XmlPullParser.START_TAG:
				if( "HttpBriefRecord".equals( parser.getName() ) == true ){
					
				}else if( "TestTime".equals( parser.getName() ) == true ){
					testTimeMillis = Long.parseLong( parser.nextText() );
				}else if( "CaseId".equals( parser.getName() ) == true ){
					// CaseId text goes into testIndex, the same field saveToXml writes under
					// CaseId, so the value round-trips.
					testIndex = Integer.parseInt( parser.nextText() );
				}else if( "HttpCfg".equals( parser.getName() ) == true ){
					httpCfg.loadFromXml( parser );
				}else if( "HttpResult".equals( parser.getName() ) == true ){
					httpResult.loadFromXml( parser );
				}else if( "ApConnectionInfo".equals( parser.getName() ) == true ){
					apConnectionInfo.loadFromXml( parser );
				}
				else{
					Logger.warn("HttpBriefRecord", "<func: loadFromXml> unknow tag:"+parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if( "HttpBriefRecord".equals( parser.getName() ) == true ){
					endDocument = true;
					// stop on the closing tag without advancing the parser
					continue;
				}
				break;
			}
			eventType = parser.next();
		}
	}

	@Override
	public void saveToXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "HttpBriefRecord");
		serializer.startTag(null, "CaseId");
		serializer.text(""+testIndex);
		serializer.endTag(null, "CaseId");
		
		serializer.startTag(null, "TestTime");
		serializer.text(""+testTimeMillis);
		serializer.endTag(null, "TestTime");
				
		httpCfg.saveToXml(serializer);
		httpResult.saveToXml(serializer);
		apConnectionInfo.saveToXml(serializer);
		
		serializer.endTag(null, "HttpBriefRecord");
	}

}
