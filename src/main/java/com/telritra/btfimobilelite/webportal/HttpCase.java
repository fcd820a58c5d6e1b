/*
 * Runs a repeated HTTP GET timing test against a configured address, keeps per-request reports and
 * a summary record, and also reloads, lists and exports earlier runs. A run goes process(cfg) to
 * set the config, then run(false, …) to start a worker thread, then executeTest: prepare() opens
 * report.xml and an HttpClient, the loop times each request, updateResult folds it into
 * currentRecord, writeReport streams it, and result.xml is written at the end. The field state is
 * shared with stop() across threads: 1 while a test runs, 2 while a stored run is loaded, 0 when
 * idle, and every loop checks it. Progress goes to the activity handler as messages with what
 * 0x103, with arg1 2 after each request and 3 when a run or load ends.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Each run lives in its own directory ROOT_DIR/HttpCase/<timestamp>, holding report.xml with one
 * HttpReport per request and result.xml with the HttpBriefRecord summary.
 */
public class HttpCase extends BaseCase
{
    /**
     * HttpReport objects of the current or last loaded run, in request order; getReports hands out
     * this same list, which executeTest fills from its worker thread.
     */
    ArrayList reports;
    /**
     * Reused across runs: prepare() stamps a new caseId and zeroes the counters, and startTest
     * loads stored runs into it, so it always reflects the latest run or load.
     */
    com.telritra.btfimobilelite.entity.http.HttpBriefRecord currentRecord;
    /**
     * Lazily built by getRecords and null until then; executeTest prepends new runs only once it
     * exists.
     */
    List briefRecords;

    HttpClient httpClient;
    /**
     * Read during and after the loop in executeTest, so a stop(false) during a run means that
     * run's directory is discarded.
     */
    boolean isStored;
    /**
     * These four stay open from initReport until closeReport and are shared by writeReport and
     * finishReport.
     */
    private OutputStream reportStream;
    private OutputStreamWriter reportWriter;
    private BufferedWriter reportBuffer;
    private XmlSerializer reportSerializer;
    /**
     * Sum of timeCost over successful requests of the current run, the numerator of avrDelay.
     */
    int totalDelay;

    public HttpCase()
    {
        briefRecords = null;
        reports = null;
        currentRecord = null;
        httpClient = null;
        isStored = true;
        totalDelay = 0;
        // briefRecords stays null here so that getRecords scans the disk on first use.
        currentRecord = new com.telritra.btfimobilelite.entity.http.HttpBriefRecord();
        reports = new ArrayList();
        totalDelay = 0;
    }

    private void writeReport(com.telritra.btfimobilelite.entity.http.HttpReport httpreport)
    {
    	try
    	{
	        // executeTest calls writeReport before adding the report to the list, so size 0 marks
	        // the first report, and only then is the HttpCase root element opened; finishReport
	        // later closes it.
	        if(reports.size() == 0)
	            reportSerializer.startTag(null, "HttpCase");
	        httpreport.saveToXml(reportSerializer);
    	}
    	catch (Exception exception)
    	{
    		// Serializer errors are only logged, so a failed write does not stop the test loop.
    		Logger.info("HttpCase", (new StringBuilder("<func: writeHttpReport> recv exception: ")).append(exception.toString()).toString());

    	}

    }

    /**
     * totalBytes and totalTime are the running sums kept by executeTest, not values of this one
     * report.
     */
    private void updateResult(com.telritra.btfimobilelite.entity.http.HttpReport httpreport, long totalBytes, long totalTime)
    {
        // A failed request only bumps failedCount and leaves the delays and rate unchanged.
        if(!httpreport.isSuccess)
        {
            currentRecord.httpResult.failedCount++;
            return;
        }
        if(httpreport.timeCost > currentRecord.httpResult.maxDelay)
        {
            Logger.debug("HttpCase", (new StringBuilder("<func: updateResultViaReport> update max deley, value:")).append(httpreport.timeCost).toString());
            currentRecord.httpResult.maxDelay = httpreport.timeCost;
        }
        // minDelay 0 means no success yet, so the first success always sets it; e.g. delays 120,
        // 80, 100 give min 80, max 120.
        if(httpreport.timeCost < currentRecord.httpResult.minDelay || currentRecord.httpResult.minDelay == 0)
        {
            Logger.debug("HttpCase", (new StringBuilder("<func: updateResultViaReport> update min deley, value:")).append(httpreport.timeCost).toString());
            currentRecord.httpResult.minDelay = httpreport.timeCost;
        }
        totalDelay += httpreport.timeCost;
        currentRecord.httpResult.successCount++;
        // Integer division: with delays 120, 80 and 100, totalDelay is 300 and avrDelay 100; with
        // 150 and 151 it is 301/2 = 150.
        currentRecord.httpResult.avrDelay = totalDelay / currentRecord.httpResult.successCount;
        // average rate in bit/s over all successful requests
        currentRecord.httpResult.reserved = (int)((totalBytes * 8L * 1000L) / (totalTime == 0L ? 1L : totalTime));
    }

