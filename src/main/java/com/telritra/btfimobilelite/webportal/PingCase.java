/*
 * Runs a repeated single-packet ping test through the system ping command, keeps the entry for
 * each ping and a summary, stores them as XML under a timestamped directory, and exports stored
 * runs to a spreadsheet sheet. A run goes init, then a loop of cmdPing, updateResult and
 * writeReportEntry, then endReportTag, closeReportFd and writeBriefRecord, posting messages with
 * what 257 to the activity handler along the way. currentRecord and testTimeList are shared by
 * running, reading back a stored run and exporting. The state field is 1 while running, 2 while
 * reading and 0 otherwise, and stop ends the ping loop by resetting it. The configuration arrives
 * through process or validate, and getRecords caches the stored summaries, to which a finished
 * stored run is prepended once the cache is loaded.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingCfg;
import com.telritra.btfimobilelite.entity.ping.PingReport;
import com.telritra.btfimobilelite.entity.ping.PingResult;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.util.StoragePaths;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class PingCase extends BaseCase {
	final static String TAG = "PingCase";
	/**
	 * Writer chain for report.xml, opened by initReportFd in init, kept open across the whole ping
	 * loop, then closed and nulled by closeReportFd.
	 */
	private OutputStream reportStream;
	private OutputStreamWriter reportStreamWriter;
	private BufferedWriter reportWriter;
	/**
	 * Serializer over reportWriter; writeReportEntry opens the PingCase element with the first
	 * entry and endReportTag closes it.
	 */
	private XmlSerializer reportSerializer;
	
	/**
	 * Each ping sends one packet; cmdPing appends the configured packet size and the address to
	 * this prefix.
	 */
	final String pingCmdPrefix = "ping -c 1 -s ";
	/**
	 * Marker searched for in the ping output; parseMillis expects its argument to start with it.
	 */
	final String timeToken = "time=";
	/**
	 * PingReport entries of the current run, or of a stored run after readTestTimeList; cleared by
	 * init and readTestTimeList, and read by the export and by callers of getTestTimeList.
	 */
	ArrayList testTimeList = null;
	/**
	 * Config and summary of the run in progress or of the run last read back; exporting overwrites
	 * it record by record.
	 */
	PingBriefRecord currentRecord = null;
	/**
	 * Cache of stored PingBriefRecord summaries; stays null until getRecords loads it, and execute
	 * and getRetryCount behave differently while it is null.
	 */
	List briefRecords = null;
	
	InetAddress targetAddress = null;
	/**
	 * Sum of successful ping times in the current run, which updateResult divides by the success
	 * count to get the average; reset by init.
	 */
	int totalDelay = 0;
	/**
	 * When false, the run writes no report entries and its directory is deleted at the end; set
	 * through prepare, which run and stop call.
	 */
	boolean isStored = true;
	
	public PingCase(){
		currentRecord = new PingBriefRecord();
		testTimeList = new ArrayList();
		totalDelay = 0;
	}

	@Override
	public String getTitle() {
		return WiFiOverLookApplication.getInstance().getString(R.string.ping_test_title);
	}

	/**
	 * Writes one sheet named ping into the workbook: row 0 holds the headers, row 1 a bold
	 * summary, and record m goes to row m+2 with its ping times from column 5 on. Each record is
	 * read back through readReportByPath, which overwrites currentRecord and testTimeList and
	 * posts a what 257 message for each record. Returns -1 as soon as stopState reports a stop;
	 * otherwise it returns 0, also when an exception is caught and only printed.
	 */
	@Override
	public int initWith(List records, jxl.write.WritableWorkbook builder, Handler progressDlg,
			ExportStopState stopState) {
		jxl.write.WritableWorkbook outBook = builder;
		List proInfos = records;
		
		try{
			String sheetName = "ping";
			int sheetIndex = 0;
			jxl.write.WritableSheet sheet = outBook.createSheet(sheetName, sheetIndex);
			jxl.write.WritableFont sheetFormat = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.NO_BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
			jxl.write.WritableCellFormat cellStyle = new jxl.write.WritableCellFormat(sheetFormat);
			cellStyle.setAlignment(jxl.format.Alignment.CENTRE);
			cellStyle.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
			cellStyle.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			cellStyle.setWrap(true);
	        jxl.write.Label cellColumn = new jxl.write.Label(0, 0, "" , cellStyle);	
	        jxl.write.Label cellColumn2 = new jxl.write.Label(1, 0, "尝试次数", cellStyle);
	        jxl.write.Label cellColumn3 = new jxl.write.Label(2, 0, "成功次数", cellStyle);
	        jxl.write.Label cellColumn4 = new jxl.write.Label(3, 0, "成功率", cellStyle);
	        jxl.write.Label cellColumn5 = new jxl.write.Label(4, 0, "ping平均时间(毫秒)", cellStyle);
	        // Numbers the per-ping columns 1 to 200 in columns 5 to 204, matching the loop over
	        // each record below.
	        for(int col = 0; col<200;col++){
	        	jxl.write.Label cellC = new jxl.write.Label(col+5, 0, (col+1)+"", cellStyle);
	        	sheet.addCell(cellC);
	        }
	        
	        sheet.addCell(cellColumn);
	        sheet.addCell(cellColumn2);
	        sheet.addCell(cellColumn3);
	        sheet.addCell(cellColumn4);
	        sheet.addCell(cellColumn5);
	       
			// The summary averages divide by this full list size, so a null record, which gets no
			// row, still counts as zero in both averages.
			int size = proInfos.size();
			double dAverageDelay = 0;
			double dPingDelayRate = 0;
			int nPingAttemptCount = 0;//尝试次数（共计）
			int nPingSuccessfulCount = 0;//成功次数（共计）
			
			for (int m = 0; m < size; m++) {
				// Checked before each record, so a stop leaves the rows written so far in the
				// sheet.
				if (stopState.isStopped())
				{
					Logger.info(TAG, "<File: PingCase  Func: generateReport> stop export. ");
					return -1;
				}
				
				// The entry is cast to TestInfo here and to PingBriefRecord below, so every
				// non-null entry must be a PingBriefRecord.
				TestInfo record = (TestInfo) proInfos.get(m);
				
                if((record == null) ) {
                	
                }
                else{
                	
                	// Loads this record's report.xml into testTimeList; the size of that list
                	// becomes the attempt count in column 1.
                	readReportByPath(record.caseId);
                    // The summary numbers come from the record itself, not from what
                    // readReportByPath put into currentRecord.
                    PingResult result = ((PingBriefRecord) record).pingResult;
                   
                    jxl.write.Label cellRow =  new jxl.write.Label(0, m+2, "", cellStyle);
                    
                    jxl.write.Label cellRow2 = new jxl.write.Label(1, m+2, ""+testTimeList.size(), cellStyle);
             	    nPingAttemptCount += testTimeList.size();
                    
                    jxl.write.Label cellRow3 = new jxl.write.Label(2, m+2, ""+result.successCount, cellStyle);	
                    nPingSuccessfulCount += result.successCount;
                    
                    // Success percentage with two decimals, e.g. 1 failed and 3 successful pings
                    // give 75.0; the summary row averages these values per record instead of
                    // recomputing them from the totals.
                    double dPingDelayRateTemp =  successRate(result.failedCount,result.successCount) ;
                   
             	    jxl.write.Label cellRow4 = new jxl.write.Label(3, m+2, dPingDelayRateTemp+"%", cellStyle);
             	    dPingDelayRate += dPingDelayRateTemp;
	                
	                // Average delay rounded half up to whole milliseconds, e.g. 12.5 becomes 13.
	                double dAver = (double)result.avrDelay;
	                dAver = NumberFormats.roundTo(dAver, 0, BigDecimal.ROUND_HALF_UP);
	                jxl.write.Label cellRow5 = new jxl.write.Label(4, m+2, NumberFormats.formatInteger(dAver)+"", cellStyle);
	                
	                sheet.addCell(cellRow);
	                sheet.addCell(cellRow2);
	                sheet.addCell(cellRow3);
	                sheet.addCell(cellRow4);
	                sheet.addCell(cellRow5);
	                dAverageDelay += (double)result.avrDelay;
	                

	                
					// Always fills 200 columns: the first testTimeList.size() columns get each
					// ping's time rounded to whole milliseconds and the rest get empty bordered
					// cells; pings past the 200th are not written.
					for(int nCount = 0;nCount<200;nCount++){
						if(nCount < testTimeList.size()){
							 PingReport reportItem = (PingReport) testTimeList.get(nCount);
		                     double dPingTimeCostPer = (double)reportItem.timeCost;
		                     dPingTimeCostPer = NumberFormats.roundTo(dPingTimeCostPer, 0, BigDecimal.ROUND_HALF_UP);
		                     jxl.write.Label cellColumnPer = new jxl.write.Label(nCount+5, m+2, NumberFormats.format2Decimals(dPingTimeCostPer)+"", cellStyle);
		                     sheet.addCell(cellColumnPer);
						}else{
							jxl.write.Label cellColumnPer =  new jxl.write.Label(nCount+5, m+2, "" , cellStyle);	
							sheet.addCell(cellColumnPer);
						}
					
	                }
					
             }
			
			 // Message 301 goes to the progress handler once per record, as the other cases send it.
			 Message msgExport = Message.obtain(progressDlg, 301);
             msgExport.sendToTarget();
             
		}
		
		// Mean of the per-record average delays, not of the single pings; e.g. records averaging
		// 10 and 20 ms give 15 whatever their ping counts.
		double dTotalAverageDelay = dAverageDelay/proInfos.size();
		dTotalAverageDelay = NumberFormats.roundTo(dTotalAverageDelay, 0, BigDecimal.ROUND_HALF_UP);
		
		// Mean of the per-record success rates, rounded to one decimal.
		double dTotalPingDelayRate = dPingDelayRate/proInfos.size();
		dTotalPingDelayRate = NumberFormats.roundTo(dTotalPingDelayRate, 1, BigDecimal.ROUND_HALF_UP);
		jxl.write.WritableFont sheetFormatTitle = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
		 jxl.write.WritableCellFormat cellStyleTitle = new jxl.write.WritableCellFormat(sheetFormatTitle);
		 cellStyleTitle.setBackground(jxl.format.Colour.LIGHT_BLUE);
		 cellStyleTitle.setAlignment(jxl.format.Alignment.CENTRE);
		 cellStyleTitle.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
		 cellStyleTitle.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
		 cellStyleTitle.setWrap(true);
		
		 jxl.write.Label cellColumnSum = new jxl.write.Label(0, 1, "总和结果:", cellStyleTitle);	
		 sheet.addCell(cellColumnSum);
		 jxl.write.Label cellColumnSum2 = new jxl.write.Label(1, 1, nPingAttemptCount+"", cellStyleTitle);	
		 jxl.write.Label cellColumnSum4 = new jxl.write.Label(2, 1, nPingSuccessfulCount+"", cellStyleTitle);
		 jxl.write.Label cellColumnSum3 = new jxl.write.Label(3, 1, dTotalPingDelayRate+"%", cellStyleTitle);	
		 jxl.write.Label cellColumnSum5 = new jxl.write.Label(4, 1, NumberFormats.formatInteger(NumberFormats.roundTo(dTotalAverageDelay, 0, BigDecimal.ROUND_HALF_UP))+"", cellStyleTitle);	
		 // The summary row pads only columns 5 to 104 with empty cells.
		 for(int nCount = 0;nCount<100;nCount++){
			jxl.write.Label sumTestTime =  new jxl.write.Label(nCount+5, 1, "" , cellStyle);	
			sheet.addCell(sumTestTime);
         }
		 sheet.addCell(cellColumnSum2);
		 sheet.addCell(cellColumnSum4);
		 sheet.addCell(cellColumnSum3);
		 sheet.addCell(cellColumnSum5);
        
		 
	}  catch (Exception e) {
		e.printStackTrace();
	} 
		return 0;
	}

	/**
	 * Accepts a PingCfg as the configuration for the next run and stores it in currentRecord; for
	 * null or any other type it returns -1 and keeps the old config.
	 */
	@Override
	public int process(Object data) {
		int nRlt = 0;
		Logger.debug(TAG, "<func: setConfig> enter.");
		if(null == data){
			Logger.error(TAG, "<func: setConfig> cfg is null, just return.");
			nRlt = -1;
		} else if(!(data instanceof PingCfg)){
			Logger.error(TAG, "<func: setConfig> cfg is not PingCfg, just return.");
			nRlt = -1;
		} else {
			Logger.debug(TAG, "<func: setConfig> params, nTestTime:" + ((PingCfg) data).testCount +
					                     "nTimeOut:" + ((PingCfg)data).timeOut +
					                     "addr:" + ((PingCfg)data).address );
			currentRecord.pingCfg = (PingCfg)data;
			nRlt = 0;
		}
		
		return nRlt;
	}
  
	/**
	 * Saves currentRecord.pingCfg as PingCfg.xml inside the savePath directory, creating the
	 * directories and the file as needed. The finally block ends and flushes the document, then
	 * closes the writers from the buffered one outward; it returns -1 when opening or writing
	 * throws, or when closing throws.
	 */
	@Override
	public int processText(String savePath){
		final String filePath = savePath;
		int nRlt = 0;

		FileOutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bufferedWriter = null;
		XmlSerializer serializer = null;
		
        Logger.info(TAG, "<func: saveConfig> enter, savePath:" + savePath);
    	try{
    		File configFile = new File(filePath + File.separator + "PingCfg.xml");
			if(!configFile.exists()){
				configFile.getParentFile().mkdirs();
				configFile.createNewFile();
			}
        	outputStream = new FileOutputStream(configFile);
	        outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
	        bufferedWriter = new BufferedWriter(outputStreamWriter);
	        
	        serializer = Xml.newSerializer();
	        serializer.setOutput(bufferedWriter);
	        
			serializer.startDocument("UTF-8", true);
			currentRecord.pingCfg.saveToXml(serializer);
    	} catch(Exception e){
    		Logger.error(TAG, "<func: saveConfig> saveConfig Exception:" + e.toString());
    		return -1;
    	} finally {
			try {
				if(null != serializer){
					serializer.endDocument();
					serializer.flush();
				}
				if(null != bufferedWriter){
					bufferedWriter.close();
				}
				if(null != outputStreamWriter){
					outputStreamWriter.close();
				}
				if(null != outputStream){
					outputStream.close();
				}

			} catch (IOException e) {
				Logger.error(TAG, "<func: saveConfig> failed to close io, reason:" + e.toString());
				nRlt = -1;
			}
    	}
    	
    	return nRlt;
	}

	/**
	 * Reports busy in every state.
	 */
	@Override
	public boolean isBusy() {
		return true;
	}

	/**
	 * Sets the store flag; execute reads isStored on each ping and again after the loop, so
	 * changing it mid-run changes whether that run is kept.
	 */
	@Override
	public void prepare(boolean isStored) {
		Logger.info(TAG, "<func: setStoredFlag> enter, isStored:" + isStored);
		this.isStored = isStored;
	}

	/**
	 * Ends a running or reading case by returning state to 0, which stops the execute loop before
	 * its next ping and skips the one-second wait. The flag is also passed to prepare, so
	 * stop(false) during a run discards it: execute then skips endReportTag and writeBriefRecord
	 * and deletes the run directory. Always returns 0.
	 */
	public int stop(boolean isTearDown) {
		Logger.info(TAG, "<func: stop> enter, isStored:" + isTearDown + " nCaseStatus:" + state);
		prepare(isTearDown);
		switch(state){
		case 0:
			break;
		case 1:
			state = 0;
			break;
		case 2:
			state = 0;
			break;
		default:
			Logger.warn(TAG, "<func: stop>  unknow status, value:" + state);
			break;
		}
		
		return 0;
	}

	/**
	 * With isDisplay false it turns storing on and starts a new run on a new thread; otherwise it
	 * reads the stored run at absolutePath on a new thread. Returns -1 only when a display is
	 * requested without a path, and the thread's outcome is not reflected in the return value.
	 */
	public int run(boolean isDisplay, String absolutePath) {
		int lRet = 0;
		Logger.info(TAG, "<func: run> enter, isDisplayRecord:" + isDisplay+ "  path:" + absolutePath);
		if(!isDisplay){
			prepare(true);
			new Thread( new PingRunTask(this)).start();
		} else {
			if(absolutePath != null){
				new Thread(new PingRecordReadTask(this, absolutePath) ).start();
			} else {
				lRet = -1;
			}
		}
		
		return lRet;
	}

	/**
	 * This id is also the what of every message this case posts to the activity handler.
	 */
	@Override
	public int getCaseId() {
		return 257;
	}

	@Override
	public TestInfo getData() {
		return currentRecord;
	}


	/**
	 * Loads PingCfg.xml from the absolutePath directory into currentRecord.pingCfg; returns -1 if
	 * the file can't be opened or parsed, or if the reader fails to close.
	 */
	@Override
	public int validate(String absolutePath) {
		final String configFile = absolutePath;
    	InputStreamReader inputStreamReader = null;
    	int nRlt = 0;
    	
        XmlPullParser parser = Xml.newPullParser();
        Logger.info(TAG, "<func: loadConfig> enter, path:" + configFile);
    	try{
			inputStreamReader = new InputStreamReader(
					new FileInputStream(configFile + File.separator
							+ "PingCfg.xml"), "UTF-8");
			if (null != inputStreamReader) {
				parser.setInput(inputStreamReader);
				currentRecord.pingCfg.loadFromXml(parser);
			}
    	} catch(Exception e){
    		Logger.error(TAG, "<func: loadConfig> failed to write to file, reason:" + e.toString());
    		nRlt = -1;
    	} finally{
			try {
				if(null != inputStreamReader){
					inputStreamReader.close();
				}
			} catch (IOException e) {
				Logger.error(TAG, "<func: loadConfig> failed to close input. reason:" + e.toString());
				nRlt = -1;
			}
    	}
    	
    	return nRlt;
	}
    
	
	/**
	 * Folds one ping into currentRecord.pingResult: a failure only raises the failed count; a
	 * success updates max and min, where a min of 0 counts as unset, and the running average. The
	 * average uses integer division by the count before it is incremented, e.g. times 10 then 15
	 * give totalDelay 25 and avrDelay 25/2 = 12.
	 */
	private void updateResult(PingReport entry){
		if(!entry.success){
			currentRecord.pingResult.failedCount++;
		} else {
			if(entry.timeCost > currentRecord.pingResult.maxDelay){
				Logger.debug(TAG, "<func: updateResultViaReport> update max deley, value:" + entry.timeCost);
				currentRecord.pingResult.maxDelay = entry.timeCost;
			}
			if(entry.timeCost < currentRecord.pingResult.minDelay || 
					currentRecord.pingResult.minDelay == 0){
				Logger.debug(TAG, "<func: updateResultViaReport> update min deley, value:" + entry.timeCost);
				currentRecord.pingResult.minDelay = entry.timeCost;
			}
			totalDelay += entry.timeCost;
			currentRecord.pingResult.avrDelay = totalDelay/(currentRecord.pingResult.successCount+1);
			currentRecord.pingResult.successCount++;
		}
	}

	/**
	 * Runs one system ping and fills entry. A non-zero exit code, an exception while starting or
	 * waiting, or output without the time marker marks the entry failed; otherwise the line
	 * holding the marker is cut from the marker on and parsed into timeCost. waitFor blocks until
	 * the command ends, so each attempt takes as long as the ping command itself.
	 */
	private void cmdPing(PingReport entry){
		Process process = null;
		int exit = 1;
		try{
			// Runtime.exec splits this single string on spaces, so an address containing spaces
			// becomes extra arguments.
			String cmd = pingCmdPrefix + currentRecord.pingCfg.pktSize + " " + currentRecord.pingCfg.address;
			process = Runtime.getRuntime().exec(cmd);
			exit = process.waitFor();
		} catch(Exception e){
			Logger.error(TAG, "<func: cmdPing> recv exception, reason:" + e.toString());
		}
		
		if(exit != 0){
			entry.success = false;
		} else {
			entry.success = true;
			BufferedReader reader = null;
			String info = null;
			int nRlt = -1;
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			try{
				// Reading stops at the first line containing the marker, leaving info pointing to
				// that line.
				while((info = reader.readLine())!=null){
					Logger.debug(TAG, "<func: cmdPing> recv info:" + info);
					if((nRlt = info.indexOf(timeToken)) != -1){
						break;
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, "<func: cmdPing> error info:" +  e.toString());
			}
		
			if(nRlt != -1){
				String strDelay = info.substring(nRlt);
				entry.success = true;
				entry.timeCost = parseMillis(strDelay);
				
				try {
					reader.close();
				} catch (IOException e) {
					Logger.error(TAG, "<func: cmdPing> error reason:" + e.toString());
				}
				process.destroy();
				Logger.info(TAG, "<func: cmdPing> report time cost:" + entry.timeCost);
			} else {
				entry.success = false;
			}
		}
		// Every outcome ends the child and closes its streams.
		if(process != null)
			process.destroy();
	}

	/**
	 * Opens report.xml for overwriting, creating missing parent directories, and starts the XML
	 * document; the writers stay in fields until closeReportFd. Returns -1 if opening throws.
	 */
	private int initReportFd(String savePath){
		int nRlt = 0;
		File reportFile = new File(savePath);
		if(!reportFile.exists()){
			reportFile.getParentFile().mkdirs();
		}
		try {
			// initialize report write fd
			reportStream = new FileOutputStream(reportFile, false);
			reportStreamWriter = new OutputStreamWriter(reportStream, "UTF-8");
	        reportWriter = new BufferedWriter(reportStreamWriter);
	        
	        reportSerializer = Xml.newSerializer();
	        reportSerializer.setOutput(reportWriter);
	        
			reportSerializer.startDocument("UTF-8", true);
		} catch (IOException e) {
			Logger.error(TAG, "<func: initReportFd> failed to initReportFd, reson:" + e.toString());
			nRlt = -1;
		}
		
		return nRlt;
	}

	/**
	 * Converts the text after the time marker to whole milliseconds, dropping fractions:
	 * time=12.7ms gives 12 and time=1.5s gives 1500. The ms suffix is tested first because it also
	 * ends in s. Text ending in neither unit returns the configured timeOut, and a number that
	 * does not parse throws NumberFormatException to the caller.
	 */
	private int parseMillis(String strIn){
		Logger.debug(TAG, "<func: formatStrToMillSeconds> strIn:" + strIn);
		int nRlt = currentRecord.pingCfg.timeOut;
		
		// strIn starts with time= and ends with an ms or s unit
		String trimStr = strIn.trim().substring(timeToken.length());
		if(trimStr.endsWith("ms")){
			nRlt = (int)Float.parseFloat(trimStr.substring(0, trimStr.length()-2));
		} else if(trimStr.endsWith("s")) {
			nRlt = (int)(Float.parseFloat(trimStr.substring(0, trimStr.length()-1))*1000);
		}
		
		return nRlt;
	}

	/**
	 * Ends the document, flushes, then closes the report writers from the buffered one outward,
	 * nulling each one, so a second call, or a call after init failed before opening them, skips
	 * them. An IOException in one step skips the steps after it.
	 */
	private void closeReportFd(){
		Logger.debug(TAG, "<func: unInitReportFd> closeIo is run");
		try {
			if(null != reportSerializer){
				reportSerializer.endDocument();
				reportSerializer.flush();
				reportSerializer = null;
			}
			if(null != reportWriter){
				reportWriter.close();
				reportWriter = null;
			}
			if(null != reportStreamWriter){
				reportStreamWriter.close();
				reportStreamWriter = null;
			}
			if(null != reportStream){
				reportStream.close();
				reportStream = null;
			}
		} catch (IOException e) {
			Logger.error(TAG, "<func: unInitReportFd> closeIo IOException:" + e.toString());
		}
	}

	/**
	 * Closes the PingCase element that writeReportEntry opens with the first entry; serializer
	 * errors are only printed.
	 */
	private void endReportTag(){
		try {
			if(null != reportSerializer){
				reportSerializer.endTag(null, "PingCase");
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Prepares a new run: stamps the time, builds a new caseId directory path from it under the
	 * storage root, clears the entries and counters, captures the current Wi-Fi connection info,
	 * opens report.xml when storing, and then resolves the target address. Returns -1 if the
	 * report can't be opened or the name doesn't resolve; after a report failure the address is
	 * not resolved.
	 */
	private int init(){
		int nRlt = 0;
		
		currentRecord.testTimeMillis = System.currentTimeMillis();
		currentRecord.caseId = StoragePaths.ROOT_DIR + "PingCase" + File.separator +
				DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", currentRecord.testTimeMillis);
		testTimeList.clear();
		currentRecord.pingResult.avrDelay = 0;
		currentRecord.pingResult.maxDelay = 0;
		currentRecord.pingResult.minDelay = 0;
		currentRecord.pingResult.failedCount = 0;
		currentRecord.pingResult.successCount = 0;
		currentRecord.apConnectionInfo = new ApConnectionInfo(
				BhuMobileService.getInstance().getWifiStatus().connectionInfo);
		totalDelay = 0;
		Logger.info(TAG, "<func: excuteInit> enter, mReportPath:" + currentRecord.caseId +
			      " testTime:" + currentRecord.pingCfg.testCount +
			      " ipAddr:" + currentRecord.pingCfg.address +
			      " timeout:" + currentRecord.pingCfg.timeOut);
		
		if(isStored == true){
			String reportPath = currentRecord.caseId + File.separator + "report.xml";
			if( initReportFd(reportPath) != 0){
				Logger.error(TAG, "<func: excuteInit> failed to initReportFd");
				
				nRlt = -1;
			}
		}
		
		if(nRlt == 0){
			try {
				targetAddress = InetAddress.getByName(currentRecord.pingCfg.address);
			} catch (UnknownHostException e) {
				
				Logger.error(TAG, "<func: excuteInit> failed to get inetAddr, name:"+ 
				currentRecord.pingCfg.address + " reason:" + e.toString());
				
				nRlt = -1;
			}
		}
		
		return nRlt;
	}
	
	/**
	 * Runs the whole test on the calling thread: up to testCount single pings one second apart
	 * while state stays 1, then stores or deletes the run and posts a finished message with arg1 3
	 * and arg2 0. Returns 0 after a run, or -1 when init fails.
	 */
	public int execute(){
		int nRlt = 0;
		if( (nRlt = init()) != 0 ){
			
			closeReportFd();
			// Init failure still closes the writers, because the report may have been opened
			// before address resolution failed; the message then carries arg2 -1.
			sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
						257, 3, -1));
			return -1;
		}
	
		// mark the case as running
		state = 1;
		// The loop also checks state, so a stop from another thread that sets it to 0 ends the run
		// before the next ping.
		for(int i = 0; i < currentRecord.pingCfg.testCount &&
				state == 1; i++){
			PingReport currentEntry = new PingReport();

			cmdPing(currentEntry);
			Logger.info(TAG, "<func: excute> testTime:" + i 
				    + "isSuccess:" + currentEntry.success
				    + " timeCost:" + currentEntry.timeCost);

			updateResult(currentEntry);

			// The entry is written before it is added to testTimeList, because writeReportEntry
			// opens the PingCase element while the list is still empty.
			if(isStored == true)
				writeReportEntry(currentEntry);
				
			testTimeList.add(currentEntry);
			// notify ui that the test have update 
			sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
							257, 2, 0));
				 
			// After a stop during the ping the wait is skipped, so the loop ends at once.
			if(state == 1){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Logger.warn(TAG, "<func: excute> recv sleep exception, reason:"
								+ e.toString() );
				}
			}
		}

		// endReportTag closes the wrapper element before closeReportFd ends the document.
		if(isStored == true){
			endReportTag();
		}
		closeReportFd();
		
		// A stored run whose summary is written is kept and, when the cache is loaded, put first
		// in it as a copy; a run that is not stored, or whose result.xml failed, has its whole
		// directory deleted.
		if(isStored == true && writeBriefRecord(currentRecord) == 0){
			if(briefRecords != null){
				briefRecords.add(0 , new PingBriefRecord(currentRecord));
			}
		} else {
			FileUtil.deleteFile(currentRecord.caseId);
		}
		
		// reset the status and notify ui
		state = 0;
		sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
					257, 3, 0));
		
		return nRlt;
	}
	
	/**
	 * Appends one entry to report.xml, opening the PingCase element first when no entry has been
	 * added yet; exceptions are only logged, so a failed write still leaves the entry counted in
	 * the result.
	 */
	private void writeReportEntry(PingReport entry){
		try{
			if(testTimeList.size() == 0){
				reportSerializer.startTag(null, "PingCase");
			}
			entry.saveToXml(reportSerializer);
		} catch(Exception e){
			Logger.info(TAG, "<func: writePingReport> recv exception: " + e.toString());
		}
	}
	
	/**
	 * Writes the record's summary as result.xml in its caseId directory, where getRecords and
	 * readBriefRecord later read it. Returns -1 only when creating or writing throws; close errors
	 * are only logged.
	 */
	private int writeBriefRecord(PingBriefRecord record){
		Logger.info(TAG, "<func: writePingBriefRecord> enter, savePath:" + record.caseId );
		int nRlt = 0;
		FileOutputStream outputStream = null;
		OutputStreamWriter outputStreamWriter = null;
		BufferedWriter bufferedWriter = null;
		XmlSerializer serializer = null;
	
		try{
			File configFile = new File(record.caseId + File.separator + "result.xml");
			if(!configFile.exists()){
				configFile.getParentFile().mkdirs();
				configFile.createNewFile();
			}
			outputStream = new FileOutputStream(configFile);
			outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
			bufferedWriter = new BufferedWriter(outputStreamWriter);
    
			serializer = Xml.newSerializer();
			serializer.setOutput(bufferedWriter);
    
			serializer.startDocument("UTF-8", true);
			record.saveToXml(serializer);
		} catch(Exception e){
			Logger.error(TAG, "<func: writePingBriefRecord> writePingBriefRecord Exception:" + e.toString());
			nRlt = -1;
		} finally {
			try {
				if(null != serializer){
					serializer.endDocument();
					serializer.flush();
				}
				if(null != bufferedWriter){
					bufferedWriter.close();
				}
				if(null != outputStreamWriter){
					outputStreamWriter.close();
				}
				if(null != outputStream){
					outputStream.close();
				}

			} catch (IOException e) {
				Logger.error(TAG, "<func: writePingBriefRecord> failed to close io, reason:" + e.toString());
			}
		}
	
		return nRlt;
	}
	
	/**
	 * 连接成功率
	 * @param dTotalTestTimes 失败次数
	 * @param dTotalTestSuccessTimes 成功次数
	 * @return 连接率 如：99.99
	 */
	public static double successRate(int dTotalTestTimes,int dTotalTestSuccessTimes){
		// Example: 1 failure and 3 successes give 3 / 4 * 100 = 75.0, and 2 failures with 1
		// success give 33.33. When both are zero it returns 0 instead of dividing by zero.
		double dSuccess = 0;
		if(0==dTotalTestTimes+dTotalTestSuccessTimes){
            return dSuccess;	
	    }else{
	    	dSuccess = (double) dTotalTestSuccessTimes / (dTotalTestTimes+dTotalTestSuccessTimes);
	    	dSuccess = dSuccess * 100.0;
	    	dSuccess = NumberFormats.roundTo(dSuccess, 2, BigDecimal.ROUND_HALF_UP);
	    }
	    return dSuccess;
	}

	/**
	 * Loads the stored summaries once: each directory under the PingCase storage root that passes
	 * PingRecordDirFilter becomes a record whose caseId is its absolute path, filled from its
	 * result.xml, and the list is then sorted with EntryComparator. A record whose read fails is
	 * still added. If the root is missing, the empty list is cached and later calls return it
	 * without looking again.
	 */
	@Override
	public List getRecords() {
		if(briefRecords == null){
			briefRecords = new ArrayList();
			// load records from the storage directory first
			File reportRoot = new File(StoragePaths.ROOT_DIR
					+ "PingCase");
			if (!reportRoot.exists() || !reportRoot.isDirectory()) 
				return briefRecords;
			
			File reports[] = reportRoot.listFiles(new PingRecordDirFilter(this));
			for(int i = 0; i < reports.length; i++){
				if( !reports[i].isDirectory()){
					Logger.warn(TAG, "<func: getBaseBriefRecord> file:" + reports[i].getName() +
					             " is not a dirctory.");
					continue;
				}
				
				PingBriefRecord briefRecord = new PingBriefRecord();
				briefRecord.caseId = reports[i].getAbsolutePath();
				readBriefRecord(briefRecord);
				briefRecords.add(briefRecord);
			}
			
			// sort the records
			Collections.sort(briefRecords, 
					new EntryComparator(this));
		}
		
		return briefRecords;
	}
	
	/**
	 * Returns the live list, not a copy; init, readTestTimeList and the run thread change it.
	 */
	public ArrayList getTestTimeList(){
		return testTimeList;
	}
	
	/**
	 * Posts to the activity handler looked up at call time; returns -1 when Handler.sendMessage
	 * reports failure, as when its looper is quitting.
	 */
	public int sendMessage(Message msg){
		Handler lateHandler = BhuMobileService.getInstance().getActivity().getHandler();
		if(!lateHandler.sendMessage(msg)){
			return -1;
		} else {
			return 0;
		}
	}

	/**
	 * Loads a stored run into currentRecord and testTimeList with state 2 during the read, then
	 * posts a finished message with arg1 3 and arg2 0. Always returns 0; read failures are only
	 * logged by the readers.
	 */
	public int readReportByPath(String savePath) {
		state = 2;
		currentRecord.caseId = savePath;
		readBriefRecord(currentRecord);
		readTestTimeList(savePath);
		state = 0;
		
		sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
						257, 3, 0));
		
		return 0;
	}
	
	/**
	 * Rebuilds testTimeList from report.xml in the path directory; the list is cleared first, so a
	 * failure leaves only the entries parsed before it. Each PingReport start tag yields one
	 * entry, and any other start tag, such as the PingCase wrapper, is only logged.
	 */
	public int readTestTimeList(String path){
		final String configFile = path;
		InputStreamReader inputStreamReader = null;
		int nRlt = 0;
		
		XmlPullParser parser = Xml.newPullParser();
		Logger.info(TAG, "<func: readTestTimeList> enter, path:" + configFile);
		testTimeList.clear();
		
		try{
			inputStreamReader = new InputStreamReader(
					new FileInputStream(configFile + File.separator
							+ "report.xml"), "UTF-8");
			if(null != inputStreamReader){
				parser.setInput(inputStreamReader);
			
				// loop for all entry
				for(int tag = parser.getEventType(); tag != XmlPullParser.END_DOCUMENT;
					tag = parser.next()){
				switch(tag){
				case XmlPullParser.START_TAG:
					if("PingReport".equals(parser.getName())){
						PingReport newEntry = new PingReport();
						newEntry.loadFromXml(parser);
						testTimeList.add(newEntry);
					} else {
						Logger.warn(TAG, "<func: readTestTimeList> unknow tag:" + parser.getName());
					}
					break;
				default:
					break;
				}
				}
			}
		} catch(Exception e){
			Logger.error(TAG, "<func: readTestTimeList> failed to write to file, reason:" + e.toString());
			nRlt = -1;
		} finally{
			try {
				if(null != inputStreamReader){
					inputStreamReader.close();
				}
			} catch (IOException e) {
				Logger.error(TAG, "<func: readTestTimeList> failed to close input. reason:" + e.toString());
				nRlt = -1;
			}
		}
		
		return nRlt;
	}
	
	/**
	 * Fills record from result.xml in its caseId directory; returns -1 if the file can't be opened
	 * or parsed, or if the reader fails to close.
	 */
	public int readBriefRecord(PingBriefRecord record){
    	InputStreamReader inputStreamReader = null;
    	int nRlt = 0;
    	
        XmlPullParser parser = Xml.newPullParser();
        Logger.info(TAG, "<func: readPingBriefRecord> enter, path:" + record.caseId);
    	try{
			inputStreamReader = new InputStreamReader(
					new FileInputStream(record.caseId + File.separator
							+ "result.xml"), "UTF-8");
			if(null != inputStreamReader){
				parser.setInput(inputStreamReader);
				record.loadFromXml(parser);
			}
    	} catch(Exception e){
    		Logger.error(TAG, "<func: readPingBriefRecord> failed to read file, reason:" + e.toString());
    		nRlt = -1;
    	} finally{
			try {
				if(null != inputStreamReader){
					inputStreamReader.close();
				}
			} catch (IOException e) {
				Logger.error(TAG, "<func: readPingBriefRecord> failed to close input. reason:" + e.toString());
				nRlt = -1;
			}
    	}
    	
    	return nRlt;
	}

	/**
	 * Returns how many stored runs exist. Until getRecords has loaded the cache, it counts the
	 * directory entries that pass PingRecordCountFilter without reading them; after that it
	 * returns the cached list size, which includes runs added since.
	 */
	@Override
	public int getRetryCount() {
		if(briefRecords == null){
			File reportRoot = new File(StoragePaths.ROOT_DIR
				+ "PingCase");
			if (!reportRoot.exists() || !reportRoot.isDirectory()) {
				return 0;
			}
			File reports[] = reportRoot.listFiles(new PingRecordCountFilter(this));
			
			return reports.length;
		} else {
			return briefRecords.size();
		}
		
	}  





}
