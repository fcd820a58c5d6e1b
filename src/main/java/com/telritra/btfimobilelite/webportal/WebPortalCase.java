/*
 * Runs a repeated web portal test of four steps (portal, login, web page, logout) and keeps one
 * run's results on disk, and also reads back, lists, exports and configures stored runs. start
 * calls prepareRun, which resets all counters and opens report.xml through a serializer held in
 * fields; a WebPortalRunner then drives the rounds. updateReport appends one WebReport per round
 * to that open file. stop either deletes the run directory or closes the root tag, closes the
 * streams, fills the totals and writes result.xml. The state field ties these together: 0 is idle,
 * 1 is a running test and 2 is loading a stored run.
 */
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

/**
 * One instance holds both the live run and whatever stored run was last loaded, since both go
 * through currentRecord and the same five report lists.
 */
public class WebPortalCase extends BaseCase  {
	/**
	 * Whole-round success, copied into each report as isSucc; cleared for each round by
	 * resetCounters.
	 */
	boolean roundSucc = false;
	boolean portalSucc = false;
	boolean loginSucc = false;
	boolean webSucc = false;
	boolean logoutSucc = false;
	boolean requestOk = false;
	boolean loginUrlFound = false;
	boolean timedOut = false;
	/**
	 * Starts true and is not touched by resetCounters or prepareRun.
	 */
	boolean pageLoading = true;
	boolean stepEnded = false;
	boolean errorPageShown = false;
	boolean loadOk = true;
	/**
	 * Set only after a report entry has been serialized and cleared by start and deleteRecordDir;
	 * stop keeps a run only while it is true.
	 */
	boolean reportWritten = false;

	/**
	 * Running sums of step times, zeroed by prepareRun for each new run, not for each round.
	 */
	int loginTimeSum;
	int webTimeSum;
	int logoutTimeSum;
	/**
	 * Cleared to 0 at every round by resetCounters.
	 */
	int logoutTries;
	int statusCode;

	long startTime;

	public PortalAction action;

	/**
	 * Per-round step marker, reset to 0 by resetCounters.
	 */
	int stepState = 0;
	/**
	 * Cumulative over the run: copied into every report and, at stop, into
	 * webResult.realTestTimes.
	 */
	int hasTestTimes = 0;
	int succTimes = 0;
	int portalSuccTimes = 0;
	int loginSuccTimes = 0;
	int portalTimeSum = 0;
	int webSuccTimes = 0;
	int logoutSuccTimes = 0;
	/**
	 * Receives the size of allRecords before each report write.
	 */
	private int reportCount = 0;
	int pageStarts = 0;
	int timeMsgCount = 0;

	String wlanAcName = null;
	String wlanUserIp = null;
	String wlanAcSsid = null;
	String uaId = "";
	String wlanAcIp = null;

	String mimeType = "text/html";
	String encoding = "utf-8";
	/**
	 * The page addresses of one round; resetCounters nulls all eight so no round reuses the
	 * previous round's addresses.
	 */
	String portalUrl = null;
	String loginUrl = null;
	String homeUrl = null;

	String loginPost = null;
	String logoutUrl = null;
	String loginHost = null;
	String webUrl = null;
	String logoutPost = null;

	// page bodies of the four steps, and the login/logout reply message
	String portalData = null;
	String loginData = null;
	String webUrlData = null;
	String logoutData = null;
	String portalMsg = null;

	// 1 while more rounds follow, see WebPortalRunner.checkContinue
	int continueFlag = 0;

	/**
	 * The record of the active or loaded run. Its caseId holds a directory path, which
	 * readWebBriefRecord, writeWebBriefRecord and deleteRecordDir all resolve files against.
	 */
	WebBriefRecord currentRecord = new WebBriefRecord();

