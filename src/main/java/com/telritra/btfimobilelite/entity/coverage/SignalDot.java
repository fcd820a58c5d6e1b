/*
 * A mutable point with a signal strength. DotView maps these between view and image coordinates by
 * making new dots through setPosition, and writeXml writes one as a Dot element.
 */
package com.telritra.btfimobilelite.entity.coverage;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class SignalDot
{
    /**
     * No setter exists, so id stays 0 and appears only in toString.
     */
    private int id;
    private float x;
    private float y;
    private int rssi;

    public SignalDot()
    {
        id = 0;
        x = 0.0F;
        y = 0.0F;
        rssi = 0;
    }

    /**
     * rssi stays 0 until setRssi is called; runCase sets it from the selected access point right
     * after construction.
     */
    public SignalDot(float startX, float startY)
    {
        id = 0;
        x = 0.0F;
        y = 0.0F;
        rssi = 0;
        x = startX;
        y = startY;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    /**
     * Sets the coordinates and rssi together, so a transformed copy keeps the source dot's signal.
     */
    public void setPosition(float x, float y, int rssi)
    {
        this.x = x;
        this.y = y;
        this.rssi = rssi;
    }

    public void setRssi(int rssi)
    {
        this.rssi = rssi;
    }

    @Override
    public String toString()
    {
        return (new StringBuilder("id : ")).append(id).append(", x : ").append(x).append(", y : ").append(y).append(", rssi : ").append(rssi).append("\n").toString();
    }

    public void writeXml(XmlSerializer xmlserializer)
        throws IOException
    {
        xmlserializer.startTag(null, "Dot");
        xmlserializer.startTag(null, "Signal");
        // Numbers use Java's default text form: an rssi of -60 gives "-60", and an x of 3 gives
        // "3.0" below.
        xmlserializer.text((new StringBuilder()).append(rssi).toString());
        xmlserializer.endTag(null, "Signal");
        xmlserializer.startTag(null, "X");
        xmlserializer.text((new StringBuilder()).append(x).toString());
        xmlserializer.endTag(null, "X");
        xmlserializer.startTag(null, "Y");
        xmlserializer.text((new StringBuilder()).append(y).toString());
        xmlserializer.endTag(null, "Y");
        xmlserializer.endTag(null, "Dot");
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public int getRssi()
    {
        return rssi;
    }
}
