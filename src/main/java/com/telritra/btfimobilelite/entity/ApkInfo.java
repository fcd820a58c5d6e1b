/*
 * Holds the app update-check state (whether a newer version exists, whether it must be installed,
 * whether to prompt at start, its name, code, package path, MD5, a list of title/content notes and
 * the last check time) and moves it to and from a VersionInfo XML element. saveToXml writes each
 * field as a child element, with booleans as 1 or 0, and loadFromXml reads the same element back
 * by tag name. The two methods must therefore keep the same tag strings. loadFromXml starts from
 * the parser's current event and returns with the parser resting on the VersionInfo end tag, so an
 * enclosing loader can step past it. toString builds a one-line summary that includes every note.
 */
package com.telritra.btfimobilelite.entity;

import com.telritra.btfimobilelite.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 
 * 版本信息实体类，用于apk升级
 * 
 */
public class ApkInfo {
	// 是否有新版本
	public boolean newVersionEnabled = false;

	// 是否是强制更新
	public boolean forcedUpdate = false;

	// 是否启动时显示更新对话框
	public boolean showUpdateInBegin = true;

	// 新版本名称(e.g.1.1.1.beta)
	public String newVersionName = "";

	// 新版本号(e.g.111)
	public int newVersionCode = 0;

	public String newVersionApkPath = "";

	public String newVersionMd5 = "";

	// 新版本说明
	public List briefList = new ArrayList();

	/**
	 * Saved under LastCheckTimeInMills and parsed with Long.valueOf, so empty or non-numeric text
	 * in that element throws NumberFormatException on load.
	 */
	public long lastCheckTime = 0;

	public ApkInfo() {
	}

	/**
	 * brief is stored by reference, so later changes to the caller's list show up here, and a
	 * later loadFromXml clears that same list. newVersionEnabled, showUpdateInBegin and
	 * lastCheckTime keep their defaults (false, true, 0).
	 */
	public ApkInfo(String name, int code, boolean force, String apkPath,
			String md5, List brief) {
		this.newVersionName = name;
		this.newVersionCode = code;
		this.forcedUpdate = force;
		this.newVersionApkPath = apkPath;
		this.newVersionMd5 = md5;
		this.briefList = brief;
	}

