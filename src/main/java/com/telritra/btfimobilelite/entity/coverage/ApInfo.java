/*
 * Holds the access point a coverage record names, writes its SSID and BSSID to XML, and copies it
 * when a record is cloned.
 */
package com.telritra.btfimobilelite.entity.coverage;

import android.net.Uri;

import com.telritra.btfimobilelite.entity.ApConnectionInfo;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class ApInfo
    implements Cloneable
{
    public ApConnectionInfo wifi;
    public Uri uri;
    public String label;

    public ApInfo()
    {
        wifi = new ApConnectionInfo();
    }

    public void writeXml(XmlSerializer xmlserializer)
        throws IOException
    {
        // Writes no enclosing tag, so the caller opens and closes the parent element around these
        // two.
        xmlserializer.startTag(null, "Essid");
        xmlserializer.text(wifi.ssid);
        xmlserializer.endTag(null, "Essid");
        xmlserializer.startTag(null, "Bssid");
        xmlserializer.text(wifi.bssid);
        xmlserializer.endTag(null, "Bssid");
    }

    @Override
    public Object clone()
    {
        ApInfo apinfo = new ApInfo();
        // Only wifi is copied, through the ApConnectionInfo copy constructor; uri and label stay
        // null in the clone.
        apinfo.wifi = new ApConnectionInfo(wifi);
        return apinfo;
    }
}
