/*
 * Holds FTP connection settings (user, port, address, password, upload and download paths and the
 * transfer direction) and converts them to and from an FtpCfg XML element. The key strings are the
 * child tag names used by both saveToXml and loadFromXml, so renaming one changes both sides
 * together. loadFromXml starts at the parser's current event and reads children by name in any
 * order. It returns with the parser resting on the FtpCfg end tag for an enclosing loader to step
 * past.
 */
package com.telritra.btfimobilelite.entity.ftp;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;
import java.io.Serializable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * FTP配置
 * 
 */
public class FtpCfg implements Serializable {

	// 转换成xml使用
	final String keyUserName = "UserName";
	final String keyPort = "Port";
	final String keyAddress = "Address";
	final String keyPassword = "Password";
	final String keyUploadPath = "UploadPath";
	final String keyDownPath = "DownPath";
	final String keyIsFtpDownload = "IsFtpDownload";

	public String userName;
	/**
	 * These defaults apply to a new instance and to any tag missing from loaded XML, because
	 * loadFromXml only overwrites fields whose tags it finds.
	 */
	public int port = 21;
	public String address = "192.168.101.1";
	public String password;
	public String uploadPath;
	public String downPath;
	public boolean isFtpDownload = false; // 默认FTP为上传

	public FtpCfg() {

	}

	/**
	 * Copies every field. Strings are immutable, so sharing the references is enough for an
	 * independent copy.
	 */
	public FtpCfg(FtpCfg other) {
		userName = other.userName;
		address = other.address;
		port = other.port;
		password = other.password;
		uploadPath = other.uploadPath;
		downPath = other.downPath;
		isFtpDownload = other.isFtpDownload;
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
				if ("FtpCfg".equals(parser.getName())) {
					// do nothing
				} else if (keyUserName.equals(parser.getName())) {
					userName = parser.nextText();
				} else if (keyPort.equals(parser.getName())) {
					// parseInt throws NumberFormatException on empty or non-numeric text. For
					// example, <Port/> fails while "2121" gives 2121.
					port = Integer.parseInt(parser.nextText());
				} else if (keyAddress.equals(parser.getName())) {
					address = parser.nextText();
				} else if (keyPassword.equals(parser.getName())) {
					password = parser.nextText();
				} else if (keyUploadPath.equals(parser.getName())) {
					uploadPath = parser.nextText();
				} else if (keyDownPath.equals(parser.getName())) {
					downPath = parser.nextText();
				} else if (keyIsFtpDownload.equals(parser.getName())) {
					// Boolean.valueOf gives true only for "true" in any letter case; "1", "yes" or
					// empty text give false.
					isFtpDownload = Boolean.valueOf(parser.nextText());
				} else {
					Logger.log("FtpCfg",
							"<func: loadFromXml> unknow tag:" + parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				if ("FtpCfg".equals(parser.getName())) {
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
		serializer.startTag(null, "FtpCfg");

		serializer.startTag(null, keyUserName);
		// A null userName or password is written as an empty element, so loading it back gives ""
		// rather than null.
		serializer.text(userName == null ? "" : userName);
		serializer.endTag(null, keyUserName);

		serializer.startTag(null, keyPort);
		serializer.text(port + "");
		serializer.endTag(null, keyPort);

		serializer.startTag(null, keyAddress);
		serializer.text(address);
		serializer.endTag(null, keyAddress);

		serializer.startTag(null, keyPassword);
		serializer.text(password == null ? "" : password);
		serializer.endTag(null, keyPassword);

		serializer.startTag(null, keyUploadPath);
		serializer.text(uploadPath + "");
		serializer.endTag(null, keyUploadPath);

		serializer.startTag(null, keyDownPath);
		serializer.text(downPath + "");
		serializer.endTag(null, keyDownPath);

		serializer.startTag(null, keyIsFtpDownload);
		// String concatenation writes true or false, which Boolean.valueOf reads back unchanged.
		serializer.text(isFtpDownload + "");
		serializer.endTag(null, keyIsFtpDownload);

		serializer.endTag(null, "FtpCfg");
	}
}