	/**
	 * The report built by the most recent updateReport call.
	 */
	WebReport report;
	WebView webView = null;
	/**
	 * Null until getRecords first runs; afterwards it is the cached list that stop prepends to and
	 * getRetryCount measures.
	 */
	List recordList = null;
	/**
	 * Every report of the current or loaded run, in order. During a live run only this list grows;
	 * the four step lists below are filled only by readTestTimeList.
	 */
	private ArrayList allRecords = null;
	ArrayList portalRecords = null;
	ArrayList loginRecords = null;
	ArrayList webRecords = null;
	ArrayList logoutRecords = null;

	/**
	 * Serializer and its stream chain for report.xml, opened by initReportFd and kept open across
	 * rounds until closeReportFd nulls them.
	 */
	private XmlSerializer serializer;
	private OutputStream outputStream;
	private OutputStreamWriter streamWriter;

	private BufferedWriter bufferedWriter;

	/**
	 * Replaced by a new runner on each successful start; stop uses it to halt the timer.
	 */
	private WebPortalRunner runner;

	int usedTime;
	int stepTime;
	int portalUsedTime;
	int loginUsedTime;
	int webUsedTime;
	int logoutUsedTime;

	/**
	 * The lists are created once here, so the clear() calls in prepareRun and readTestTimeList
	 * never meet a null list.
	 */
	WebPortalCase() {
		allRecords = new ArrayList();
		portalRecords = new ArrayList();
		loginRecords = new ArrayList();
		webRecords = new ArrayList();
		logoutRecords = new ArrayList();
	}

	/**
	 * Appends one report entry to the already open report.xml; any exception is only logged and
	 * leaves reportWritten as it was.
	 */
	private void writeWebReport(WebReport report) {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: writeWebReport()> enter");
		try {
			// The count is taken before updateReport appends this report, so it is 0 only on the
			// first call after the lists are cleared. The same value is also stored in
			// reportCount.
			int m = reportCount = allRecords.size();
			// the root tag is opened before the first report entry
			if (m == 0) {
				Logger.debug("WebPortalCase",
						"<File: WebPortalCase  Func: writeWebReport() > start with TAGWebPortalCase");
				this.serializer.startTag(null, "WebPortalCase");
			}
			// reportWritten is set only after this returns without throwing, so a failed first
			// write leaves the run marked as having no report.
			report.saveToXml(this.serializer);
			reportWritten = true;
		} catch (Exception e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: writeWebReport()> exception: " + e.toString());
		}
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: writeWebReport()> end");
	}

	/**
	 * Writes the record as a complete XML document to result.xml in its run directory, replacing
	 * earlier contents since the stream is not opened in append mode. Returns 0 on success and -1
	 * on any failure, including a failure while closing.
	 */
	int writeWebBriefRecord(WebBriefRecord record) {
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: writeWebBriefRecord() > enter, savePath:" + record.caseId);
		FileOutputStream fileOutputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bufferedWriter = null;
		XmlSerializer xmlSerializer = null;
		int retVal = -1;
		try {
			// caseId is the run directory, so the file lands at that directory plus /result.xml.
			File file = new File(record.caseId + File.separator + "result.xml");
			if (!file.exists()) {
				// Parent directories are made only when the file is missing; an existing file is
				// simply overwritten.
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
			// A failed brief record takes the whole run directory with it, report.xml included,
			// and clears reportWritten.
			deleteRecordDir();
		} finally {
			// endDocument closes any tags left open by a partial write and flushes, then the
			// writers are closed from outermost to innermost.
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
				// A close failure turns an otherwise good write into -1.
				retVal = -1;
			}
		}
		return retVal;
	}