    /**
     * Writes the summary to caseId/result.xml, where caseId is the run's directory path; it
     * returns -1 only if opening or serializing fails.
     */
    private int writeBriefRecord(com.telritra.btfimobilelite.entity.http.HttpBriefRecord httpbriefrecord)
    {
        int result;
        BufferedWriter bufferedwriter;
        OutputStreamWriter outputstreamwriter;
        XmlSerializer xmlserializer;
        FileOutputStream fileoutputstream;
        result= 0;

    	Logger.info("HttpCase", (new StringBuilder("<func: writeHttpBriefRecord> enter, savePath:")).append(httpbriefrecord.caseId).toString());
        bufferedwriter = null;
        outputstreamwriter = null;
        fileoutputstream = null;
        xmlserializer = null;

        try
        {
	        File file = new File((new StringBuilder(String.valueOf(httpbriefrecord.caseId))).append(File.separator).append("result.xml").toString());
	        if(!file.exists())
	        {
	            // Creates the run directory when result.xml is written first, e.g. when nothing
	            // was stored in report.xml.
	            file.getParentFile().mkdirs();
	            file.createNewFile();
	        }
	        fileoutputstream = new FileOutputStream(file);
	        outputstreamwriter = new OutputStreamWriter(fileoutputstream, "UTF-8");
	        bufferedwriter = new BufferedWriter(outputstreamwriter);
	        xmlserializer = Xml.newSerializer();
	
	        xmlserializer.setOutput(bufferedwriter);
	        xmlserializer.startDocument("UTF-8", true);
	        httpbriefrecord.saveToXml(xmlserializer);
		}
		catch (Exception exception)
		{
	        Logger.error("HttpCase", (new StringBuilder("<func: writeHttpBriefRecord> writeHttpBriefRecord Exception:")).append(exception.toString()).toString());
	        result = -1;
		}
		finally
		{
            try
            {
                // The document is still ended and flushed after a failed write, so a partly
                // written result.xml is closed out.
                if(xmlserializer != null)
                {
                    xmlserializer.endDocument();
                    xmlserializer.flush();
                }
                if(bufferedwriter != null)
                    bufferedwriter.close();
                if(outputstreamwriter != null)
                    outputstreamwriter.close();
                if(fileoutputstream != null)
                    fileoutputstream.close();
            }
            catch(IOException e)
            {
                // A close failure is logged but leaves result unchanged.
                Logger.error("HttpCase", (new StringBuilder("<func: writeHttpBriefRecord> failed to close io, reason:")).append(e.toString()).toString());
            }
        }
        return result;
    }

    /**
     * Opens report.xml for writing and truncates any earlier content; on IOException it returns -1
     * and leaves whatever streams were already opened for closeReport.
     */
    private int initReport(String path)
    {
        File file;
        int result = 0;
        file = new File(path);
        // Only the parent directory is made here; FileOutputStream creates the file itself.
        if(!file.exists())
            file.getParentFile().mkdirs();
        try
        {
        reportStream = new FileOutputStream(file, false);
        reportWriter = new OutputStreamWriter(reportStream, "UTF-8");
        reportBuffer = new BufferedWriter(reportWriter);
        reportSerializer = Xml.newSerializer();
        reportSerializer.setOutput(reportBuffer);
        reportSerializer.startDocument("UTF-8", true);
        }
        catch (IOException e)
        {
        result = -1;
        Logger.error("HttpCase", (new StringBuilder("<func: initReportFd> failed to initReportFd, reson:")).append(e.toString()).toString());
        }
        
        return result;
    }

    /**
     * Every field is checked for null and cleared once closed, so this can run when no report was
     * opened, after a partial initReport, or twice.
     */
    private void closeReport()
    {
        Logger.debug("HttpCase", "<func: unInitReportFd> closeIo is run");
        try
        {
            // The serializer is ended and flushed before the writers under it are closed,
            // outermost first, so buffered XML reaches the file.
            if(reportSerializer != null)
            {
                reportSerializer.endDocument();
                reportSerializer.flush();
                reportSerializer = null;
            }
            if(reportBuffer != null)
            {
                reportBuffer.close();
                reportBuffer = null;
            }
            if(reportWriter != null)
            {
                reportWriter.close();
                reportWriter = null;
            }
            if(reportStream != null)
            {
                reportStream.close();
                reportStream = null;
            }
        }
        catch(IOException e)
        {
            Logger.error("HttpCase", (new StringBuilder("<func: unInitReportFd> closeIo IOException:")).append(e.toString()).toString());
        }
    }

    /**
     * Closes the HttpCase root opened by the first writeReport; its exceptions are printed and not
     * returned to executeTest.
     */
    private void finishReport()
    {
        try
        {
        if(reportSerializer != null)
        {
            reportSerializer.endTag(null, "HttpCase");
        }
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
		}
        catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
        catch (IOException e)
		{
			e.printStackTrace();
		}
    }

