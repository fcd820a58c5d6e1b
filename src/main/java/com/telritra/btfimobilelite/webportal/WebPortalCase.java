package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.webkit.WebView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebCfg;
import com.telritra.btfimobilelite.entity.web.WebReport;
import com.telritra.btfimobilelite.entity.web.WebTestResult;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class WebPortalCase extends BaseCase  {
	boolean portalDone = false;
	boolean webDone = false;
	boolean loginDone = false;
	boolean logoutDone = false;
	boolean portalFail = false;
	boolean loginFail = false;
	boolean webFail = false;
	boolean logoutFail = false;
	boolean reportOpen = true;
	boolean timeoutFlag = false;
	boolean stopFlag = false;
	boolean resultFlag = true;
	boolean reportWritten = false;

	int loginMinTime;
	int loginAvgTime;
	int logoutMaxTime;
	int logoutMinTime;
	int recordCount;

	long startTime;

	public PortalAction action;

	int caseStatus = 0;
	int portalTotal = 0;
	int portalSuccess = 0;
	int loginTotal = 0;
	int loginSuccess = 0;
	int loginMaxTime = 0;
	int webTotal = 0;
	int webSuccess = 0;
	private int logoutTotal = 0;
	int logoutSuccess = 0;
	int logoutSkipped = 0;

	String reportPath = null;
	String tagName = null;
	String reportName = null;
	String emptyText = "";
	String resultText = null;

	String mimeType = "text/html";
	String encoding = "utf-8";
	String portalUrl = null;
	String loginUrl = null;
	String homeUrl = null;

	String loginPost = null;
	String logoutUrl = null;
	String loginHost = null;
	String webUrl = null;
	String logoutPost = null;

	WebBriefRecord currentRecord = new WebBriefRecord();

	WebReport report;
	WebView webView = null;
	List recordList = null;
	private ArrayList allRecords = null;
	ArrayList portalRecords = null;
	ArrayList loginRecords = null;
	ArrayList webRecords = null;
	ArrayList logoutRecords = null;

	private XmlSerializer serializer;
	private OutputStream outputStream;
	private OutputStreamWriter streamWriter;

	private BufferedWriter bufferedWriter;

	private WebPortalCase2 portalTask;

	int portalLoginTimes;
	int portalLoginFails;
	int webLoginTimes;
	int webLoginFails;
	int logoutTimes;
	int logoutFails;

	/**
	 * The lists are created once here and are only cleared afterwards.
	 */
	WebPortalCase() {
		allRecords = new ArrayList();
		portalRecords = new ArrayList();
		loginRecords = new ArrayList();
		webRecords = new ArrayList();
		logoutRecords = new ArrayList();
	}

	/**
	 * Appends one WebReport to report.xml. A failure is logged, and reportWritten then keeps its
	 * previous value.
	 */
	private void writeWebReport2(WebReport report) {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: writeWebReport()> enter");
		try {
			// The count is taken before updateReport2 appends this report, so it is 0 only on the
			// first call after the lists are cleared. The same value is also stored in
			// logoutTotal.
			int m = logoutTotal = allRecords.size();
			// the root tag is opened before the first report entry
			if (m == 0) {
				Logger.debug("WebPortalCase",
						"<File: WebPortalCase  Func: writeWebReport() > start with TAGWebPortalCase");
				this.serializer.startTag(null, "WebPortalCase");
			}
			report.saveToXml(this.serializer);
			reportWritten = true;
		} catch (Exception e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: writeWebReport()> exception: " + e.toString());
		}
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: writeWebReport()> end");
	}

	/**
	 * Writes the run summary to result.xml in the run directory. Returns 0 on success and -1 on
	 * any write or close error.
	 */
	private int writeWebBriefRecord(WebBriefRecord record) {
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: writeWebBriefRecord() > enter, savePath:" + record.caseId);
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bufferedWriter = null;
		XmlSerializer xmlSerializer = null;
		int retVal = -1;
		try {
			// caseId holds the run directory path. result.xml sits beside report.xml in it.
			File file = new File(record.caseId + File.separator + "result.xml");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file);
			outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
			bufferedWriter = new BufferedWriter(outputStreamWriter);
			xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(bufferedWriter);
			xmlSerializer.startDocument("UTF-8", true);
			record.saveToXml(xmlSerializer);
			retVal = 0;
		} catch (Exception e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: writeWebBriefRecord()> error info:" + e.toString());
			// On failure the whole run directory at caseId is deleted, including report.xml, and
			// reportWritten is cleared.
			deleteValue2();
		} finally {
			// This runs even when saveToXml threw, so endDocument still closes the tags already
			// opened. Any close failure turns a successful write into -1.
			try {
				if (xmlSerializer != null) {
					xmlSerializer.endDocument();
					xmlSerializer.flush();
				}
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
				if (outputStreamWriter != null) {
					outputStreamWriter.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				Logger.error("WebPortalCase",
						"<File: WebPortalCase  Func:  writeWebBriefRecord ()> failed to close io, reason:"
								+ e.toString());
				retVal = -1;
			}
		}
		return retVal;
	}

	private int initReportFd2(String Path) {
		File file = new File(Path);
		if (!file.exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			// false truncates any existing report.xml. The parent is created only when the file is
			// missing.
			this.outputStream = new FileOutputStream(file, false);
			this.streamWriter = new OutputStreamWriter(this.outputStream, "UTF-8");
			this.bufferedWriter = new BufferedWriter(this.streamWriter);
			this.serializer = Xml.newSerializer();
			this.serializer.setOutput(this.bufferedWriter);
			this.serializer.startDocument("UTF-8", Boolean.valueOf(true));
			return 0;
		} catch (IOException e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: initReportFd()> failed to initReportFd, reson:" + e.toString());
		}
		return -1;
	}

	/**
	 * Starts a fresh run: a new directory from the start time, cleared lists and counters, and
	 * report.xml opened. Returns -1 if the report cannot be opened.
	 */
	private int prepareRun() {
		this.currentRecord.testTimeMillis = System.currentTimeMillis();
		// The timestamp has millisecond precision, so two runs started within the same second
		// still get separate directories.
		this.currentRecord.caseId = StoragePaths.rootDir + "WebPortalCase" + File.separator
				+ DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", this.currentRecord.testTimeMillis);
		// The lists are cleared rather than replaced, so references handed out by getRecordList
		// stay valid.
		this.allRecords.clear();
		this.portalRecords.clear();
		this.loginRecords.clear();
		this.webRecords.clear();
		this.logoutRecords.clear();
		this.currentRecord.webResult.totalTestTimes = 0;
		this.currentRecord.webResult.realTestTimes = 0;
		this.currentRecord.webResult.successTimes = 0;
		this.currentRecord.webResult.portalSuccTimes = 0;
		this.currentRecord.webResult.portalTimeMax = 0;
		this.currentRecord.webResult.portalTimeMin = 0;
		this.currentRecord.webResult.portalTimeAve = 0;

		this.currentRecord.webResult.loginSuccTimes = 0;
		this.currentRecord.webResult.loginTimeMax = 0;
		this.currentRecord.webResult.loginTimeMin = 0;
		this.currentRecord.webResult.loginTimeAve = 0;

		this.currentRecord.webResult.webSuccTimes = 0;
		this.currentRecord.webResult.webUrlTimeMax = 0;
		this.currentRecord.webResult.webUrlTimeMin = 0;
		this.currentRecord.webResult.webUrlTimeAve = 0;

		this.currentRecord.webResult.logoutSuccTimes = 0;
		this.currentRecord.webResult.logoutTimeMax = 0;
		this.currentRecord.webResult.logoutTimeMin = 0;
		this.currentRecord.webResult.logoutTimeAve = 0;

		portalTotal = 0;
		portalSuccess = 0;
		loginTotal = 0;
		loginSuccess = 0;
		loginMaxTime = 0;
		loginMinTime = 0;
		loginAvgTime = 0;
		webTotal = 0;
		webSuccess = 0;
		logoutMaxTime = 0;
		this.currentRecord.apConnectionInfo = new ApConnectionInfo(
				BhuMobileService.getInstance().getWifiStatus().wifiInfo);
		resetCounters();
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func:  excuteInit() > enter, mReportPath:" + this.currentRecord.caseId);
		// report.xml is opened inside the run directory. Its streams stay in the fields for the
		// whole run, until closeReportFd.
		if (initReportFd2(this.currentRecord.caseId + File.separator + "report.xml") != 0) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: excuteInit() > failed to initReportFd");
			return -1;
		}
		return 0;
	}

	final void resetCounters() {
		caseStatus = 0;
		loginFail = timeoutFlag = logoutFail = false;
		portalDone = webDone = loginDone = logoutDone = portalFail = webFail = false;
		logoutMinTime = 0;
		portalUrl = loginUrl = homeUrl = webUrl = loginPost = loginHost = logoutUrl = logoutPost = null;
		webLoginFails = logoutFails = webLoginTimes = logoutTimes = 0;
	}

	/**
	 * Each field is set to null after closing, so a repeated call skips the parts already
	 * released.
	 */
	final void closeReportFd() {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: unInitReportFd () > closeIo is run");
		try {
			if (this.serializer != null) {
				this.serializer.endDocument();
				this.serializer.flush();
				this.serializer = null;
			}
			if (this.bufferedWriter != null) {
				this.bufferedWriter.close();
				this.bufferedWriter = null;
			}
			if (this.streamWriter != null) {
				this.streamWriter.close();
				this.streamWriter = null;
			}
			if (this.outputStream != null) {
				this.outputStream.close();
				this.outputStream = null;
			}
			return;
		} catch (IOException e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: unInitReportFd() > closeIo IOException:" + e.toString());
		}
	}

	final void updateReport2() {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: updateReport()> enter");
		this.report = new WebReport();
		this.report.hasTestTimes = portalTotal;
		this.report.succTimes = portalSuccess;
		this.report.isSucc = portalDone;
		this.report.isPortalSucc = webDone;
		this.report.isLoginSucc = loginDone;
		this.report.isWebSucc = logoutDone;
		this.report.isLogoutSucc = portalFail;
		this.report.portalUsedTime = webLoginTimes;
		this.report.loginUsedTime = webLoginFails;
		this.report.webUsedTime = logoutTimes;
		this.report.logoutUsedTime = logoutFails;
		this.report.portalSuccTimes = loginTotal;
		this.report.loginSuccTimes = loginSuccess;
		this.report.webSuccTimes = webTotal;
		this.report.logoutSuccTimes = webSuccess;
		// Write first, then add. writeWebReport2 relies on allRecords not yet holding this report
		// when it decides whether to open the root tag.
		writeWebReport2(this.report);
		this.allRecords.add(this.report);
	}

	final void fillResultStats() {
		Logger.debug("WebPortalCase", "<func:getWebResult> enter");
		this.currentRecord.webResult.totalTestTimes = this.currentRecord.webCfg.totalTestTimes;
		this.currentRecord.webResult.realTestTimes = portalTotal;
		this.currentRecord.webResult.successTimes = portalSuccess;
		this.currentRecord.webResult.portalSuccTimes = loginTotal;
		this.currentRecord.webResult.loginSuccTimes = loginSuccess;

		this.currentRecord.webResult.webSuccTimes = webTotal;
		this.currentRecord.webResult.logoutSuccTimes = webSuccess;
	}

	/**
	 * Must follow at least one successful writeWebReport2, which opened the root tag.
	 */
	final void writeWebReportEnd2() {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: writeWebReportEnd()> enter");
		try {
			this.serializer.endTag(null, "WebPortalCase");
		} catch (IllegalArgumentException e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: writeWebReportEnd()> IllegalArgumentException : " + e.toString());
		} catch (IllegalStateException e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: writeWebReportEnd()> IllegalStateException : " + e.toString());
		} catch (IOException e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: writeWebReportEnd()> IOException : " + e.toString());
		}
	}

	public int sendMessage3(Message message) {
		// Returns 0 when the handler queued the message and -1 when it did not.
		return BhuMobileService.getInstance().getActivity().getHandler().sendMessage(message) ? 0 : -1;
	}

	/**
	 * Loads result.xml from the record's caseId directory. Returns -1 on any open, parse or close
	 * error, and the record may then be partly filled.
	 */
	public int readWebBriefRecord(WebBriefRecord record) {
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: readWebBriefRecord()> enter, path:" + record.caseId);
		InputStreamReader inputStreamReader = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		int retVal = 0;
		try {
			inputStreamReader = new InputStreamReader(
					new FileInputStream(record.caseId + File.separator + "result.xml"), "UTF-8");
			if (inputStreamReader != null) {
				xmlPullParser.setInput(inputStreamReader);
				record.loadFromXml(xmlPullParser);
			}
		} catch (Exception e) {
			retVal = -1;
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: readWebBriefRecord()>failed to read file, reason:"
							+ e.toString());
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					Logger.error("WebPortalCase",
							"<File: WebPortalCase  Func: readWebBriefRecord()> failed to close input. reason:"
									+ e.toString());
					retVal = -1;
				}
			}
		}
		return retVal;
	}

	@Override
	public int process(Object cfg) {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: setConfig()> enter.");
		// The config is kept by reference. Null or anything other than a WebCfg is rejected with
		// -1.
		if (cfg == null) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: setConfig()> cfg is null, just return.");
			return -1;
		}
		if (!(cfg instanceof WebCfg)) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: setConfig()>cfg is not WebCfg, just return.");
			return -1;
		}
		this.currentRecord.webCfg = ((WebCfg) cfg);
		return 0;
	}

	@Override
	public int processText(String savePath) {
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: saveConfig()> enter, savePath:" + savePath);
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bufferedWriter = null;
		XmlSerializer xmlSerializer = null;
		int retVal = -1;
		try {
			// The file name must match the one validate reads.
			File file = new File(savePath + File.separator + "WebPortalCfg.xml");
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			fileOutputStream = new FileOutputStream(file);
			outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
			bufferedWriter = new BufferedWriter(outputStreamWriter);
			xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(bufferedWriter);
			xmlSerializer.startDocument("UTF-8", true);
			this.currentRecord.webCfg.saveToXml(xmlSerializer);
			retVal = 0;
		} catch (Exception e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: saveConfig()> saveConfig Exception:" + e.toString());
		} finally {
			try {
				if (xmlSerializer != null) {
					xmlSerializer.endDocument();
					xmlSerializer.flush();
				}
				if (bufferedWriter != null) {
					bufferedWriter.close();
				}
				if (outputStreamWriter != null) {
					outputStreamWriter.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				Logger.error("WebPortalCase",
						"<File: WebPortalCase  Func: saveConfig()> failed to close io, reason:"
								+ e.toString());
				retVal = -1;
			}
		}
		return retVal;
	}

	@Override
	public String getTitle()
	{
		return WiFiOverLookApplication.getInstance().getString(R.string.web_test_title);
	}

	@Override
	public boolean isBusy()
	{
		return true;
	}

	@Override
	public int getCaseId()
	{
		// The same value 261 is used as the message code sent to the activity handler.
		return 261;
	}

	/**
	 * Loads WebPortalCfg.xml from loadPath into the current config. Returns 0 on success and -1 if
	 * opening, parsing or closing fails.
	 */
	@Override
	public int validate(String loadPath)
	{
		InputStreamReader inputStreamReader = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: loadConfig()> enter, path:" + loadPath);
		int retVal = 0;
		try {
			inputStreamReader = new InputStreamReader(
					new FileInputStream(loadPath + File.separator + "WebPortalCfg.xml"), "UTF-8");
			if (inputStreamReader != null) {
				xmlPullParser.setInput(inputStreamReader);
				currentRecord.webCfg.loadFromXml(xmlPullParser);
			}
		} catch (Exception e) {
			retVal = -1;
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: loadConfig ()> failed to write to file, reason:"
							+ e.toString());
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					Logger.error("WebPortalCase",
							"<File: WebPortalCase  Func: loadConfig()> failed to close input. reason:"
									+ e.toString());
					retVal = -1;
				}
			}
		}
		return retVal;
	}

	public int readReportByPath2(String path) {
		Logger.debug("WebPortalCase",
				"<File: WebPortalCase  Func: readReportByPath()> report path is :" + path);
		// State 2 marks the loading of a stored run. stop2 in this state only resets it to 0.
		state = 2;
		currentRecord.caseId = path;
		readWebBriefRecord(currentRecord);
		readTestTimeList2(path);
		state = 0;
		// The message is sent with arg2 0 whatever the two reads returned.
		sendMessage3(BhuMobileService.getInstance().getActivity().getHandler()
				.obtainMessage(261, 3, 0));
		return 0;
	}

	public int readTestTimeList2(String path)
	{
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: readTestTimeList()> enter, path:" + path);
		XmlPullParser xmlPullParser = null;
		xmlPullParser = Xml.newPullParser();
		int retVal = 0;
		// The lists are emptied before the file is opened. With a missing or broken report.xml
		// they stay empty, or hold only the entries parsed before the error.
		this.allRecords.clear();
		this.portalRecords.clear();
		this.loginRecords.clear();
		this.webRecords.clear();
		this.logoutRecords.clear();
		InputStreamReader inputStreamReader = null;
		try {
			int retValue;
			inputStreamReader = new InputStreamReader(
					new FileInputStream(path + File.separator + "report.xml"), "UTF-8");
			if (inputStreamReader != null) {
				xmlPullParser.setInput(inputStreamReader);
				// Every event of the document is walked. Only WebReport start tags become entries;
				// other start tags are logged and passed over.
				for (retValue = xmlPullParser.getEventType(); retValue != XmlPullParser.END_DOCUMENT; retValue = xmlPullParser
						.next()) {
					switch (retValue) {
					case XmlPullParser.START_TAG:
						if ("WebReport".equals(xmlPullParser.getName())) {
							WebReport webReport = new WebReport();
							webReport.loadFromXml(xmlPullParser);
							// The same WebReport object is added to all five lists, so
							// getRecordList returns the same entries whatever the action type.
							allRecords.add(webReport);
							portalRecords.add(webReport);
							loginRecords.add(webReport);
							webRecords.add(webReport);
							logoutRecords.add(webReport);
						} else {
							Logger.warn("WebPortalCase",
									"<File: WebPortalCase  Func: readTestTimeList()> unknow tag:"
											+ xmlPullParser.getName());
						}
						break;
					default:
						break;
					}
				}
			}
		} catch (Exception exc) {
			retVal = -1;
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: readTestTimeList()> failed to write to file, reason:"
							+ exc.toString());
		} finally {
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (IOException e) {
					Logger.error("WebPortalCase",
							"<File: WebPortalCase  Func: readTestTimeList()> failed to close input. reason:"
									+ e.toString());
					retVal = -1;
				}
			}
		}
		return retVal;
	}

	@Override
	public List getRecords()
	{
		Logger.debug("WebPortalCase",
				"<File: WebPortalCase  Func: getBaseBriefRecord()> enter.");
		recordList = new ArrayList();
		File listDir = new File(StoragePaths.rootDir + "WebPortalCase");
		if (!listDir.exists() || !listDir.isDirectory()) {
			return recordList;
		} else {
			// Entries that are plain files are logged and skipped; only directories become
			// records.
			File[] files = listDir.listFiles(new ApkDirFilter(this));
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					Logger.warn("WebPortalCase",
							"<File: WebPortalCase  Func: getBaseBriefRecord()>  file:"
									+ files[i].getName() + " is not a dirctory.");
				} else {
					WebBriefRecord item = new WebBriefRecord();
					item.caseId = files[i].getAbsolutePath();
					// The item is listed even when result.xml cannot be read, keeping the run
					// visible with the fields it had.
					readWebBriefRecord(item);
					recordList.add(item);
				}
			}
		}
		// recordList is kept as a cache: stop2 prepends new runs to it and getRetryCount uses its
		// size.
		Collections.sort(recordList, new DescendingEntryComparator(this));
		return recordList;
	}

	/**
	 * Any other action, including null, falls back to the portal list.
	 */
	public ArrayList getRecordList(PortalAction type) {
		if (type == PortalAction.portal) {
			return this.portalRecords;
		} else if (type == PortalAction.login) {
			return this.loginRecords;
		} else if (type == PortalAction.webUrl) {
			return this.webRecords;
		} else if (type == PortalAction.logout) {
			return this.logoutRecords;
		} else {
			return this.portalRecords;
		}
	}

	/**
	 * Fills titles in columns 0 to 18 at row 0, then one row of values per record, in the same
	 * column order as the titles.
	 */
	@Override
	public int initWith(List records, c.d.r wbk, Handler handler,ExportStopState stop) {
		c.d.q wtr = wbk.a("portal", 3);
		wtr.b(4, 15);
		wtr.b(5, 15);
		wtr.b(6, 15);
		wtr.b(8, 15);
		wtr.b(9, 15);
		wtr.b(10, 15);
		wtr.b(12, 15);
		wtr.b(13, 15);
		wtr.b(14, 15);
		wtr.b(16, 15);
		wtr.b(17, 15);
		wtr.b(18, 15);

		c.d.l wsf = new c.d.l(c.d.l.c_4, 10, c.d.l.h, false, c.b.n.a, c.b.e.b);
		c.d.k headStyle = new c.d.k(wsf);
		c.d.k rowStyle = new c.d.k(wsf);
		c.d.k headStyle2 = new c.d.k(wsf);
		try {
			headStyle.b(c.b.a_2.c);
			headStyle.b(c.b.o.b);
			headStyle.a(c.b.b_2.b, c.b.c_2.b);
			headStyle.c(true);

			headStyle2.b(c.b.a_2.c);
			headStyle2.b(c.b.o.b);
			headStyle2.a(c.b.b_2.b, c.b.c_2.b);
			headStyle2.c(true);
			headStyle2.a(c.b.e.al);

			rowStyle.b(c.b.a_2.c);
			rowStyle.b(c.b.o.b);

			rowStyle.a(c.b.b_2.b, c.b.c_2.b);
			rowStyle.c(true);
			rowStyle.a(c.b.e.S);

			c.d.e attr = new c.d.e(0, 0, "", headStyle);
			wtr.a(0, 0, 0, 1);
			c.d.e th1 = new c.d.e(1, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_success_times), rowStyle);
			wtr.a(1, 0, 1, 1);
			c.d.e th2 = new c.d.e(2, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_failure_times), rowStyle);
			wtr.a(2, 0, 2, 1);
			c.d.e th3 = new c.d.e(3, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.a(3, 0, 3, 1);
			c.d.e th4 = new c.d.e(4, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.a(4, 0, 4, 1);
			c.d.e th5 = new c.d.e(5, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.a(5, 0, 5, 1);
			c.d.e th6 = new c.d.e(6, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.a(6, 0, 6, 1);
			c.d.e th7 = new c.d.e(7, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.a(7, 0, 7, 1);
			c.d.e th8 = new c.d.e(8, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.a(8, 0, 8, 1);
			c.d.e th9 = new c.d.e(9, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.a(9, 0, 9, 1);
			c.d.e th10 = new c.d.e(10, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.a(10, 0, 10, 1);
			c.d.e th11 = new c.d.e(11, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.a(11, 0, 11, 1);
			c.d.e th12 = new c.d.e(12, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.a(12, 0, 12, 1);
			c.d.e th13 = new c.d.e(13, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.a(13, 0, 13, 1);
			c.d.e th14 = new c.d.e(14, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.a(14, 0, 14, 1);
			c.d.e th15 = new c.d.e(15, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.a(15, 0, 15, 1);
			c.d.e th16 = new c.d.e(16, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.a(16, 0, 16, 1);
			c.d.e th17 = new c.d.e(17, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.a(17, 0, 17, 1);
			c.d.e th18 = new c.d.e(18, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.a(18, 0, 18, 1);

			// add row title
			wtr.a(attr);
			wtr.a(th1);
			wtr.a(th2);
			wtr.a(th3);
			wtr.a(th4);
			wtr.a(th5);
			wtr.a(th6);
			wtr.a(th7);
			wtr.a(th8);
			wtr.a(th9);
			wtr.a(th10);
			wtr.a(th11);
			wtr.a(th12);
			wtr.a(th13);
			wtr.a(th14);
			wtr.a(th15);
			wtr.a(th16);
			wtr.a(th17);
			wtr.a(th18);

			// Record i fills row 2 + i. For i = 0 the first record lands on row 2, and column 0
			// shows 1.
			int count = records.size();
			for (int i = 0; i < count; i++) {
				// The stop flag is checked before each record, so an export can end midway with -1
				// and only the rows already added.
				if(stop.isStopped())
				{
					Logger.info("WebPortalCase",
							"<File: WebPortalCase  Func: generateReport> stop export. ");
					return -1;
				}
				WebBriefRecord record = (WebBriefRecord) records.get(i);
				WebTestResult result = record.webResult;
				// A record without a webResult gets no cells, but its row index stays reserved and
				// message 301 is still sent for it.
				if (result != null) {
					c.d.e header = new c.d.e(0, 2 + i, ""  + (i + 1), headStyle2);
					c.d.e row2 = new c.d.e(1, 2 + i, ""  + result.successTimes, headStyle);
					// Failures are derived: realTestTimes 10 with successTimes 7 gives 3.
					c.d.e row5 = new c.d.e(2, 2 + i, ""  + (result.realTestTimes - result.successTimes), headStyle);// failures
					c.d.e rows1 = new c.d.e(3, 2 + i, ""  + result.portalSuccTimes, headStyle);
					c.d.e rows2 = new c.d.e(4, 2 + i, ""  + result.portalTimeMax, headStyle);
					c.d.e rows3 = new c.d.e(5, 2 + i, ""  + result.portalTimeMin, headStyle);
					c.d.e rows4 = new c.d.e(6, 2 + i, ""  + result.portalTimeAve, headStyle);

					c.d.e rows5 = new c.d.e(7, 2 + i, ""  + result.loginSuccTimes, headStyle);
					c.d.e rows6 = new c.d.e(8, 2 + i, ""  + result.loginTimeMax, headStyle);
					c.d.e rows7 = new c.d.e(9, 2 + i, ""  + result.loginTimeMin, headStyle);
					c.d.e rows8 = new c.d.e(10, 2 + i, ""  + result.loginTimeAve, headStyle);

					c.d.e rows9 = new c.d.e(11, 2 + i, ""  + result.webSuccTimes, headStyle);
					c.d.e rows10 = new c.d.e(12, 2 + i, ""  + result.webUrlTimeMax, headStyle);
					c.d.e rows11 = new c.d.e(13, 2 + i, ""  + result.webUrlTimeMin, headStyle);
					c.d.e rows12 = new c.d.e(14, 2 + i, ""  + result.webUrlTimeAve, headStyle);

					c.d.e rows13 = new c.d.e(15, 2 + i, ""  + result.logoutSuccTimes, headStyle);
					c.d.e rows14 = new c.d.e(16, 2 + i, ""  + result.logoutTimeMax, headStyle);
					c.d.e rows15 = new c.d.e(17, 2 + i, ""  + result.logoutTimeMin, headStyle);
					c.d.e rows16 = new c.d.e(18, 2 + i, ""  + result.logoutTimeAve, headStyle);

					wtr.a(header);
					wtr.a(row2);
					wtr.a(row5);
					wtr.a(rows1);
					wtr.a(rows2);
					wtr.a(rows3);
					wtr.a(rows4);
					wtr.a(rows5);
					wtr.a(rows6);
					wtr.a(rows7);
					wtr.a(rows8);
					wtr.a(rows9);
					wtr.a(rows10);
					wtr.a(rows11);
					wtr.a(rows12);
					wtr.a(rows13);
					wtr.a(rows14);
					wtr.a(rows15);
					wtr.a(rows16);
				}
				// One message 301 goes to the given handler per record, including those without a
				// result.
				Message.obtain(handler, 301).sendToTarget();
			}
		} catch (c.d.s e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int start2() {
		// Cleared before the run, so a stop2 before any report is written deletes the run
		// directory.
		reportWritten = false;
		if (prepareRun() != 0) {
			// On a failed preparation the report streams are closed and the activity is told with
			// arg2 -1.
			closeReportFd();
			sendMessage3(BhuMobileService.getInstance().getActivity().getHandler()
					.obtainMessage(261, 3, -1));
			return -1;
		}
		// State 1 marks a running test, and stop2 keys its cleanup on this value. The task is
		// created only after preparation succeeded.
		state = 1;
		portalTask = new WebPortalCase2(this);
		portalTask.startPortalTest();
		return 0;
	}

	public int stop2(boolean isStored) {
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: stop()> enter, isStored:" + isStored + " nCaseStatus:"
						+ state);
		switch (state) {
		case 0:

			break;
		case 1:
			// State is reset first, so a second stop2 call falls into case 0 and does nothing.
			state = 0;
			portalTask.stopTimerNow();
			// keep the run only when it is to be stored and a report was written
			if (isStored && reportWritten) {
				// The root end tag needs the root tag that writeWebReport2 opened, which
				// reportWritten being true guarantees.
				writeWebReportEnd2();
				fillResultStats();
				// If the brief record fails to write, deleteValue2 has already removed the run
				// directory, so nothing is added to the cached list.
				if (writeWebBriefRecord(currentRecord) == 0) {
					if (recordList != null) {
						// recordList is only the cache built by getRecords. If it was never loaded
						// there is nothing to update, and the next getRecords call rereads the
						// directory. Index 0 puts the newest run at the front.
						recordList.add(0, new WebBriefRecord(currentRecord));
					}
				}
				break;
			} else {
				// Runs that are not stored, or that never wrote a report, have their whole
				// directory removed.
				deleteValue2();
				break;
			}
		case 2:
			state = 0;
			break;

		default:
			Logger.warn("WebPortalCase",
					"<File: WebPortalCase  Func: stop()>  unknow status, value:" + state);
		}
		return 0;
	}

	public int run2(boolean isDisplayRecord, String reportPath) {
		Logger.info("WebPortalCase", "<File: WebPortalCase  Func: run() > enter, isDisplayRecord:" + isDisplayRecord
				+ "path:" + reportPath);
		// With isDisplayRecord false a new test run is started instead.
		if (!isDisplayRecord) {
			return start2();
		}
		// Displaying a stored run needs its directory path. The work goes to a new thread, and
		// this returns 0 at once.
		if (reportPath != null) {
			new Thread(new StringCallTask(this, reportPath)).start();
			return 0;
		}
		return -1;
	}

	public void deleteValue2() {
		reportWritten = false;
		// The whole directory at caseId is deleted, not only one file. reportWritten is cleared
		// first, so a later stop2 does not try to finish a deleted report.
		if (currentRecord.caseId != null) {
			boolean deleteResultBoolean = FileUtil.deleteFile(currentRecord.caseId);
			Logger.debug("WebPortalCase",
					"<File: WebPortalCase  Func: deleteValue()> path is : "
							+ currentRecord.caseId + " delete result : " + deleteResultBoolean);
		}
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public TestInfo getData()
	{
		return this.currentRecord;
	}

	@Override
	public int getRetryCount()
	{
		Logger.info("WebPortalCase", "<File: WebPortalCase  Func: getRecordCount()> enter");
		int retVal = 0;
		// Without the cache, the count comes from the filtered directory listing, without reading
		// any result.xml.
		if (recordList == null) {
			File listDir = new File(StoragePaths.rootDir + "WebPortalCase");
			if (listDir.exists() && listDir.isDirectory()) {
				File[] files = listDir.listFiles(new ApkDirFilterAlt(this));
				retVal = files.length;
			}
		} else {
			retVal = recordList.size();
		}
		return retVal;
	}
}