	/**
	 * Opens report.xml for a fresh write (append false truncates it), stores the serializer chain
	 * in fields and writes the XML declaration. Returns 0, or -1 when an IOException is thrown.
	 */
	private int initReportFd(String Path) {
		File file = new File(Path);
		if (!file.exists()) {
			// FileOutputStream creates the file itself, so only the parent directories are made
			// here.
			file.getParentFile().mkdirs();
		}
		try {
			this.outputStream = new FileOutputStream(file, false);
			this.streamWriter = new OutputStreamWriter(this.outputStream, "UTF-8");
			this.bufferedWriter = new BufferedWriter(this.streamWriter);
			this.serializer = Xml.newSerializer();
			this.serializer.setOutput(this.bufferedWriter);
			this.serializer.startDocument("UTF-8", true);
			return 0;
		} catch (IOException e) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: initReportFd()> failed to initReportFd, reson:" + e.toString());
		}
		return -1;
	}

	/**
	 * Sets up a new run: stamps the start time, derives the run directory from it, empties the
	 * report lists, zeroes the stored result and the cumulative counters, snapshots the Wi-Fi
	 * connection and opens report.xml. Returns -1 only when the report file cannot be opened.
	 */
	private int prepareRun() {
		this.currentRecord.testTimeMillis = System.currentTimeMillis();
		// Each run gets its own directory under ROOT_DIR/WebPortalCase, named from the start time
		// formatted down to milliseconds; getRecords later lists these directories.
		this.currentRecord.caseId = StoragePaths.ROOT_DIR + "WebPortalCase" + File.separator
				+ DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", this.currentRecord.testTimeMillis);
		this.allRecords.clear();
		this.portalRecords.clear();
		this.loginRecords.clear();
		this.webRecords.clear();
		this.logoutRecords.clear();
		// The result fields are zeroed so a run that ends early does not show numbers left from
		// the previous run.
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

		// These counters accumulate across all rounds of the run; resetCounters does not touch
		// them, so this is the only place they start over.
		hasTestTimes = 0;
		succTimes = 0;
		portalSuccTimes = 0;
		loginSuccTimes = 0;
		portalTimeSum = 0;
		loginTimeSum = 0;
		webTimeSum = 0;
		webSuccTimes = 0;
		logoutSuccTimes = 0;
		logoutTimeSum = 0;
		// A snapshot of the Wi-Fi connection info taken when the run starts, later written with
		// the brief record.
		this.currentRecord.apConnectionInfo = new ApConnectionInfo(
				BhuMobileService.getInstance().getWifiStatus().connectionInfo);
		// Per-round state is also cleared here, so the first round starts from the same values as
		// every later one.
		resetCounters();
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func:  excuteInit() > enter, mReportPath:" + this.currentRecord.caseId);
		if (initReportFd(this.currentRecord.caseId + File.separator + "report.xml") != 0) {
			Logger.error("WebPortalCase",
					"<File: WebPortalCase  Func: excuteInit() > failed to initReportFd");
			return -1;
		}
		return 0;
	}

	/**
	 * Clears the state of a single round (flags, addresses, per-step times, logout tries) while
	 * leaving the run totals alone.
	 */
	final void resetCounters() {
		stepState = 0;
		// Chained assignment: every variable in the chain receives false.
		requestOk = stepEnded = timedOut = false;
		roundSucc = portalSucc = loginSucc = webSucc = logoutSucc = loginUrlFound = false;
		logoutTries = 0;
		portalUrl = loginUrl = homeUrl = webUrl = loginPost = loginHost = logoutUrl = logoutPost = null;
		loginUsedTime = logoutUsedTime = portalUsedTime = webUsedTime = 0;
	}

	/**
	 * Ends the document, then closes and nulls each stream field in turn, so a second call finds
	 * nulls and does nothing. If one step throws, the steps after it are skipped and their fields
	 * stay set.
	 */
	final void closeReportFd() {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: unInitReportFd () > closeIo is run");
		try {
			if (this.serializer != null) {
				// endDocument closes every tag still open, including the root tag when
				// writeWebReportEnd was not called.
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

	/**
	 * Builds a WebReport from the round just finished: its flags and step times, plus the
	 * cumulative success counters as they stand now. For example, after three rounds of which two
	 * succeeded, the third report carries succTimes 2.
	 */
	final void updateReport() {
		Logger.debug("WebPortalCase", "<File: WebPortalCase  Func: updateReport()> enter");
		this.report = new WebReport();
		this.report.hasTestTimes = hasTestTimes;
		this.report.succTimes = succTimes;
		this.report.isSucc = roundSucc;
		this.report.isPortalSucc = portalSucc;
		this.report.isLoginSucc = loginSucc;
		this.report.isWebSucc = webSucc;
		this.report.isLogoutSucc = logoutSucc;
		this.report.portalUsedTime = portalUsedTime;
		this.report.loginUsedTime = loginUsedTime;
		this.report.webUsedTime = webUsedTime;
		this.report.logoutUsedTime = logoutUsedTime;
		this.report.portalSuccTimes = portalSuccTimes;
		this.report.loginSuccTimes = loginSuccTimes;
		this.report.webSuccTimes = webSuccTimes;
		this.report.logoutSuccTimes = logoutSuccTimes;
		// Write first, then add. writeWebReport relies on allRecords not yet holding this report
		// when it decides whether to open the root tag.
		writeWebReport(this.report);
		this.allRecords.add(this.report);
	}

	/**
	 * Copies the configured total and the cumulative counters into webResult. stop calls it just
	 * before writeWebBriefRecord so result.xml carries the final counts.
	 */
	final void fillResultStats() {
		Logger.debug("WebPortalCase", "<func:getWebResult> enter");
		// totalTestTimes comes from the configuration, realTestTimes from hasTestTimes as counted
		// during the run, so the two can differ.
		this.currentRecord.webResult.totalTestTimes = this.currentRecord.webCfg.totalTestTimes;
		this.currentRecord.webResult.realTestTimes = hasTestTimes;
		this.currentRecord.webResult.successTimes = succTimes;
		this.currentRecord.webResult.portalSuccTimes = portalSuccTimes;
		this.currentRecord.webResult.loginSuccTimes = loginSuccTimes;

		this.currentRecord.webResult.webSuccTimes = webSuccTimes;
		this.currentRecord.webResult.logoutSuccTimes = logoutSuccTimes;
	}

	/**
	 * Must follow at least one successful writeWebReport, which opened the root tag.
	 */
	final void writeWebReportEnd() {
		// Any serializer error is logged and swallowed, so stop goes on to close the file
		// regardless.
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

	/**
	 * Posts to the activity's handler; returns 0 when the message was queued and -1 when
	 * Handler.sendMessage reports false.
	 */
	public int sendMessage(Message message) {
		return BhuMobileService.getInstance().getActivity().getHandler().sendMessage(message) ? 0 : -1;
	}

	/**
	 * Fills the given record from result.xml in its caseId directory. Returns -1 on any open,
	 * parse or close failure.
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
		// 261 is also the message code that readReportByPath and start send to the activity
		// handler.
		return 261;
	}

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

	/**
	 * Loads a stored run into currentRecord and the report lists on the calling thread, then tells
	 * the activity with message 261, arg1 3 and arg2 0; start uses arg2 -1 to report a failure.
	 */
	public int readReportByPath(String path) {
		Logger.debug("WebPortalCase",
				"<File: WebPortalCase  Func: readReportByPath()> report path is :" + path);
		// State 2 marks the loading of a stored run. stop in this state only resets it to 0.
		state = 2;
		// After this, caseId points at the stored run, so a deleteRecordDir call would remove that
		// stored directory.
		currentRecord.caseId = path;
		readWebBriefRecord(currentRecord);
		readTestTimeList(path);
		state = 0;
		sendMessage(BhuMobileService.getInstance().getActivity().getHandler()
				.obtainMessage(261, 3, 0));
		return 0;
	}

	/**
	 * Empties all five lists and refills them from report.xml in file order, adding each parsed
	 * WebReport object to all five. On failure the lists keep whatever was parsed before the
	 * error, and -1 is returned.
	 */
	public int readTestTimeList(String path)
	{
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: readTestTimeList()> enter, path:" + path);
		XmlPullParser xmlPullParser = null;
		xmlPullParser = Xml.newPullParser();
		int retVal = 0;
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
				// The loop starts from the current event, START_DOCUMENT, and advances with next()
				// until END_DOCUMENT.
				for (retValue = xmlPullParser.getEventType(); retValue != XmlPullParser.END_DOCUMENT; retValue = xmlPullParser
						.next()) {
					switch (retValue) {
					case XmlPullParser.START_TAG:
						// The root WebPortalCase tag also arrives here and takes the warning
						// branch; only WebReport tags become reports.
						if ("WebReport".equals(xmlPullParser.getName())) {
							WebReport webReport = new WebReport();
							webReport.loadFromXml(xmlPullParser);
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
		File listDir = new File(StoragePaths.ROOT_DIR + "WebPortalCase");
		// A missing root directory yields an empty list, which is still stored in recordList, so
		// getRetryCount then returns 0 without scanning.
		if (!listDir.exists() || !listDir.isDirectory()) {
			return recordList;
		} else {
			File[] files = listDir.listFiles(new WebRecordDirFilter(this));
			for (int i = 0; i < files.length; i++) {
				if (!files[i].isDirectory()) {
					Logger.warn("WebPortalCase",
							"<File: WebPortalCase  Func: getBaseBriefRecord()>  file:"
									+ files[i].getName() + " is not a dirctory.");
				} else {
					WebBriefRecord item = new WebBriefRecord();
					// The absolute directory path becomes caseId, which readWebBriefRecord
					// resolves result.xml against.
					item.caseId = files[i].getAbsolutePath();
					readWebBriefRecord(item);
					recordList.add(item);
				}
			}
		}
		// recordList is kept as a cache: stop prepends new runs to it and getRetryCount uses its
		// size.
		Collections.sort(recordList, new DescendingEntryComparator(this));
		return recordList;
	}

	/**
	 * Picks the list for a step; any other value, null included, falls back to portalRecords. Only
	 * readTestTimeList fills these four lists, each with the same reports in the same order, so
	 * during a live run they stay empty.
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

	@Override
	public int initWith(List records, jxl.write.WritableWorkbook wbk, Handler handler,ExportStopState stop) {
		jxl.write.WritableSheet wtr = wbk.createSheet("portal", 3);
		// Columns 4 to 6, 8 to 10, 12 to 14 and 16 to 18 are the max, min and average time columns
		// of the four steps; the success count columns keep the default width.
		wtr.setColumnView(4, 15);
		wtr.setColumnView(5, 15);
		wtr.setColumnView(6, 15);
		wtr.setColumnView(8, 15);
		wtr.setColumnView(9, 15);
		wtr.setColumnView(10, 15);
		wtr.setColumnView(12, 15);
		wtr.setColumnView(13, 15);
		wtr.setColumnView(14, 15);
		wtr.setColumnView(16, 15);
		wtr.setColumnView(17, 15);
		wtr.setColumnView(18, 15);

		jxl.write.WritableFont wsf = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.NO_BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
		jxl.write.WritableCellFormat headStyle = new jxl.write.WritableCellFormat(wsf);
		jxl.write.WritableCellFormat rowStyle = new jxl.write.WritableCellFormat(wsf);
		// The grey format, used only for the row number in column 0.
		jxl.write.WritableCellFormat headStyle2 = new jxl.write.WritableCellFormat(wsf);
		try {
			headStyle.setAlignment(jxl.format.Alignment.CENTRE);
			headStyle.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
			headStyle.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			headStyle.setWrap(true);

			headStyle2.setAlignment(jxl.format.Alignment.CENTRE);
			headStyle2.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
			headStyle2.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			headStyle2.setWrap(true);
			headStyle2.setBackground(jxl.format.Colour.GRAY_25);

			// The light blue rowStyle is applied to the column titles, while the plain headStyle
			// formats the data cells.
			rowStyle.setAlignment(jxl.format.Alignment.CENTRE);
			rowStyle.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);

			rowStyle.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			rowStyle.setWrap(true);
			rowStyle.setBackground(jxl.format.Colour.LIGHT_BLUE);

			jxl.write.Label attr = new jxl.write.Label(0, 0, "", headStyle);
			// mergeCells takes column and row of the first cell, then of the last, so (0, 0, 0, 1)
			// joins rows 0 and 1 of column 0; every title below is merged the same way.
			wtr.mergeCells(0, 0, 0, 1);
			jxl.write.Label th1 = new jxl.write.Label(1, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_success_times), rowStyle);
			wtr.mergeCells(1, 0, 1, 1);
			jxl.write.Label th2 = new jxl.write.Label(2, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_failure_times), rowStyle);
			wtr.mergeCells(2, 0, 2, 1);
			jxl.write.Label th3 = new jxl.write.Label(3, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.mergeCells(3, 0, 3, 1);
			jxl.write.Label th4 = new jxl.write.Label(4, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.mergeCells(4, 0, 4, 1);
			jxl.write.Label th5 = new jxl.write.Label(5, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.mergeCells(5, 0, 5, 1);
			jxl.write.Label th6 = new jxl.write.Label(6, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_portal)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.mergeCells(6, 0, 6, 1);
			jxl.write.Label th7 = new jxl.write.Label(7, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.mergeCells(7, 0, 7, 1);
			jxl.write.Label th8 = new jxl.write.Label(8, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.mergeCells(8, 0, 8, 1);
			jxl.write.Label th9 = new jxl.write.Label(9, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.mergeCells(9, 0, 9, 1);
			jxl.write.Label th10 = new jxl.write.Label(10, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_login)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.mergeCells(10, 0, 10, 1);
			jxl.write.Label th11 = new jxl.write.Label(11, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.mergeCells(11, 0, 11, 1);
			jxl.write.Label th12 = new jxl.write.Label(12, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.mergeCells(12, 0, 12, 1);
			jxl.write.Label th13 = new jxl.write.Label(13, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.mergeCells(13, 0, 13, 1);
			jxl.write.Label th14 = new jxl.write.Label(14, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_web)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.mergeCells(14, 0, 14, 1);
			jxl.write.Label th15 = new jxl.write.Label(15, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.test_success_times),
					rowStyle);
			wtr.mergeCells(15, 0, 15, 1);
			jxl.write.Label th16 = new jxl.write.Label(16, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.max_test_usedtime),
					rowStyle);

			wtr.mergeCells(16, 0, 16, 1);
			jxl.write.Label th17 = new jxl.write.Label(17, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.min_test_usedtime),
					rowStyle);
			wtr.mergeCells(17, 0, 17, 1);
			jxl.write.Label th18 = new jxl.write.Label(18, 0, WiFiOverLookApplication
					.getInstance().getString(R.string.test_logout)
					+ WiFiOverLookApplication
							.getInstance().getString(R.string.avg_test_usedtime),
					rowStyle);
			wtr.mergeCells(18, 0, 18, 1);

			// add row title
			wtr.addCell(attr);
			wtr.addCell(th1);
			wtr.addCell(th2);
			wtr.addCell(th3);
			wtr.addCell(th4);
			wtr.addCell(th5);
			wtr.addCell(th6);
			wtr.addCell(th7);
			wtr.addCell(th8);
			wtr.addCell(th9);
			wtr.addCell(th10);
			wtr.addCell(th11);
			wtr.addCell(th12);
			wtr.addCell(th13);
			wtr.addCell(th14);
			wtr.addCell(th15);
			wtr.addCell(th16);
			wtr.addCell(th17);
			wtr.addCell(th18);

			// Records are taken in list order; the row number in column 0 is the 1-based position
			// in that list.
			int count = records.size();
			for (int i = 0; i < count; i++) {
				if(stop.isStopped())
				{
					Logger.info("WebPortalCase",
							"<File: WebPortalCase  Func: generateReport> stop export. ");
					return -1;
				}
				WebBriefRecord record = (WebBriefRecord) records.get(i);
				WebTestResult result = record.webResult;
				// A record without webResult leaves its row empty but still uses up a row number
				// and sends a progress message.
				if (result != null) {
					// Row 2 + i skips the two header rows; for example, the third record (i = 2)
					// lands on row 4 labelled 3.
					jxl.write.Label header = new jxl.write.Label(0, 2 + i, ""  + (i + 1), headStyle2);
					jxl.write.Label row2 = new jxl.write.Label(1, 2 + i, ""  + result.successTimes, headStyle);
					// Failures are derived, not stored: 10 real tests with 7 successes give 3.
					jxl.write.Label row5 = new jxl.write.Label(2, 2 + i, ""  + (result.realTestTimes - result.successTimes), headStyle);// failures
					jxl.write.Label rows1 = new jxl.write.Label(3, 2 + i, ""  + result.portalSuccTimes, headStyle);
					jxl.write.Label rows2 = new jxl.write.Label(4, 2 + i, ""  + result.portalTimeMax, headStyle);
					jxl.write.Label rows3 = new jxl.write.Label(5, 2 + i, ""  + result.portalTimeMin, headStyle);
					jxl.write.Label rows4 = new jxl.write.Label(6, 2 + i, ""  + result.portalTimeAve, headStyle);

					jxl.write.Label rows5 = new jxl.write.Label(7, 2 + i, ""  + result.loginSuccTimes, headStyle);
					jxl.write.Label rows6 = new jxl.write.Label(8, 2 + i, ""  + result.loginTimeMax, headStyle);
					jxl.write.Label rows7 = new jxl.write.Label(9, 2 + i, ""  + result.loginTimeMin, headStyle);
					jxl.write.Label rows8 = new jxl.write.Label(10, 2 + i, ""  + result.loginTimeAve, headStyle);

					jxl.write.Label rows9 = new jxl.write.Label(11, 2 + i, ""  + result.webSuccTimes, headStyle);
					jxl.write.Label rows10 = new jxl.write.Label(12, 2 + i, ""  + result.webUrlTimeMax, headStyle);
					jxl.write.Label rows11 = new jxl.write.Label(13, 2 + i, ""  + result.webUrlTimeMin, headStyle);
					jxl.write.Label rows12 = new jxl.write.Label(14, 2 + i, ""  + result.webUrlTimeAve, headStyle);

					jxl.write.Label rows13 = new jxl.write.Label(15, 2 + i, ""  + result.logoutSuccTimes, headStyle);
					jxl.write.Label rows14 = new jxl.write.Label(16, 2 + i, ""  + result.logoutTimeMax, headStyle);
					jxl.write.Label rows15 = new jxl.write.Label(17, 2 + i, ""  + result.logoutTimeMin, headStyle);
					jxl.write.Label rows16 = new jxl.write.Label(18, 2 + i, ""  + result.logoutTimeAve, headStyle);

					wtr.addCell(header);
					wtr.addCell(row2);
					wtr.addCell(row5);
					wtr.addCell(rows1);
					wtr.addCell(rows2);
					wtr.addCell(rows3);
					wtr.addCell(rows4);
					wtr.addCell(rows5);
					wtr.addCell(rows6);
					wtr.addCell(rows7);
					wtr.addCell(rows8);
					wtr.addCell(rows9);
					wtr.addCell(rows10);
					wtr.addCell(rows11);
					wtr.addCell(rows12);
					wtr.addCell(rows13);
					wtr.addCell(rows14);
					wtr.addCell(rows15);
					wtr.addCell(rows16);
				}
				// One progress message per record, sent even for records with no result.
				Message.obtain(handler, 301).sendToTarget();
			}
		} catch (jxl.write.WriteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Begins a new test run and returns 0, or -1 when preparation fails, in which case state stays
	 * unchanged and no runner is created.
	 */
	public int start() {
		// Cleared before the run, so a stop before any report is written deletes the run
		// directory.
		reportWritten = false;
		if (prepareRun() != 0) {
			// Closes whatever part of the stream chain initReportFd managed to open before the
			// failure message is sent.
			closeReportFd();
			sendMessage(BhuMobileService.getInstance().getActivity().getHandler()
					.obtainMessage(261, 3, -1));
			return -1;
		}
		// State 1 marks a running test, and stop keys its cleanup on this value. The task is
		// created only after preparation succeeded.
		state = 1;
		runner = new WebPortalRunner(this);
		runner.startPortalTest();
		return 0;
	}

	/**
	 * Ends whatever state the case is in and always returns 0. A running test is either finished
	 * and stored or deleted, a load in progress only has its state cleared, and an idle case is
	 * left alone.
	 */
	public int stop(boolean isStored) {
		Logger.info("WebPortalCase",
				"<File: WebPortalCase  Func: stop()> enter, isStored:" + isStored + " nCaseStatus:"
						+ state);
		switch (state) {
		case 0:

			break;
		case 1:
			// State is reset first, so a second stop call falls into case 0 and does nothing.
			state = 0;
			// The timer is halted before the report is closed.
			runner.stopTimerNow();
			// keep the run only when it is to be stored and a report was written
			if (isStored && reportWritten) {
				// The root end tag needs the root tag that writeWebReport opened, which
				// reportWritten being true guarantees.
				writeWebReportEnd();
				closeReportFd();
				// Totals are copied only after the report file is closed, right before result.xml
				// is written from them.
				fillResultStats();
				// If the brief record fails to write, deleteRecordDir has already removed the run
				// directory, so nothing is added to the cached list.
				if (writeWebBriefRecord(currentRecord) == 0) {
					if (recordList != null) {
						// The new run goes to the front of the cached list, so it appears without
						// another getRecords scan.
						recordList.add(0, new WebBriefRecord(currentRecord));
					}
				}
				break;
			} else {
				// A run that is not to be stored, or that never wrote a report, loses its whole
				// directory.
				deleteRecordDir();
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

	/**
	 * With isDisplayRecord false this starts a new test; with it true a stored run at reportPath
	 * is read on a new thread and 0 is returned at once; true with a null path returns -1.
	 */
	public int run(boolean isDisplayRecord, String reportPath) {
		Logger.info("WebPortalCase", "<File: WebPortalCase  Func: run() > enter, isDisplayRecord:" + isDisplayRecord
				+ "path:" + reportPath);
		if (!isDisplayRecord) {
			return start();
		}
		if (reportPath != null) {
			new Thread(new WebRecordReadTask(this, reportPath)).start();
			return 0;
		}
		return -1;
	}

	public void deleteRecordDir() {
		reportWritten = false;
		// The whole directory at caseId is deleted, not only one file. reportWritten is cleared
		// first, so a later stop does not try to finish a deleted report.
		if (currentRecord.caseId != null) {
			// FileUtil.deleteFile gets the directory path, and its result is only logged.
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
		// Returns the live record object itself, so later runs or loads change what the caller
		// holds.
		return this.currentRecord;
	}

	@Override
	public int getRetryCount()
	{
		Logger.info("WebPortalCase", "<File: WebPortalCase  Func: getRecordCount()> enter");
		int retVal = 0;
		if (recordList == null) {
			File listDir = new File(StoragePaths.ROOT_DIR + "WebPortalCase");
			if (listDir.exists() && listDir.isDirectory()) {
				File[] files = listDir.listFiles(new WebRecordCountFilter(this));
				retVal = files.length;
			}
		} else {
			retVal = recordList.size();
		}
		return retVal;
	}
}
