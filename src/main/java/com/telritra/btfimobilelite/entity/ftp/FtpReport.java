/*
 * Holds a transfer snapshot (current speed and length transferred so far) and converts it to and
 * from an FtpReport XML element with TransSpeed and TransLength children. loadFromXml starts at
 * the parser's current event and stops on the FtpReport end tag, the same way the other FTP
 * entities do, so an enclosing loader can step past it.
 */
package com.telritra.btfimobilelite.entity.ftp;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * FTP传输报告
 * 
 */
public class FtpReport {

	// 转换成xml使用
	final String keyTransSpeed = "TransSpeed";
	final String keyTransLength = "TransLength";

	/**
	 * After a load, any tag missing from the XML leaves its field at its current value, which is 0
	 * on a new instance.
	 */
	public double transSpeed = 0; // 当前传输速度
	public long transLength = 0; // 当前已传输长度

	public FtpReport() {

	}

	/**
	 * 从xml文件中获取结果
	 * 
	 * @param parser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void loadFromXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int eventType = parser.getEventType();
		boolean done = false;

		while (eventType != XmlPullParser.END_DOCUMENT && done == false) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("FtpReport".equals(parser.getName())) {
					// do nothing
				} else if (keyTransSpeed.equals(parser.getName())) {
					// Double.parseDouble accepts the text saveToXml produces. For example, 0 is
					// saved as "0.0" and read back as 0.0, while empty text throws
					// NumberFormatException.
					transSpeed = Double.parseDouble(parser.nextText());
				} else if (keyTransLength.equals(parser.getName())) {
					transLength = Long.parseLong(parser.nextText());
				} else {
					Logger.log("FtpReport",
							"<func: loadFromXml> unknow tag:" + parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("FtpReport".equals(parser.getName())) {
					done = true;
					// 停在结束标签上，不再前移
					continue;
				}
				break;
			}

			eventType = parser.next();
		}
	}

	/**
	 * 保存结果为xml
	 * 
	 * @param serializer
	 * @throws IOException
	 */
	public void saveToXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "FtpReport");

		serializer.startTag(null, keyTransSpeed);
		serializer.text(transSpeed + "");
		serializer.endTag(null, keyTransSpeed);

		serializer.startTag(null, keyTransLength);
		serializer.text(transLength + "");
		serializer.endTag(null, keyTransLength);

		serializer.endTag(null, "FtpReport");
	}
}
