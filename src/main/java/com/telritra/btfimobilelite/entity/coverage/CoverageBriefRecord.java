/*
 * A coverage test record that carries one access point, writes itself as a CoverageBriefRecord XML
 * element, and clones into a copy with its own ApInfo.
 */
package com.telritra.btfimobilelite.entity.coverage;

import com.telritra.btfimobilelite.entity.TestInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CoverageBriefRecord
    extends TestInfo
    implements Cloneable
{
    public ApInfo apInfo;

    public CoverageBriefRecord()
    {
        // clone sets the same testIndex value again, so the two assignments must change together.
        testIndex = 769;
        apInfo = new ApInfo();
    }

    @Override
	public void loadFromXml(XmlPullParser xmlpullparser)
    {
    }

    @Override
	public void saveToXml(XmlSerializer xmlserializer)
        throws IOException
    {
        xmlserializer.startTag(null, "CoverageBriefRecord");
        xmlserializer.startTag(null, "TestTime");
        xmlserializer.text((new StringBuilder()).append(testTimeMillis).toString());
        xmlserializer.endTag(null, "TestTime");
        // Essid and Bssid land inside the record element because ApInfo writes no wrapper of its
        // own.
        apInfo.writeXml(xmlserializer);
        xmlserializer.endTag(null, "CoverageBriefRecord");
    }

    @Override
	public Object clone()
    {
        CoverageBriefRecord coveragebriefrecord = new CoverageBriefRecord();
        coveragebriefrecord.testIndex = 769;
        coveragebriefrecord.testTimeMillis = testTimeMillis;
        coveragebriefrecord.caseId = caseId;
        // ApInfo.clone gives the copy its own wifi object instead of sharing this record's.
        coveragebriefrecord.apInfo = (ApInfo)apInfo.clone();
        return coveragebriefrecord;
    }
}