    private int prepare()
    {
        // The start time both names the run directory and is kept in the record.
        currentRecord.testTimeMillis = System.currentTimeMillis();
        // The format has millisecond resolution, e.g. ROOT_DIR + "HttpCase" + separator + a
        // yyyy-MM-dd-HH-mm-ss-SSS stamp.
        currentRecord.caseId = (new StringBuilder(String.valueOf(StoragePaths.ROOT_DIR))).append("HttpCase").append(File.separator).append(DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", currentRecord.testTimeMillis)).toString();
        reports.clear();
        // reports and the counters are cleared so updateResult starts from an empty run; minDelay
        // 0 re-arms the "no success yet" case.
        currentRecord.httpResult.avrDelay = 0;
        currentRecord.httpResult.maxDelay = 0;
        currentRecord.httpResult.minDelay = 0;
        currentRecord.httpResult.failedCount = 0;
        currentRecord.httpResult.successCount = 0;
        // Snapshot of the Wi-Fi connection at test start, stored with the record and shown in the
        // export.
        currentRecord.apConnectionInfo = new com.telritra.btfimobilelite.entity.ApConnectionInfo(BhuMobileService.getInstance().getWifiStatus().connectionInfo);
        totalDelay = 0;
        Logger.info("HttpCase", (new StringBuilder("<func: excuteInit> enter, mReportPath:")).append(currentRecord.caseId).append(" isStored:").append(isStored).append(" addr:").append(currentRecord.httpCfg.address).
        		append(" testTime:").append(currentRecord.httpCfg.testTime).append(" Timeout:").append(currentRecord.httpCfg.timeOut).toString());
        // When storing is off, report.xml is not opened and only the HTTP client is set up.
        if(!isStored || initReport((new StringBuilder(String.valueOf(currentRecord.caseId))).append(File.separator).append("report.xml").toString()) == 0) {
        	BasicHttpParams basichttpparams = new BasicHttpParams();
        	// The connect timeout comes from the config in milliseconds, while the socket read
        	// timeout is fixed at 3000 ms.
        	HttpConnectionParams.setConnectionTimeout(basichttpparams, currentRecord.httpCfg.timeOut);
        	HttpConnectionParams.setSoTimeout(basichttpparams, 3000);
        	HttpClientParams.setRedirecting(basichttpparams, true);
        	// A new client per run; executeTest shuts its connection manager down when the run
        	// ends.
        	httpClient = new DefaultHttpClient(basichttpparams);
        	return 0;
        }
        Logger.error("HttpCase", "<func: excuteInit> failed to initReportFd");
        return -1;
    }

    public int sendMessage(Message msg)
    {
        // Returns -1 when the handler does not accept the message; callers in this class ignore
        // the result.
        if(BhuMobileService.getInstance().getActivity().getHandler().sendMessage(msg))
            return 0;
        else
            return -1;
    }

    /**
     * Fills the given record from its caseId/result.xml; on failure the record keeps whatever it
     * held or had partly loaded, and -1 is returned.
     */
    public int readBriefRecord(com.telritra.btfimobilelite.entity.http.HttpBriefRecord httpbriefrecord)
    {
        int result = 0;
        InputStreamReader inputstreamreader = null;
        XmlPullParser xmlpullparser = Xml.newPullParser();
        Logger.info("HttpCase", (new StringBuilder("<func: readHttpBriefRecord> enter, path:")).append(httpbriefrecord.caseId).toString());
        try
        {
        inputstreamreader = new InputStreamReader(new FileInputStream((new StringBuilder(String.valueOf(httpbriefrecord.caseId))).append(File.separator).append("result.xml").toString()), "UTF-8");
        if(inputstreamreader != null)
        {
            xmlpullparser.setInput(inputstreamreader);
            httpbriefrecord.loadFromXml(xmlpullparser);
        }
        }
        catch (Exception exception)
        {
            Logger.error("HttpCase", (new StringBuilder("<func: readHttpBriefRecord> failed to read file, reason:")).append(exception.toString()).toString());
        result = -1;
		}
        finally
        {
        if(inputstreamreader != null)
            try
            {
                inputstreamreader.close();
            }
            catch(IOException e)
            {
            	result = -1;
                Logger.error("HttpCase", (new StringBuilder("<func: readHttpBriefRecord> failed to close input. reason:")).append(e.toString()).toString());
            }
		}
        return result;
    }

    @Override
    public int process(Object cfg)
    {
        Logger.debug("HttpCase", "<func: setConfig> enter.");
        // Only null or a non-HttpCfg object is rejected, and then the current config stays in
        // place.
        if(cfg == null)
        {
            Logger.error("HttpCase", "<func: setConfig> cfg is null, just return.");
            return -1;
        }
        if(!(cfg instanceof com.telritra.btfimobilelite.entity.http.HttpCfg))
        {
            Logger.error("HttpCase", "<func: setConfig> cfg is not HttpCfg, just return.");
            return -1;
        }
        
        Logger.debug("HttpCase", (new StringBuilder("<func: setConfig> params, nTestTime:")).append(((com.telritra.btfimobilelite.entity.http.HttpCfg)cfg).testTime).append(" nTimeOut:").append(((com.telritra.btfimobilelite.entity.http.HttpCfg)cfg).timeOut).append(" strAddr:").append(((com.telritra.btfimobilelite.entity.http.HttpCfg)cfg).address).toString());
        // The config object itself is kept, so later changes to it by the caller are seen by the
        // next run.
        currentRecord.httpCfg = (com.telritra.btfimobilelite.entity.http.HttpCfg)cfg;
        return 0;
    }

    /**
     * Writes the current config to HttpCfg.xml under path, replacing any earlier content. It returns
     * 0 only if both the write and the close succeed.
     */
    @Override
    public int processText(String path)
    {
        int result = -1;
        BufferedWriter bufferedwriter = null;
        OutputStreamWriter outputstreamwriter = null;
        XmlSerializer xmlserializer = null;
        FileOutputStream fileoutputstream = null;
        
        Logger.info("HttpCase", (new StringBuilder("<func: saveConfig> enter, savePath:")).append(path).toString());
        try
        {
        // path names a directory here, and the file inside it is always HttpCfg.xml.
        File file = new File((new StringBuilder(String.valueOf(path))).append(File.separator).append("HttpCfg.xml").toString());
        if(!file.exists())
        {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        fileoutputstream = new FileOutputStream(file);
        outputstreamwriter = new OutputStreamWriter(fileoutputstream, "UTF-8");
        bufferedwriter = new BufferedWriter(outputstreamwriter);
        xmlserializer = Xml.newSerializer();

        xmlserializer.setOutput(bufferedwriter);
        xmlserializer.startDocument("UTF-8", true);
        currentRecord.httpCfg.saveToXml(xmlserializer);
        // Set only after the config has been serialized, so any earlier exception leaves -1.
        result = 0;
		}
		catch (Exception exception)
		{
        Logger.error("HttpCase", (new StringBuilder("<func: saveConfig> saveConfig Exception:")).append(exception.toString()).toString());
		}
		finally{
        try
        {
            if(xmlserializer != null)
            {
                xmlserializer.endDocument();
                xmlserializer.flush();
            }
            if(bufferedwriter != null)
                bufferedwriter.close();
            if(outputstreamwriter != null)
                outputstreamwriter.close();
            if(fileoutputstream != null)
                fileoutputstream.close();
        }
        catch(IOException e)
        {
            Logger.error("HttpCase", (new StringBuilder("<func: saveConfig> failed to close io, reason:")).append(e.toString()).toString());
            result = -1;
        }}
        return result;
    }

    @Override
    public int initWith(List list, jxl.write.WritableWorkbook workbook, Handler handler, ExportStopState stopState)
    {
        // Exports the records in list to a sheet named "http" at sheet index 6; list must hold
        // HttpBriefRecord objects, since each is cast to one.
        jxl.write.WritableSheet sheet = workbook.createSheet("http", 6);
        jxl.write.WritableFont font = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.NO_BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
        jxl.write.WritableCellFormat cellFormat = new jxl.write.WritableCellFormat(font);
        jxl.write.WritableCellFormat headerFormat = new jxl.write.WritableCellFormat(font);
        jxl.write.WritableCellFormat titleFormat = new jxl.write.WritableCellFormat(font);
        try
        {
            cellFormat.setAlignment(jxl.format.Alignment.CENTRE);
            cellFormat.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            cellFormat.setWrap(true);
            headerFormat.setAlignment(jxl.format.Alignment.CENTRE);
            headerFormat.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            headerFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            headerFormat.setWrap(true);
            headerFormat.setBackground(jxl.format.Colour.GRAY_25);
            titleFormat.setAlignment(jxl.format.Alignment.CENTRE);
            titleFormat.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            titleFormat.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            titleFormat.setWrap(true);
            titleFormat.setBackground(jxl.format.Colour.LIGHT_BLUE);

            // Header rows 0–1: column 0 index, 1 avrDelay, 2 success count, 3 failure count, 4–5
            // SSID, 6–7 BSSID, 8–9 URL, 10–11 row titles, and 12 onward one column per request.
            jxl.write.Label cornerLabel = new jxl.write.Label(0, 0, "", cellFormat);
            sheet.mergeCells(0, 0, 0, 1);
            jxl.write.Label avgDelayLabel = new jxl.write.Label(1, 0, "\u5e73\u5747\u54cd\u5e94\u65f6\u957f(ms)", titleFormat);
            sheet.mergeCells(1, 0, 1, 1);
            jxl.write.Label successLabel = new jxl.write.Label(2, 0, WiFiOverLookApplication.getInstance().getString(R.string.test_success_times), titleFormat);
            sheet.mergeCells(2, 0, 2, 1);
            jxl.write.Label failureLabel = new jxl.write.Label(3, 0, WiFiOverLookApplication.getInstance().getString(R.string.test_failure_times), titleFormat);
            sheet.mergeCells(3, 0, 3, 1);
            jxl.write.Label ssidLabel = new jxl.write.Label(4, 0, "SSID", titleFormat);
            sheet.mergeCells(4, 0, 5, 1);
            jxl.write.Label bssidLabel = new jxl.write.Label(6, 0, "BSSID", titleFormat);
            sheet.mergeCells(6, 0, 7, 1);
            jxl.write.Label urlLabel = new jxl.write.Label(8, 0, WiFiOverLookApplication.getInstance().getString(R.string.test_destination_url), titleFormat);
            sheet.mergeCells(8, 0, 9, 1);
            sheet.addCell(cornerLabel);
            sheet.addCell(avgDelayLabel);
            sheet.addCell(successLabel);
            sheet.addCell(failureLabel);
            sheet.addCell(ssidLabel);
            sheet.addCell(bssidLabel);
            sheet.addCell(urlLabel);

            int maxCount = 0;
            int size = list.size();
            for(int index = 0; index < size; index++)
            {
                // Checked before each record, so a stop leaves a sheet with the records done so
                // far and returns -1.
                if(stopState.isStopped())
                {
                    Logger.info("HttpCase", "<File: HttpCase  Func: generateReport> stop export. ");
                    return -1;
                }
                com.telritra.btfimobilelite.entity.TestInfo testinfo = (com.telritra.btfimobilelite.entity.TestInfo)list.get(index);
                com.telritra.btfimobilelite.entity.http.HttpBriefRecord httpbriefrecord = (com.telritra.btfimobilelite.entity.http.HttpBriefRecord)testinfo;
                if(httpbriefrecord.caseId == null)
                {
                    Logger.error("HttpCase", "<File: HttpCase  Func: generateReport> path == null.");
                    return -1;
                }
                // each record takes two rows: delays and success flags
                int row = index * 2 + 2;
                jxl.write.Label indexLabel = new jxl.write.Label(0, row, String.valueOf(index + 1), headerFormat);
                sheet.mergeCells(0, row, 0, row + 1);
                sheet.addCell(indexLabel);
                com.telritra.btfimobilelite.entity.http.HttpCfg httpcfg = httpbriefrecord.httpCfg;
                if(httpcfg != null)
                {
                    // The address, and below the counts, are only written when the record holds a
                    // config or result.
                    jxl.write.Label addressLabel = new jxl.write.Label(8, row, httpcfg.address, cellFormat);
                    sheet.mergeCells(8, row, 9, row + 1);
                    sheet.addCell(addressLabel);
                }
                com.telritra.btfimobilelite.entity.http.HttpResult httpresult = httpbriefrecord.httpResult;
                if(httpresult != null)
                {
                    jxl.write.Label avgDelayValue = new jxl.write.Label(1, row, String.valueOf(httpresult.avrDelay), cellFormat);
                    sheet.mergeCells(1, row, 1, row + 1);
                    jxl.write.Label successValue = new jxl.write.Label(2, row, String.valueOf(httpresult.successCount), cellFormat);
                    sheet.mergeCells(2, row, 2, row + 1);
                    jxl.write.Label failureValue = new jxl.write.Label(3, row, String.valueOf(httpresult.failedCount), cellFormat);
                    sheet.mergeCells(3, row, 3, row + 1);
                    sheet.addCell(avgDelayValue);
                    sheet.addCell(successValue);
                    sheet.addCell(failureValue);
                }
                com.telritra.btfimobilelite.entity.ApConnectionInfo apconnectioninfo = httpbriefrecord.apConnectionInfo;
                jxl.write.Label ssidValue = new jxl.write.Label(4, row, String.valueOf(apconnectioninfo.ssid), cellFormat);
                sheet.mergeCells(4, row, 5, row + 1);
                jxl.write.Label bssidValue = new jxl.write.Label(6, row, String.valueOf(apconnectioninfo.bssid), cellFormat);
                sheet.mergeCells(6, row, 7, row + 1);
                sheet.addCell(ssidValue);
                sheet.addCell(bssidValue);
                jxl.write.Label detailCorner = new jxl.write.Label(10, 0, "", headerFormat);
                sheet.mergeCells(10, 0, 11, 1);
                sheet.addCell(detailCorner);
                jxl.write.Label delayTitle = new jxl.write.Label(10, row, "\u9875\u9762\u54cd\u5e94\u65f6\u957f(ms)", cellFormat);
                sheet.mergeCells(10, row, 11, row);
                jxl.write.Label successTitle = new jxl.write.Label(10, row + 1, "\u662f\u5426\u6210\u529f", cellFormat);
                sheet.mergeCells(10, row + 1, 11, row + 1);
                sheet.addCell(delayTitle);
                sheet.addCell(successTitle);
                // Reloads that run from disk through startTest, which replaces reports and
                // currentRecord, so after an export they hold the last exported run.
                startTest(testinfo.caseId);
                for(int i = 0; i < reports.size(); i++)
                {
                    com.telritra.btfimobilelite.entity.http.HttpReport httpreport = (com.telritra.btfimobilelite.entity.http.HttpReport)reports.get(i);
                    if(httpreport != null)
                    {
                        // Request i goes to column i + 12, with its timeCost in the first row and
                        // a success flag in the second.
                        jxl.write.Label delayValue = new jxl.write.Label(i + 12, row, String.valueOf(httpreport.timeCost), cellFormat);
                        jxl.write.Label successValue = new jxl.write.Label(i + 12, row + 1, httpreport.isSuccess ? "\u662f" : "\u5426", cellFormat);
                        sheet.addCell(delayValue);
                        sheet.addCell(successValue);
                    }
                }
                // Tracks the longest run so the shared header spans enough request columns.
                if(reports.size() > maxCount)
                    maxCount = reports.size();
                // Message 301 goes to the export handler after each record, for progress.
                Message.obtain(handler, 301).sendToTarget();
            }
            // E.g. runs of 5 and 8 requests give maxCount 8, so row 1 is numbered 1 to 8 in
            // columns 12 to 19 and row 0 is merged over the same span.
            for(int i = 0; i < maxCount; i++)
            {
                sheet.addCell(new jxl.write.Label(i + 12, 1, String.valueOf(i + 1), headerFormat));
            }
            jxl.write.Label delayHeader = new jxl.write.Label(12, 0, "\u65f6\u5ef6(ms)", headerFormat);
            sheet.mergeCells(12, 0, maxCount + 11, 0);
            sheet.addCell(delayHeader);
        }
        catch(jxl.write.WriteException writeexception)
        {
            // A jxl write error is only printed, and the method still returns 0.
            writeexception.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets the storing flag and returns state to idle, which ends executeTest's request and body
     * loops after their current step.
     */
    public int stop(boolean isStored)
    {
        Logger.info("HttpCase", (new StringBuilder("<func: stop> enter, isStored:")).append(isStored).append(" nCaseStatus:").append(state).toString());
        // Done before the state change; a running executeTest reads this flag after its loop to
        // decide whether the run is kept.
        prepare(isStored);
        switch(state)
        {
        case 0:
            break;
        case 1:
            state = 0;
            break;
        case 2:
            state = 0;
            break;
        default:
            Logger.warn("HttpCase", (new StringBuilder("<func: stop>  unknow status, value:")).append(state).toString());
            break;
		}
        return 0;
    }

    /**
     * When isDisplayRecord is false, a new test starts on its own thread with storing on. When it is true,
     * the record at path is loaded on its own thread, and a null path returns -1.
     */
    public int run(boolean isDisplayRecord, String path)
    {
        Logger.info("HttpCase", (new StringBuilder("<func: run> enter, isDisplayRecord:")).append(isDisplayRecord).append("  path:").append(path).toString());
        if(!isDisplayRecord)
        {
            // A new test always stores its files.
            prepare(true);
            (new Thread(new StartTask(this))).start();
            return 0;
        }
        
        if(path != null)
            (new Thread(new PathTask(this, path))).start();
        else
            return -1;
        return 0;
    }

    @Override
    public boolean isBusy()
    {
        // Reports busy whatever the value of state.
        return true;
    }

    @Override
    public int getCaseId()
    {
        // The same value serves as the what of every handler message this case sends.
        return 0x103;
    }

	@Override
	public void prepare(boolean isStored) {
		Logger.info("HttpCase", (new StringBuilder("<func: setStoredFlag> enter, isStored:")).append(isStored).toString());
		this.isStored = isStored;
	}

    /**
     * Loads the config from the file at path into the current record's config. Returns -1 if
     * reading or closing fails.
     */
    @Override
    public int validate(String path)
    {
        int result = 0;
        InputStreamReader inputstreamreader = null;
        XmlPullParser xmlpullparser = Xml.newPullParser();
        Logger.info("HttpCase", (new StringBuilder("<func: loadConfig> enter, path:")).append(path).toString());
        try
        {
        // path is the full file path here, unlike processText, which takes a directory.
        inputstreamreader = new InputStreamReader(new FileInputStream(path), "UTF-8");
        if(inputstreamreader != null)
        {
            xmlpullparser.setInput(inputstreamreader);
            currentRecord.httpCfg.loadFromXml(xmlpullparser);
        }
		}
		catch (Exception exception)
		{
        Logger.error("HttpCase", (new StringBuilder("<func: loadConfig> failed to write to file, reason:")).append(exception.toString()).toString());
        result = -1;
		}
		finally{
        if(inputstreamreader != null)
			try
			{
				inputstreamreader.close();
			}
            catch(IOException e)
            {
                Logger.error("HttpCase", (new StringBuilder("<func: loadConfig> failed to close input. reason:")).append(e.toString()).toString());
                result = -1;
            }
        }
        return result;
    }

    /**
     * Rebuilds reports from path/report.xml; since the list is cleared first, a failure leaves it
     * empty or partly filled and returns -1.
     */
    public int loadReports(String path)
    {
        int result = 0;
        InputStreamReader inputstreamreader = null;
        XmlPullParser xmlpullparser = Xml.newPullParser();
        Logger.info("HttpCase", (new StringBuilder("<func: readTestTimeList> enter, path:")).append(path).toString());
        reports.clear();
        try
        {
    	inputstreamreader = new InputStreamReader(new FileInputStream((new StringBuilder(String.valueOf(path))).append(File.separator).append("report.xml").toString()), "UTF-8");
        if(inputstreamreader != null)
        {
            xmlpullparser.setInput(inputstreamreader);
            // The XmlPullParser constants: 1 is END_DOCUMENT and 2 is START_TAG, so the loop walks
            // every start tag until the document ends.
            for(int eventType = xmlpullparser.getEventType();  eventType != 1;  eventType = xmlpullparser.next())
                switch(eventType)
                {
                case 2:
                    // Each HttpReport element becomes one report; other tags, including the
                    // HttpCase root, are logged and skipped.
                    if("HttpReport".equals(xmlpullparser.getName()))
                    {
                        com.telritra.btfimobilelite.entity.http.HttpReport httpreport = new com.telritra.btfimobilelite.entity.http.HttpReport();
                        httpreport.loadFromXml(xmlpullparser);
                        reports.add(httpreport);
                    } else
                    {
                        Logger.warn("HttpCase", (new StringBuilder("<func: readTestTimeList> unknow tag:")).append(xmlpullparser.getName()).toString());
                    }
                    break;
                }
        }
		}
    	catch (Exception exception)
		{
        Logger.error("HttpCase", (new StringBuilder("<func: readTestTimeList> failed to write to file, reason:")).append(exception.toString()).toString());
        result = -1;
		} 
    	finally{
        if(inputstreamreader != null)
            {
				try {
					inputstreamreader.close();
				} catch (IOException e) {
					Logger.error("HttpCase", (new StringBuilder("<func: readTestTimeList> failed to close input. reason:")).append(e.toString()).toString());
					result = -1;
				}	
            }
        }
        return result;
    }

    public ArrayList getReports()
    {
        return reports;
    }

    @Override
    public String getTitle()
    {
        return WiFiOverLookApplication.getInstance().getString(R.string.http_test_title);
    }

    /**
     * Reloads the record and reports stored at path into this case, replacing reports. State is
     * 2 while loading and goes back to 0 afterwards.
     */
    public int startTest(String path)
    {
        // State 2 marks loading while the record and reports are read; results of both reads are
        // ignored.
        state = 2;
        // currentRecord takes the stored run's directory, so a later processText or getData sees
        // the loaded run.
        currentRecord.caseId = path;
        readBriefRecord(currentRecord);
        loadReports(path);
        state = 0;
        // Sends the same "finished" message (arg1 3, arg2 0) as a completed test, so the view
        // refreshes the same way.
        sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(0x103, 3, 0));
        return 0;
    }

    @Override
    public List getRecords()
    {
        File file;
        int i;
        // Once built, the list is cached and kept current by executeTest, so the disk is scanned
        // only once.
        if(briefRecords != null)
            return briefRecords;

        briefRecords = new ArrayList();
        file = new File((new StringBuilder(String.valueOf(StoragePaths.ROOT_DIR))).append("HttpCase").toString());
            
        if(file.exists() && file.isDirectory())
        {
            // Which entries count as records is decided by HttpRecordDirFilter; anything it passes
            // that is not a directory is only logged.
            File files[] = file.listFiles(new HttpRecordDirFilter(this));
            for(i = 0; i < files.length; i++)
            {
                if(!files[i].isDirectory())
                {
                    Logger.warn("HttpCase", (new StringBuilder("<func: getBaseBriefRecord> file:")).append(files[i].getName()).append(" is not a dirctory.").toString());
                } else
                {
                    com.telritra.btfimobilelite.entity.http.HttpBriefRecord httpbriefrecord = new com.telritra.btfimobilelite.entity.http.HttpBriefRecord();
                    httpbriefrecord.caseId = files[i].getAbsolutePath();
                    // A record whose result.xml cannot be read is still added, with only its
                    // caseId set.
                    readBriefRecord(httpbriefrecord);
                    briefRecords.add(httpbriefrecord);
                }
            }

            // The order comes from HttpRecordComparator; runs added later by executeTest go to
            // index 0 without re-sorting.
            Collections.sort(briefRecords, new HttpRecordComparator(this));
        }
        return briefRecords;
    }

    @Override
    public com.telritra.btfimobilelite.entity.TestInfo getData()
    {
        // Returns the live record, which the next run or load overwrites.
        return currentRecord;
    }

    public int executeTest()
    {
        byte buffer[];
        int j;
        long totalBytes;
        long totalTime;
        long entityEndTime;
        long recvLen;
        long stopTime;
        long startTime;
        // If setup fails, any partly opened report is closed and arg2 -1 reports the failure.
        if(prepare() != 0)
        {
            closeReport();
            sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(0x103, 3, -1));
            return -1;
        }
        // State 1 lets stop() end the loop: it runs testTime times, or fewer once state changes.
        state = 1;
        totalBytes = 0L;
        totalTime = 0L;
        entityEndTime = 0L;
        recvLen = 0L;
        stopTime = 0L;
        startTime = 0L;
        // One request object is reused for every iteration.
        HttpGet httpget = new HttpGet(currentRecord.httpCfg.address);
        for(j = 0; j < currentRecord.httpCfg.testTime && state == 1;)
        {
            com.telritra.btfimobilelite.entity.http.HttpReport httpreport = new com.telritra.btfimobilelite.entity.http.HttpReport();
            HttpResponse httpresponse;
            
            httpresponse = null;
            try
            {
            // execute() returns once the response headers arrive, so startTime to stopTime times
            // the response, while the body is read afterwards up to entityEndTime.
            startTime = System.currentTimeMillis();
            httpresponse = httpClient.execute(httpget);
            stopTime = System.currentTimeMillis();
            Logger.info("HttpCase", "<func: excute> recv resp");
            HttpEntity httpentity = httpresponse.getEntity();
            if(httpentity != null)
            {
                InputStream inputstream = httpentity.getContent();
                int read = 0;
                // The body is read only to count its bytes; the state check lets stop() cut a long
                // download short.
                recvLen = 0L;
                buffer = new byte[2048];
                while(state == 1)
                {
                    read = inputstream.read(buffer);
                    if(read == -1)
                        break;
                    recvLen += read;
                }
                Logger.debug("HttpCase", (new StringBuilder("<func: excute> recv len:")).append(recvLen).toString());
            }
            entityEndTime = System.currentTimeMillis();
            } catch (Exception exception)
            {
                Logger.warn("HttpCase", (new StringBuilder("<func: excute> recv exception, reason:")).append(exception.toString()).toString());
                // A body that fails partway, e.g. on a read timeout, fails the request.
                httpresponse = null;
            }
            // Only status 200 counts as success; other statuses and exceptions are recorded as
            // failures.
            if(httpresponse != null && httpresponse.getStatusLine().getStatusCode() == 200)
            {
                httpreport.isSuccess = true;
                // A measured time of 0 ms or one not under timeOut is recorded as timeOut; e.g.
                // with timeOut 5000, 6200 ms is stored as 5000.
                if(stopTime - startTime > 0L && (int)(stopTime - startTime) < currentRecord.httpCfg.timeOut)
                {
                    httpreport.timeCost = (int)(stopTime - startTime);
                } else
                {
                    httpreport.timeCost = currentRecord.httpCfg.timeOut;
                }
                // The rate uses the body-read time only, at least 1 ms: e.g. 250,000 bytes in 500
                // ms give 1000 × 250,000 × 8 / 500 = 4,000,000.
                long duration = entityEndTime - stopTime;
                if(duration <= 0L)
                    duration = 1L;
                httpreport.reserved = (int)((1000L * recvLen * 8L) / duration);
                // The running totals count header and body time, for successful requests only, and
                // feed the overall rate in updateResult.
                totalTime += entityEndTime - startTime;
                totalBytes += recvLen;
            }
            Logger.info("HttpCase", (new StringBuilder("<func: excute> testTime:")).append(j).append(" isSuccess:").append(httpreport.isSuccess).append(" timeCost:").append(httpreport.timeCost).append(" startTime:").
            		append(startTime).append(" stopTime:").append(stopTime).append(" entityEndTime:").append(entityEndTime).toString());
            // The order matters: writeReport must run before reports.add for its first-report
            // check, and both follow the counter update.
            updateResult(httpreport, totalBytes, totalTime);
            if(isStored)
                writeReport(httpreport);
            reports.add(httpreport);
            // arg1 2 tells the view a new report is in reports.
            sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(0x103, 2, 0));
            // The 600 ms pause between requests is skipped once stopped; an interruption is only
            // logged and the loop goes on.
            if(state == 1)
                try
                {
                    Thread.sleep(600L);
                }
                catch(InterruptedException interruptedexception)
                {
                    Logger.warn("HttpCase", (new StringBuilder("<func: excute> recv sleep exception, reason:")).append(interruptedexception.toString()).toString());
                }
            j++;
        }

        // The root tag is closed only when storing, but the files are always closed.
        if(isStored)
            finishReport();
        closeReport();
        // Closes the run's connection, also one left open by a stop partway through a body.
        httpClient.getConnectionManager().shutdown();
        // An unstored run or a failed summary write hands the whole run directory to
        // FileUtil.deleteFile; a kept run is put at the front of the cached list as a new
        // HttpBriefRecord built from currentRecord.
        if(!isStored || writeBriefRecord(currentRecord) != 0)
            FileUtil.deleteFile(currentRecord.caseId);
        else
        if(briefRecords != null)
            briefRecords.add(0, new com.telritra.btfimobilelite.entity.http.HttpBriefRecord(currentRecord));

        // Back to idle, with the finished message; the method returns 0 whether the run completed
        // or was stopped.
        state = 0;
        sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(0x103, 3, 0));
        return 0;
    }

    /**
     * Uses the cached record count when available. Otherwise it counts subdirectories accepted by
     * HttpRecordCountFilter without reading them.
     */
    @Override
    public int getRetryCount()
    {
        File file;
        int count;
        if(briefRecords != null)
        {
            count = briefRecords.size();
        } else
        {
            file = new File((new StringBuilder(String.valueOf(StoragePaths.ROOT_DIR))).append("HttpCase").toString());
            if(!file.exists() || !file.isDirectory())
            {
            	count=0;
            } else {
            	// HttpRecordCountFilter decides what is counted here, and it returns 0 when the
            	// HttpCase directory is missing.
            	count = file.listFiles(new HttpRecordCountFilter(this)).length;
            }            	
        }
        return count;
    }
}