	/**
	 * 解析XML文件，获取并填充本类数据
	 * 
	 * @param parser
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void loadFromXml(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		int eventType = parser.getEventType();
		boolean done = false;
		// Clearing first means notes from an earlier load are dropped rather than appended to.
		briefList.clear();
		// Holds the note whose title has been read but whose content has not; null means no pair
		// is open.
		Map map = null;

		// The tags isNewVersionEnable, isForcedUpdatedVersion, isShowUpdateInBegin, NewVersionName
		// and NewVersionCode match in any letter case. The other tags must match exactly.
		while (eventType != XmlPullParser.END_DOCUMENT && done == false) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				if ("VersionInfo".equals(parser.getName())) {
					// do nothing
				} else if ("isNewVersionEnable".equalsIgnoreCase(parser.getName())) {
					// Integer.valueOf throws NumberFormatException on empty or non-numeric text.
					// Only 1 turns the flag on, so "2" and "0" both give false. The same rule
					// holds for the next two flags.
					int temp = Integer.valueOf(parser.nextText());

					if (temp == 1)
						this.newVersionEnabled = true;
					else
						this.newVersionEnabled = false;
				} else if ("isForcedUpdatedVersion"
						.equalsIgnoreCase(parser.getName())) {
					int temp = Integer.valueOf(parser.nextText());

					if (temp == 1)
						this.forcedUpdate = true;
					else
						this.forcedUpdate = false;
				} else if ("isShowUpdateInBegin"
						.equalsIgnoreCase(parser.getName())) {
					int temp = Integer.valueOf(parser.nextText());

					if (temp == 1)
						this.showUpdateInBegin = true;
					else
						this.showUpdateInBegin = false;
				} else if ("NewVersionName"
						.equalsIgnoreCase(parser.getName())) {
					newVersionName = parser.nextText();
				} else if ("NewVersionCode"
						.equalsIgnoreCase(parser.getName())) {
					// Unlike the flag tags, an empty NewVersionCode is tolerated. For example,
					// <NewVersionCode/> yields 0 and "111" yields 111.
					String temp = parser.nextText();
					if (temp != null && !temp.equals("")) {
						newVersionCode = Integer.parseInt(temp);
					} else {
						newVersionCode = 0;
					}
				} else if ("NewVersoinBrief".equals(parser
						.getName())) {
					// do nothing
				} else if ("NewVersoinBriefTitle".equals(parser
						.getName())) {
					// A title opens a new note only when none is pending. A second title before
					// any content is skipped without reading its text, and the first title stays.
					if (map == null) {
						map = new HashMap();
						map.put("title", parser.nextText());
					}
				} else if ("NewVersoinBriefContent".equals(parser
						.getName())) {
					// Content closes the pending note and appends it, so saved notes come back in
					// order as title/content maps. Content with no open title is dropped.
					if (map != null) {
						map.put("content", parser.nextText());
						briefList.add(map);
						map = null;
					}
				} else if ("NewVersionApkPath".equals(parser
						.getName())) {
					newVersionApkPath = parser.nextText();
				} else if ("NewVersionMd5".equals(parser
						.getName())) {
					newVersionMd5 = parser.nextText();
				} else if ("LastCheckTimeInMills".equals(parser
						.getName())) {
					lastCheckTime = Long.valueOf(parser.nextText());
				} else {
					// Unknown child tags are logged. Their text and end tag then pass through the
					// loop as events the switch ignores.
					Logger.log("VersionInfo",
							"<func: loadFromXml> unknow tag:" + parser.getName());
				}
				break;
			case XmlPullParser.END_TAG:
				// Only the VersionInfo end tag stops the loop. Child end tags, including the ones
				// nextText leaves the parser on, fall through to parser.next().
				if ("VersionInfo".equals(parser.getName())) {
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
	 * 将本类数据保存为xml文件
	 * 
	 * @param serializer
	 * @throws IOException
	 */
	public void saveToXml(XmlSerializer serializer) throws IOException {
		serializer.startTag(null, "VersionInfo");

		// 是否有新版本
		serializer.startTag(null, "isNewVersionEnable");
		serializer.text(newVersionEnabled ? "1" : "0");
		serializer.endTag(null, "isNewVersionEnable");

		// 是否需要强制更新
		serializer.startTag(null, "isForcedUpdatedVersion");
		serializer.text(forcedUpdate ? "1" : "0");
		serializer.endTag(null, "isForcedUpdatedVersion");

		// 是否需要启动时显示
		serializer.startTag(null, "isShowUpdateInBegin");
		serializer.text(showUpdateInBegin ? "1" : "0");
		serializer.endTag(null, "isShowUpdateInBegin");

		// 版本名称
		serializer.startTag(null, "NewVersionName");
		serializer.text(newVersionName);
		serializer.endTag(null, "NewVersionName");

		// 版本号
		serializer.startTag(null, "NewVersionCode");
		serializer.text(newVersionCode + "");
		serializer.endTag(null, "NewVersionCode");

		// 版本简介
		serializer.startTag(null, "NewVersoinBrief");
		int briefSize = briefList.size();
		for (int i = 0; i < briefSize; i++) {
			// Each entry must be a Map with String values under "title" and "content", as
			// loadFromXml builds them; any other element type fails the cast with
			// ClassCastException.
			Map map = (Map) briefList.get(i);
			String title = (String) map.get("title");
			String content = (String) map.get("content");

			serializer.startTag(null, "NewVersoinBriefTitle");
			serializer.text(title);
			serializer.endTag(null, "NewVersoinBriefTitle");

			serializer.startTag(null, "NewVersoinBriefContent");
			serializer.text(content);
			serializer.endTag(null, "NewVersoinBriefContent");
		}
		serializer.endTag(null, "NewVersoinBrief");

		// 安装包路径
		serializer.startTag(null, "NewVersionApkPath");
		serializer.text(newVersionApkPath);
		serializer.endTag(null, "NewVersionApkPath");

		// 版本md5
		serializer.startTag(null, "NewVersionMd5");
		serializer.text(newVersionMd5);
		serializer.endTag(null, "NewVersionMd5");

		serializer.startTag(null, "LastCheckTimeInMills");
		serializer.text(lastCheckTime + "");
		serializer.endTag(null, "LastCheckTimeInMills");

		serializer.endTag(null, "VersionInfo");
	}

	@Override
	public String toString() {
		// The summary leaves out showUpdateInBegin, newVersionCode and lastCheckTime. Notes are
		// appended as " title:content;" pairs after a leading space.
		String strMsg = "<isNewVersionEnable:" + this.newVersionEnabled
				+ ", isForcedUpdatedVersion:" + this.forcedUpdate
				+ ", strNewVersionId:" + this.newVersionName
				+ ", strNewVersionPath:" + this.newVersionApkPath
				+ ", strNewVersionMd5" + this.newVersionMd5 + ";";

		String strTemp = " ";
		int briefSize = briefList.size();
		for (int i = 0; i < briefSize; ++i) {
			Map map = (Map) briefList.get(i);
			strTemp = strTemp + (String) map.get("title") + ":";
			strTemp = strTemp + (String) map.get("content") + ";";
		}
		strMsg = strMsg + strTemp + ">";

		return strMsg;
	}
}
