/*
 * Holds the summary of an FTP transfer (peak, lowest and average speed, total and transferred
 * length, progress and time count) and converts it to and from an FtpResult XML element. The key
 * strings name the children on both the save and load side, and the time count is stored under
 * mTimeCount. saveToXml writes the time count before progress, but the loader matches by name, so
 * child order in the XML does not matter. loadFromXml leaves the parser on the FtpResult end tag,
 * which FtpBriefRecord's loader relies on before it calls parser.next().
 */
package com.telritra.btfimobilelite.entity.ftp;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * FTP测试结果
 * 
 */
public class FtpResult {

	// 转换成xml使用
	final String keyMaxSpeed = "MaxSpeed";
	final String keyMinSpeed = "MinSpeed";
	final String keyAvrSpeed = "AvrSpeed";
	final String keyTotalLength = "TotalLength";
	final String keyTransferLength = "TransferLength";
	final String keyProgress = "Progress";
	final String keyTimeCount = "mTimeCount";

	/**
	 * Fields whose tags are absent from loaded XML keep their current values; a fresh instance
	 * starts them all at 0.
	 */
	public double maxSpeed = 0; // 瞬时最大速度
	public double minSpeed = 0; // 瞬时最小速度
	public double avrSpeed = 0; // 平均速度
	/**
	 * The lengths are doubles, so a saved 1024 appears as "1024.0" and parses back to the same
	 * value.
	 */
	public double totalLength = 0; // 总传输长度
	public double transferLength = 0; // 当前已传输长度
	public int progress = 0; // 传输进度
	public long timeCount = 0; // 传输时长

	public FtpResult() {

	}

	/**
	 * Copies all seven values. FtpBriefRecord's copy constructor uses this, so a copied record
	 * does not share its FtpResult with the source.
	 */
	public FtpResult(FtpResult other) {
		maxSpeed = other.maxSpeed;
		minSpeed = other.minSpeed;
		avrSpeed = other.avrSpeed;
		totalLength = other.totalLength;
		transferLength = other.transferLength;
		progress = other.progress;
		timeCount = other.timeCount;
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
				if ("FtpResult".equals(parser.getName())) {
					// do nothing
				} else if (keyMaxSpeed.equals(parser.getName())) {
					maxSpeed = Double.parseDouble(parser.nextText());
				}else if (keyTimeCount.equals(parser.getName())) {
					timeCount = Long.parseLong(parser.nextText());
				} else if (keyMinSpeed.equals(parser.getName())) {
					minSpeed = Double.parseDouble(parser.nextText());
				} else if (keyAvrSpeed.equals(parser.getName())) {
					avrSpeed = Double.parseDouble(parser.nextText());
				} else if (keyTotalLength.equals(parser.getName())) {
					totalLength = Double.parseDouble(parser.nextText());
				} else if (keyTransferLength.equals(parser.getName())) {
					transferLength = Double.parseDouble(parser.nextText());
				} else if (keyProgress.equals(parser.getName())) {
					// progress is an int and is saved without a decimal part (e.g. "50"), so
					// parseInt reads it back. Text such as "50.0" or an empty element throws
					// NumberFormatException.
					progress = Integer.parseInt(parser.nextText());
				} else {
					Logger.log("FtpResult",
							"<func: loadFromXml> unknow tag:" + parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("FtpResult".equals(parser.getName())) {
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
		serializer.startTag(null, "FtpResult");

		serializer.startTag(null, keyMaxSpeed);
		serializer.text(maxSpeed + "");
		serializer.endTag(null, keyMaxSpeed);

		serializer.startTag(null, keyMinSpeed);
		serializer.text(minSpeed + "");
		serializer.endTag(null, keyMinSpeed);

		serializer.startTag(null, keyAvrSpeed);
		serializer.text(avrSpeed + "");
		serializer.endTag(null, keyAvrSpeed);

		serializer.startTag(null, keyTotalLength);
		serializer.text(totalLength + "");
		serializer.endTag(null, keyTotalLength);

		serializer.startTag(null, keyTransferLength);
		serializer.text(transferLength + "");
		serializer.endTag(null, keyTransferLength);
		
		serializer.startTag(null, keyTimeCount);
		serializer.text(timeCount + "");
		serializer.endTag(null, keyTimeCount);

		serializer.startTag(null, keyProgress);
		serializer.text(progress + "");
		serializer.endTag(null, keyProgress);
		
		serializer.endTag(null, "FtpResult");
	}
}
