/*
 * Runs one FTP upload or download measurement, keeps its samples and summary on disk, loads stored
 * runs back and writes them into spreadsheet sheets. executeTest opens a per-run report.xml and
 * transfers through ftpClient with transferListener. addTestRecord appends each FtpReport sample
 * to that file and to testTimes, and folds it into currentRecord. A normal finish saves
 * currentRecord to result.xml; stop, synchronized with closeReportFd, aborts instead and saves or
 * deletes the run, clearing deleteOnFailure so the worker's catch blocks leave files and error
 * codes alone. The inherited state is 1 during a transfer, 2 while reportFromPath loads and 0 when
 * idle.
 */
package com.telritra.btfimobilelite.webportal;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.ftp.FtpBriefRecord;
import com.telritra.btfimobilelite.entity.ftp.FtpCfg;
import com.telritra.btfimobilelite.entity.ftp.FtpReport;
import com.telritra.btfimobilelite.entity.ftp.FtpResult;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.TextUtil;

import ftp.FtpAbortedException;
import ftp.FtpClient;
import ftp.FtpDataTransferException;
import ftp.FtpDataTransferListener;
import ftp.FtpException;
import ftp.FtpIllegalReplyException;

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
 * One instance carries a single current run: currentRecord, testTimes and the report.xml writer
 * fields are reused and reset by prepareTest, so a new run or a reportFromPath call replaces
 * whatever the previous one left there.
 */
@SuppressLint("NewApi")
public class FtpCase extends BaseCase {

    /**
     * Directory that downloads are written into; download creates it before checking its free
     * space, and the local file keeps the last path segment of the server path.
     */
    private static final String defaultPath = StoragePaths.DOWNLOAD_PATH;

    /**
     * Total bytes of the transfer: the server's size for a download, the local file length for an
     * upload. It is the divisor in computePercent and becomes ftpResult.totalLength.
     */
    long fileSize = 0 ; //ftp 传输的文件大小
    long pendingBytes = 0 ;
    private int planPercent = 0 ;
    /**
     * Number of samples already in testTimes when writeFtpReport runs; 0 means the sample being
     * written is the first one, so the FtpCase wrapper tag must be opened before it.
     */
    private int recordCount = 0 ;
    /**
     * When true, computePercent reports 100 whatever the byte counts are.
     */
    boolean fullPercent = false ; //有些情况不用根据计算来取值
    /**
     * Set once a sample has been written to report.xml; stop saves an aborted run only when this
     * is true and storing was requested, otherwise it deletes the run directory. prepareTest and
     * endReportTag clear it.
     */
    boolean hasReportStarted = false ;
    /**
     * True until endReportTag closes the FtpCase tag; stop checks it so that no sample is written
     * after the tag is closed and the tag is not closed twice.
     */
    boolean reportTagOpen = true ;
    /**
     * Cleared by stop before aborting, so the exceptions the abort causes in executeTest neither
     * delete the run nor post an error code, and a close failure in closeReportFd keeps the files.
     */
    boolean deleteOnFailure = true ;
    /**
     * The isStored argument of the latest stop call, which decides whether an aborted run is saved
     * or deleted.
     */
    boolean stopRequested = false ;

    private ArrayList pendingRecords = new ArrayList() ;
    /**
     * FtpReport samples: those of the running test as addTestRecord adds them, or those read back
     * from a report.xml by readTestTimeList. getTestTimes hands out this same list.
     */
    private ArrayList testTimes = null;
    /**
     * Single record reused for every run and every load; prepareTest resets it, and only copies
     * made with the FtpBriefRecord copy constructor are put into briefRecords.
     */
    FtpBriefRecord currentRecord = null; //本轮测试结果
    /**
     * Null until getRecords builds it; executeTest and stop insert copies of finished runs at
     * index 0, so the newest runs stay in front.
     */
    private List briefRecords = null;

    /**
     * Writer chain for report.xml, opened by initReportFd and closed and nulled by closeReportFd;
     * writeFtpReport and endReportTag write through serializer while it is open.
     */
    private OutputStream fileStream;
    private OutputStreamWriter streamWriter;
    private BufferedWriter bufWriter;
    private XmlSerializer serializer;

    /**
     * Created anew by each executeTest; stop uses it to abort the transfer from another thread.
     */
    private FtpClient ftpClient = null;
    /**
     * Listener handed to download and upload; it is constructed with this case.
     */
    FtpDataTransferListener transferListener = new FtpTransferListener(this);

    /**
     * Byte count and rate that addTestRecord copies into each FtpReport; stop recomputes
     * transferRate from bytesTransferred when elapsedTime is 0.
     */
    long bytesTransferred; //FTP 已传输字节数
    long transferRate; //FTP 传输速率
    int elapsedTime;
    /**
     * updateResult measures timeCount from startTime, and stop uses the span from startTime to
     * endTime to recompute the rate.
     */
    long startTime;
    long endTime;
    long lastUpdateTime;

    /**
     * Only currentRecord and testTimes are created here; serializer and briefRecords stay null
     * until initReportFd and getRecords set them.
     */
    public FtpCase() {
        currentRecord = new FtpBriefRecord();
        testTimes = new ArrayList();
    }

    /**
     * Truncates currenSize / totalSize * 100 toward zero: 512 of 2048 bytes gives 25, and 2047 of
     * 2048 gives 99, not 100. With totalSize 0 the double division yields NaN for 0 bytes, which
     * casts to 0, or Infinity for more bytes, which casts to Integer.MAX_VALUE.
     */
    private int computePercent( long currenSize , long totalSize){ //FTP 测试计算当前百分比
        double res = (double)currenSize/totalSize;
        double percent = res * 100;
        if(fullPercent){
            planPercent = 100;
        }else{
            planPercent = (int)percent;
        }
        Logger.info("FtpCase", "<func: ftpTranPlan> plan: " + planPercent);
        return planPercent ; //返回测试百分比
    }

    /**
     * Builds the download sheet at index 2: a title merged over columns 0 to 6 in row 0, headers
     * in row 1, totals in row 2 and one row per record from row 3. Any exception is only printed,
     * so a partly filled sheet can remain, and the return value is 0 in every case.
     */
    private int writeDownloadReport(List vBriefRecords ,jxl.write.WritableWorkbook workbook) {
        Logger.debug("FtpCase", "<Func: writeFTPDownLoadReport>enter.");
        try {
            // nIndex and nSuccessTimes count only non-null records, and dSuccessRate grows by 100
            // for each of them, so every record present is shown as one attempt and one success.
            int nIndex = 0;
            int nSuccessTimes = 0;
            double dSuccessRate = 0;
            double dDownReportFile = 0;//下载 - 总下载数据量
            double dDownReportTime = 0;//下载 - 下载总用时(ms）
            double dDownReportAvgSpeed = 0;//下载 - 应用层平均速率
            jxl.write.WritableSheet sheet = workbook.createSheet(WiFiOverLookApplication.getInstance()
                    .getString(R.string.ftp_test_download), 2);
            jxl.write.WritableFont styleBoldBlue = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.BOLD,
                    false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyle0 = new jxl.write.WritableCellFormat(styleBoldBlue);
            cellStyle0.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyle0.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyle0.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            cellStyle0.setWrap(true);
            // Row 0 is one merged title cell spanning all seven columns.
            sheet.mergeCells(0, 0, 6, 0);
            sheet.addCell(new jxl.write.Label(0, 0,
                    WiFiOverLookApplication.getInstance().getString(R.string.basic_statistical_param),
                    cellStyle0));
            jxl.write.WritableFont styleBoldBlack = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.NO_BOLD,
                    false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyle1 = new jxl.write.WritableCellFormat(styleBoldBlack);
            cellStyle1.setBackground(jxl.format.Colour.YELLOW);
            cellStyle1.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyle1.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyle1.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            cellStyle1.setWrap(true);
            // Row 1 holds the headers; column 0 stays blank here and in each record row, and only
            // the totals row puts a label in it.
            jxl.write.Label cellValue1 = new jxl.write.Label(0, 1, "", cellStyle1);
            jxl.write.Label cellValue2 = new jxl.write.Label(1, 1, WiFiOverLookApplication.getInstance()
                    .getString(R.string.attempt_times_param), cellStyle1);
            jxl.write.Label cellValue3 = new jxl.write.Label(2, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.test_success_times), cellStyle1);
            jxl.write.Label cellValue4 = new jxl.write.Label(3, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.succ_rate_param),
                    cellStyle1);
            jxl.write.Label cellValue5 = new jxl.write.Label(4, 1, WiFiOverLookApplication
                    .getInstance().getString(
                            R.string.download_amountof_data_total), cellStyle1);
            jxl.write.Label cellValue6 = new jxl.write.Label(5, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.download_time_consum),
                    cellStyle1);
            jxl.write.Label cellValue7 = new jxl.write.Label(6, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.application_layer_rate),
                    cellStyle1);
            sheet.addCell(cellValue1);
            sheet.addCell(cellValue2);
            sheet.addCell(cellValue3);
            sheet.addCell(cellValue4);
            sheet.addCell(cellValue5);
            sheet.addCell(cellValue6);
            sheet.addCell(cellValue7);

            jxl.write.WritableFont styleDefaultBlue= new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL,10, jxl.write.WritableFont.NO_BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyleDefault= new jxl.write.WritableCellFormat(styleDefaultBlue);
            cellStyleDefault.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyleDefault.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyleDefault.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            cellStyleDefault.setWrap(true);
            // Record i goes to row i + 3, so a null entry leaves its row empty and the rows below
            // keep their positions.
            for( int i = 0; i < vBriefRecords.size(); i++ ){
                TestInfo baseCaseRecord = (TestInfo)vBriefRecords.get(i) ;
                if( baseCaseRecord != null ){
                    // reportFromPath reloads this record into currentRecord and testTimes, sets
                    // state to 2 and back to 0, and posts a completion message for each record, so
                    // exporting replaces whatever run was loaded before.
                    reportFromPath( baseCaseRecord.caseId ) ;
                    // The cast throws ClassCastException for any TestInfo that is not an
                    // FtpBriefRecord; the outer catch then ends the sheet at that row.
                    FtpBriefRecord ftpCaseRecord = (FtpBriefRecord)baseCaseRecord ;
                    FtpResult resultGroup = ftpCaseRecord.ftpResult ;
                    jxl.write.Label cValueId = new jxl.write.Label( 0, i+3, "", cellStyleDefault);
                    jxl.write.Label cValue2 = new jxl.write.Label(1, i+3, "1", cellStyleDefault);//连续测试次数统计
                    jxl.write.Label cValue3 = new jxl.write.Label(2, i+3, "1",cellStyleDefault);
                    jxl.write.Label cValue4 = new jxl.write.Label(3, i+3,"100.00%",cellStyleDefault);
                    jxl.write.Label cValue5 = new jxl.write.Label(4, i+3, resultGroup.transferLength+"", cellStyleDefault); // 总下载量 单位B
                    // timeCount is in milliseconds: 1500 ms is passed to format2Decimals as 1.5
                    // seconds.
                    jxl.write.Label cValue6 = new jxl.write.Label(5, i+3, NumberFormats.format2Decimals((double)resultGroup.timeCount/1000)+"", cellStyleDefault); //下载耗时 单位s
                    // avrSpeed is in bytes per second: 5120 becomes 5.0 before formatting.
                    jxl.write.Label cValue7 = new jxl.write.Label(6, i+3,NumberFormats.format2Decimals((double)resultGroup.avrSpeed/1024)+"", cellStyleDefault);// 单位KB/s
                    sheet.addCell(cValueId);
                    sheet.addCell(cValue2);
                    sheet.addCell(cValue3);
                    sheet.addCell(cValue4);
                    sheet.addCell(cValue5);
                    sheet.addCell(cValue6);
                    sheet.addCell(cValue7);
                    nIndex++;
                    dDownReportFile += resultGroup.transferLength ;
                    dDownReportTime += resultGroup.timeCount;
                    dDownReportAvgSpeed += resultGroup.avrSpeed ;
                    nSuccessTimes++ ;
                    dSuccessRate += 100 ;
                }
            }

            jxl.write.WritableFont styleBoldRed = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10,
                    jxl.write.WritableFont.BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyle2 = new jxl.write.WritableCellFormat(styleBoldRed);
            cellStyle2.setBackground(jxl.format.Colour.LIGHT_BLUE);
            cellStyle2.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyle2.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyle2.setWrap(true);
            cellStyle2.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            // Row 2 carries the totals above the record rows: record count, successes, average
            // success rate, byte total, total seconds and average KB/s.
            jxl.write.Label cellValue8 = new jxl.write.Label(0, 2, WiFiOverLookApplication
                    .getInstance().getString(R.string.total_result), cellStyle2);
            jxl.write.Label cellValue9 = new jxl.write.Label(1, 2, nIndex + "",
                    cellStyle2);
            jxl.write.Label cellValue10 = new jxl.write.Label(2, 2, nSuccessTimes + "", cellStyle2);
            // Averaged over vBriefRecords.size() with null entries included: three entries with
            // one null give 200 / 3, about 66.67. initWith only calls this with a non-empty list,
            // which keeps the divisor above 0.
            double avgRate=NumberFormats.roundTo(dSuccessRate/vBriefRecords.size(),2,4);

            jxl.write.Label cellValue11 = new jxl.write.Label(3, 2,avgRate+"%",cellStyle2);
            // The byte total is printed straight from the double sum, so 3000 bytes appear as
            // 3000.0.
            jxl.write.Label cellValue12 = new jxl.write.Label(4, 2, dDownReportFile+"",	cellStyle2);
            jxl.write.Label cellValue13 = new jxl.write.Label(5, 2, NumberFormats.format2Decimals((double)dDownReportTime/1000)+"", cellStyle2);
            // Mean of the per-record avrSpeed values, not total bytes over total time: records at
            // 2048 and 4096 B/s give 6144 / 2 / 1024 = 3 KB/s.
            double avgSpeed = NumberFormats.round2(dDownReportAvgSpeed/vBriefRecords.size()/
                    1024);

            jxl.write.Label cellValue14 = new jxl.write.Label(6, 2, NumberFormats.format2Decimals(avgSpeed)+
                    "",	cellStyle2); // KB/S
            sheet.addCell(cellValue8);
            sheet.addCell(cellValue9);
            sheet.addCell(cellValue10);
            sheet.addCell(cellValue11);
            sheet.addCell(cellValue12);
            sheet.addCell(cellValue13);
            sheet.addCell(cellValue14);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * addTestRecord adds the sample to testTimes only after this call, so an empty list marks the
     * first sample and the FtpCase wrapper tag is opened before it. An exception is logged and the
     * sample is then missing from report.xml, though it still reaches testTimes.
     */
    private void writeFtpReport( FtpReport ftpReport ){
        try {
            recordCount = testTimes.size();
            if(recordCount == 0){
                serializer.startTag(null, "FtpCase");
            }
            // Set before the sample is serialized, so it is already true when saveToXml fails.
            hasReportStarted = true;
            ftpReport.saveToXml(serializer);
        } catch (Exception e) {
            Logger.info("FtpCase", "<func: writeFtpReport> recv exception: " + e.toString());
        }
    }

    /**
     * Overwrites caseId/result.xml with the record's summary, creating the run directory if
     * needed; readBriefRecord and getRecords read this file back. Returns -1 only when creating or
     * serializing fails; a failure while closing is logged but the result stays 0.
     */
    private int writeBriefRecord( FtpBriefRecord ftpCaseRecord ){
        XmlSerializer tmpSerializer = null;
        OutputStream tmpFileStream = null;
        OutputStreamWriter tmpStreamWriter = null;
        BufferedWriter tmpBufWriter = null;
        int ret = 0;
        Logger.info("FtpCase", "<func: writeFtpBriefRecord> enter, savePath:" + ftpCaseRecord.caseId);
        try {
            File caseConfigFile = new File(ftpCaseRecord.caseId + File.separator + "result.xml" );
            if( !caseConfigFile.exists() ){
                caseConfigFile.getParentFile().mkdirs();
                caseConfigFile.createNewFile();
            }
            tmpFileStream = new FileOutputStream(caseConfigFile);
            tmpStreamWriter = new OutputStreamWriter(tmpFileStream, "UTF-8");
            tmpBufWriter = new BufferedWriter(tmpStreamWriter);

            tmpSerializer = Xml.newSerializer();
            tmpSerializer.setOutput(tmpBufWriter);
            tmpSerializer.startDocument("UTF-8", true);
            ftpCaseRecord.saveToXml(tmpSerializer) ;
        }catch(Exception ex){
            Logger.error("FtpCase", "<func: writeFtpBriefRecord> writeFtpBriefRecord Exception:" + ex.toString());
            ret = -1 ;
        }finally {
            // endDocument runs even after a failure; the XmlSerializer contract has it close any
            // open tags in the partial file and flush before the streams are closed.
            try {
                if( tmpSerializer != null ){
                    tmpSerializer.endDocument();
                    tmpSerializer.flush();
                }
                if(tmpBufWriter != null){
                    tmpBufWriter.close();
                }
                if( tmpStreamWriter != null ){
                    tmpStreamWriter.close();
                }
                if( tmpFileStream != null ){
                    tmpFileStream.close();
                }
            }catch (IOException e){
                Logger.error("FtpCase", "<func: writeFtpBriefRecord> failed to close io, reason:" + e.toString());
            }
        }
        return ret ;
    }

    /**
     * Same layout and arithmetic as writeDownloadReport, but on the upload sheet at index 1 and
     * with the upload header texts.
     */
    private int writeUploadReport(List vBriefRecords , jxl.write.WritableWorkbook workbook) {
        Logger.debug("FtpCase", "<Func: writeFTPUploadReport>enter.");
        try {

            int nSuccessTimes = 0;
            double dSuccessRate = 0;
            int nIndex = 0;
            double dUploadReportFile = 0;//上传 - 总上传数据量
            double dUploadReportTime = 0;//上传 - 上传总用时(ms）
            double dUploadReportAvgSpeed = 0;//上传 - 应用层平均速率

            jxl.write.WritableSheet sheet = workbook.createSheet(WiFiOverLookApplication.getInstance()
                    .getString(R.string.ftp_test_upwnload), 1);

            //写 基本统计参数（title）
            jxl.write.WritableFont styleBoldBlue = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.BOLD,
                    false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyle0 = new jxl.write.WritableCellFormat(styleBoldBlue);
            cellStyle0.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyle0.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyle0.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            cellStyle0.setWrap(true);
            sheet.mergeCells(0, 0, 6, 0);
            sheet.addCell(new jxl.write.Label(0, 0,WiFiOverLookApplication.getInstance()
                    .getString(R.string.basic_statistical_param),cellStyle0));

            //写 基本统计表头
            jxl.write.WritableFont styleBoldBlack = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.NO_BOLD,
                    false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyle1 = new jxl.write.WritableCellFormat(styleBoldBlack);
            cellStyle1.setBackground(jxl.format.Colour.YELLOW);
            cellStyle1.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyle1.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyle1.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            cellStyle1.setWrap(true);

            jxl.write.Label cellValue1 = new jxl.write.Label(0, 1, "", cellStyle1);
            jxl.write.Label cellValue2 = new jxl.write.Label(1, 1, WiFiOverLookApplication.getInstance()
                    .getString(R.string.attempt_times_param), cellStyle1);
            jxl.write.Label cellValue3 = new jxl.write.Label(2, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.test_success_times), cellStyle1);
            jxl.write.Label cellValue4 = new jxl.write.Label(3, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.succ_rate_param),	cellStyle1);
            jxl.write.Label cellValue5 = new jxl.write.Label(4, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.upload_amountof_data_total), cellStyle1);
            jxl.write.Label cellValue6 = new jxl.write.Label(5, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.upload_time_consum),cellStyle1);
            jxl.write.Label cellValue7 = new jxl.write.Label(6, 1, WiFiOverLookApplication
                    .getInstance().getString(R.string.application_layer_rate), cellStyle1);

            sheet.addCell(cellValue1);
            sheet.addCell(cellValue2);
            sheet.addCell(cellValue3);
            sheet.addCell(cellValue4);
            sheet.addCell(cellValue5);
            sheet.addCell(cellValue6);
            sheet.addCell(cellValue7);

            //写 基本统计数据
            jxl.write.WritableFont styleDefaultBlue= new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL,10, jxl.write.WritableFont.NO_BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyleDefault= new jxl.write.WritableCellFormat(styleDefaultBlue);
            cellStyleDefault.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyleDefault.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyleDefault.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            cellStyleDefault.setWrap(true);

            for( int i = 0; i < vBriefRecords.size(); i++ ){
                TestInfo baseCaseRecord = (TestInfo)vBriefRecords.get(i) ;
                if( baseCaseRecord != null ){
                    // As on the download sheet, each record is reloaded through reportFromPath,
                    // which leaves the last exported record in currentRecord.
                    reportFromPath( baseCaseRecord.caseId ) ;
                    FtpBriefRecord ftpCaseRecord = (FtpBriefRecord)baseCaseRecord ;
                    FtpResult resultGroup = ftpCaseRecord.ftpResult ;
                    jxl.write.Label cValueId = new jxl.write.Label( 0, i+3, "", cellStyleDefault);
                    jxl.write.Label cValue2 = new jxl.write.Label(1, i+3, "1", cellStyleDefault);//连续测试次数统计
                    jxl.write.Label cValue3 = new jxl.write.Label(2, i+3, "1",cellStyleDefault);
                    jxl.write.Label cValue4 = new jxl.write.Label(3, i+3,"100.00%",cellStyleDefault);
                    jxl.write.Label cValue5 = new jxl.write.Label(4, i+3, resultGroup.transferLength+"", cellStyleDefault); // 总上传量 单位B
                    jxl.write.Label cValue6 = new jxl.write.Label(5, i+3, NumberFormats.format2Decimals((double)resultGroup
                            .timeCount/1000)+"", cellStyleDefault); //上传耗时 单位s
                    jxl.write.Label cValue7 = new jxl.write.Label(6, i+3,NumberFormats.format2Decimals((double)resultGroup
                            .avrSpeed/1024)+"", cellStyleDefault);// 单位KB/s

                    sheet.addCell(cValueId);
                    sheet.addCell(cValue2);
                    sheet.addCell(cValue3);
                    sheet.addCell(cValue4);
                    sheet.addCell(cValue5);
                    sheet.addCell(cValue6);
                    sheet.addCell(cValue7);

                    //累加运算值
                    nIndex++;
                    dUploadReportFile += resultGroup.transferLength ;
                    dUploadReportTime += resultGroup.timeCount;
                    dUploadReportAvgSpeed += resultGroup.avrSpeed ;
                    nSuccessTimes++ ;
                    dSuccessRate += 100 ;
                }
            }

            //写 基本统计汇总
            jxl.write.WritableFont styleBoldRed = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10, jxl.write.WritableFont.BOLD,
                    false, jxl.format.UnderlineStyle.NO_UNDERLINE, jxl.format.Colour.BLACK);
            jxl.write.WritableCellFormat cellStyle2 = new jxl.write.WritableCellFormat(styleBoldRed);
            cellStyle2.setBackground(jxl.format.Colour.LIGHT_BLUE);
            cellStyle2.setAlignment(jxl.format.Alignment.CENTRE);
            cellStyle2.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            cellStyle2.setWrap(true);
            cellStyle2.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
            jxl.write.Label cellValue8 = new jxl.write.Label(0, 2, WiFiOverLookApplication
                    .getInstance().getString(R.string.total_result), cellStyle2);
            jxl.write.Label cellValue9 = new jxl.write.Label(1, 2, nIndex + "", cellStyle2);
            jxl.write.Label cellValue10 = new jxl.write.Label(2, 2, nSuccessTimes + "", cellStyle2);
            // Divides by the list size with null entries included; initWith passes only non-empty
            // lists, so the divisor is at least 1.
            double avgRate=NumberFormats.roundTo(dSuccessRate/vBriefRecords.size(),2,4);
            jxl.write.Label cellValue11 = new jxl.write.Label(3, 2,avgRate+"%",cellStyle2);
            jxl.write.Label cellValue12 = new jxl.write.Label(4, 2,dUploadReportFile+"",cellStyle2);
            jxl.write.Label cellValue13 = new jxl.write.Label(5, 2,NumberFormats.format2Decimals((double)dUploadReportTime/1000)+"", cellStyle2);
            // Mean of the per-record speeds in KB/s: 1024 and 3072 B/s give 4096 / 2 / 1024 = 2.
            double avgSpeed = NumberFormats.round2(dUploadReportAvgSpeed/vBriefRecords.size()/1024);
            jxl.write.Label cellValue14 = new jxl.write.Label(6, 2, NumberFormats.format2Decimals(avgSpeed)+ "", cellStyle2); // KB/S

            sheet.addCell(cellValue8 );
            sheet.addCell(cellValue9);
            sheet.addCell(cellValue10);
            sheet.addCell(cellValue11);
            sheet.addCell(cellValue12 );
            sheet.addCell(cellValue13);
            sheet.addCell(cellValue14);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Folds one sample into currentRecord.ftpResult: maxSpeed keeps the largest rate and minSpeed
     * the smallest, so rates 500, 300 and 800 leave max 800 and min 300. transferLength is
     * replaced by the sample's count, not added to.
     */
    private void updateResult( FtpReport ftpReport ){
        if( ftpReport.transSpeed > currentRecord.ftpResult.maxSpeed){
            Logger.debug("FtpCase", "<func: updateResultViaReport> update max speed, value:" + ftpReport.transSpeed);
            currentRecord.ftpResult.maxSpeed = ftpReport.transSpeed ;
        }
        // A minSpeed of 0 counts as no value yet, so the first sample of a run always sets it.
        if( ( ftpReport.transSpeed < currentRecord.ftpResult.minSpeed ) || ( currentRecord.ftpResult.minSpeed == 0 ) ){
            Logger.debug("FtpCase", "<func: updateResultViaReport> update min deley, value:" + ftpReport.transSpeed);
            currentRecord.ftpResult.minSpeed = ftpReport.transSpeed ; //取速率最小值
        }
        currentRecord.ftpResult.transferLength = ftpReport.transLength ;
        currentRecord.ftpResult.totalLength = fileSize;
        // addTestRecord copies the same bytesTransferred into ftpReport.transLength, so percent and
        // transferredBytes agree.
        currentRecord.ftpResult.progress = computePercent(bytesTransferred, fileSize) ;
        // Measured from the startTime field, not from currentRecord.testTimeMillis set in prepareTest.
        currentRecord.ftpResult.timeCount = System.currentTimeMillis() - startTime; //总传输时间
    }

    // 启动测试时，首先创建report.xml， 之后不断向report.xml中增加测试一次数据
    private int initReportFd( String filePath ){
        // Opens filePath for overwrite, creating missing parent directories, and leaves the
        // document started in the shared serializer; writeFtpReport adds to it and closeReportFd
        // finishes it. Returns -1 on an IOException, and executeTest then calls closeReportFd to
        // release whatever did open.
        int ret = 0;
        File file = new File(filePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            // Opening with append set to false truncates any existing report.xml at this path.
            fileStream = new FileOutputStream(file, false);
            streamWriter = new OutputStreamWriter(fileStream, "UTF-8");
            bufWriter = new BufferedWriter(streamWriter);
            serializer = Xml.newSerializer();
            serializer.setOutput(bufWriter);
            serializer.startDocument("UTF-8", true);
        } catch (IOException e) {
            Logger.error("FtpCase", "<func: initReportFd> failed to initReportFd, reson:" + e.toString());
            ret = -1;
        }
        return ret;
    }

    /**
     * Ends the document, which under the XmlSerializer contract also closes a still-open FtpCase
     * tag, then flushes and closes the chain. Each field is nulled after closing, so a second call
     * does nothing. Being synchronized with stop keeps the abort path's writes and this close from
     * running at the same time.
     */
    private synchronized void closeReportFd(){
        Logger.error("FtpCase", "<func: unInitReportFd> close IO is run");
        try {
            if( serializer != null ){
                serializer.endDocument( );
                serializer.flush();
                serializer = null;
            }
            if(bufWriter != null) {
                bufWriter.close() ;
                bufWriter = null;
            }
            if(streamWriter != null) {
                streamWriter.close() ;
                streamWriter = null;
            }
            if( fileStream != null ){
                fileStream.close() ;
                fileStream = null;
            }
        } catch (IOException e) {
            // A close failure discards the run directory unless stop has taken over by clearing
            // deleteOnFailure.
            if(deleteOnFailure)
                deleteCurrentRecord();
            Logger.error("FtpCase", "<func: unInitReportFd> closeIo IOException:" + e.toString());
        }
    }

    /**
     * Writes the closing FtpCase tag and clears both report flags, which makes stop skip further
     * samples. The flags are cleared when serializer is already null too; if endTag throws, they
     * stay set and the error is only printed.
     */
    final void endReportTag() {
        try {
            // 关闭 report.xml 的 FtpCase 总标签
            if( serializer != null )
                serializer.endTag(null, "FtpCase" );
            reportTagOpen = false;
            hasReportStarted = false ;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets flags and currentRecord for a new run, names its directory, records the connection
     * info from BhuMobileService's getWifiStatus and opens caseId/report.xml. Returns -1 only when
     * the report file cannot be opened.
     */
    private int prepareTest() {
        int ret = 0;
        // Reset to true so that failures in this run delete its directory, unless stop clears the
        // flag again.
        deleteOnFailure = true ;
        hasReportStarted = false ;
        reportTagOpen = true ;
        stopRequested = false ;

        currentRecord.testTimeMillis = System.currentTimeMillis();
        // Each run gets its own directory under ROOT_DIR/FtpCase, named by its start time to
        // the millisecond. getRecords and getRetryCount list this directory.
        currentRecord.caseId = StoragePaths.ROOT_DIR + "FtpCase" + File.separator
                + DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS",currentRecord.testTimeMillis);
        currentRecord.ftpResult.avrSpeed = 0;
        currentRecord.ftpResult.maxSpeed = 0;
        currentRecord.ftpResult.minSpeed = 0;
        currentRecord.ftpResult.totalLength = 0;
        currentRecord.ftpResult.transferLength = 0;
        currentRecord.ftpResult.progress= 0; //当前百分比
        currentRecord.apConnectionInfo = new ApConnectionInfo(
                BhuMobileService.getInstance().getWifiStatus().connectionInfo);
        // Both lists are emptied so that writeFtpReport treats the first sample of this run as the
        // first and opens the FtpCase tag.
        testTimes.clear() ;
        pendingRecords.clear() ;
        Logger.info("FtpCase", "<func: excuteInit> enter, mReportPath:" + currentRecord.caseId);
        // 初始化记录文件描述符
        if (initReportFd( currentRecord.caseId + File.separator + "report.xml" ) != 0) {
            Logger.error("FtpCase", "<func: excuteInit> failed to initReportFd");
            ret = -1;
        }
        return ret;
    }

    // 记录一次运行中的数据：传输速率、传输量，并通知界面
    final void addTestRecord() {
        // Turns the current transferRate and bytesTransferred into one FtpReport, which updates
        // currentRecord, is appended to report.xml and is added to testTimes, in that order. The
        // order matters: writeFtpReport decides whether to open the FtpCase tag from the size of
        // testTimes before this sample is added.
        FtpReport ftpReport = new FtpReport();
        ftpReport.transSpeed = transferRate ; //ftp 传输速率
        ftpReport.transLength = bytesTransferred; //ftp 传输了多少字节
        updateResult(ftpReport) ;
        writeFtpReport(ftpReport) ;
        testTimes.add(ftpReport) ;

        // what is 258, the value getCaseId returns, and arg1 2 is the code this class posts only
        // for a per-sample update.
        sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                258, 2, 0));
    }

    /**
     * Posts msg on the activity's handler and maps Handler.sendMessage's boolean to 0 or -1; false
     * means the handler's looper did not take the message, for example because it is quitting.
     */
    public int sendMessage( Message msg ) {
        int ret = 0;
        if (BhuMobileService.getInstance().getActivity().getHandler().sendMessage(msg)) {
            ret = 0;
        } else {
            ret = -1;
        }
        return ret;
    }

    /**
     * Fills the given record from result.xml in its caseId folder. Returns -1 if the file is missing
     * or cannot be parsed; fields already read stay set.
     */
    public int readBriefRecord( FtpBriefRecord ftpCaseRecord ){
        InputStreamReader tmpReader = null;
        XmlPullParser parser = Xml.newPullParser();
        int ret = 0;

        Logger.info("FtpCase", "<func: readFtpBriefRecord> enter, path:" + ftpCaseRecord.caseId);
        try {
            tmpReader = new InputStreamReader( new FileInputStream(
                    ftpCaseRecord.caseId + File.separator + "result.xml" ), "UTF-8" );

            if( tmpReader != null ) {
                parser.setInput(tmpReader);
                // loadFromXml fills the caller's object in place, so reportFromPath passing
                // currentRecord reloads the shared record.
                ftpCaseRecord.loadFromXml(parser);
            }
        }catch(Exception e){
            Logger.error("FtpCase", "<func: readFtpBriefRecord> failed to read file, reason:" + e.toString());
            ret = -1 ;
        }finally {
            if( tmpReader != null ){
                try {
                    tmpReader.close();
                } catch (IOException e) {
                    Logger.error("FtpCase", "<func: readFtpBriefRecord> failed to close input. reason:" + e.toString());
                }
            }
        }
        return ret;
    }

    /**
     * Accepts the run configuration: only an FtpCfg is stored, into currentRecord.ftpCfg; null or
     * any other type returns -1 and leaves the previous configuration in place.
     */
    @Override
    public int process(Object config) {
        Logger.debug("FtpCase", "<func: setConfig> enter.");
        int ret = 0;
        if (config == null) {
            Logger.error("FtpCase", "<func: setConfig> cfg is null, just return.");
            ret = -1;
        } else {
            if(config instanceof FtpCfg){
                currentRecord.ftpCfg = (FtpCfg)config;
            }else{
                Logger.error("FtpCase", "<func: setConfig> cfg is not FtpCfg, just return.");
                ret = -1;
            }
        }
        return ret ;
    }

    /**
     * Saves currentRecord.ftpCfg as savePath/FtpCfg.xml, which validate reads back. Unlike
     * writeBriefRecord, a failure while closing also returns -1, and a null ftpCfg throws inside
     * the try and returns -1 as well.
     */
    @Override
    public int processText(String savePath) {
        OutputStream tmpFileStream = null;
        OutputStreamWriter tmpStreamWriter = null;
        BufferedWriter tmpBufWriter = null;
        int ret = 0;
        XmlSerializer tmpSerializer = null;
        Logger.info("FtpCase", "<func: saveConfig> enter, savePath:" + savePath);
        try {
            File caseConfigFile = new File(savePath + File.separator + "FtpCfg.xml" );
            if( !caseConfigFile.exists() ){
                caseConfigFile.getParentFile().mkdirs();
                caseConfigFile.createNewFile();
            }
            tmpFileStream = new FileOutputStream(caseConfigFile);
            tmpStreamWriter = new OutputStreamWriter(tmpFileStream, "UTF-8");
            tmpBufWriter = new BufferedWriter(tmpStreamWriter);

            tmpSerializer = Xml.newSerializer();
            tmpSerializer.setOutput(tmpBufWriter);
            tmpSerializer.startDocument("UTF-8", true);
            currentRecord.ftpCfg.saveToXml(tmpSerializer);
        } catch (Exception e) {
            Logger.error("FtpCase", "<func: saveConfig> saveConfig Exception:" + e.toString());
            ret = -1;
        } finally{
            try {
                if( tmpSerializer != null ){
                    tmpSerializer.endDocument();
                    tmpSerializer.flush();
                }
                if(tmpBufWriter != null){
                    tmpBufWriter.close();
                }
                if( tmpStreamWriter != null ){
                    tmpStreamWriter.close();
                }
                if( tmpFileStream != null ){
                    tmpFileStream.close();
                }
            }catch (IOException e){
                Logger.error("FtpCase", "<func: saveConfig> failed to close io, reason:" + e.toString());
                ret = -1 ;
            }
        }
        return ret ;
    }

    //vBriefRecords 区分 上传 和 下载 的记录
    @Override
    public int initWith(List vBriefRecords, jxl.write.WritableWorkbook workbook, Handler handler, ExportStopState stopState) {
        // Splits the records into download and upload lists, posting message 301 to handler after
        // each record, then writes one sheet for each non-empty list. A stop seen during the split
        // returns -1 with no sheet written; once the loop ends, both sheets are written without
        // further stop checks.
        Logger.debug("FtpCase", "<Func: generateReport>enter.");
        int ret =0;//记录错误值
        List downList = new ArrayList() ;
        List upList = new ArrayList();
        for ( int i= 0; i < vBriefRecords.size(); i++) {
            if (stopState.isStopped()) {
                Logger.info("FtpCase", "<File: FtpCase  Func: generateReport> stop export. ");
                return -1;
            }
            // Each entry must be an FtpBriefRecord with a config, or the cast throws. isDownload
            // alone decides the sheet.
            if(((FtpBriefRecord)vBriefRecords.get(i)).ftpCfg.isFtpDownload){
                downList.add( (TestInfo) vBriefRecords.get(i) ) ;
            }else {
                upList.add( (TestInfo) vBriefRecords.get(i) ) ;
            }
            // One 301 message per classified record, all sent before any sheet exists.
            Message.obtain(handler, 301).sendToTarget();
        }
        // An empty list creates no sheet, which also keeps the averages in the sheet writers from
        // dividing by zero.
        if(downList.size() > 0){
            writeDownloadReport( downList , workbook) ;
        }
        if(upList.size() > 0){
            writeUploadReport( upList , workbook) ;
        }
        return ret;
    }

    //停止试验
    // Synchronized with closeReportFd and the listener's report writes, so the worker neither
    // closes the report nor adds a sample while stop finishes the run.
    public synchronized int stop(boolean isStored) {
        Logger.info("FtpCase", "<func: stop> enter, isStored:" + isStored  + " nCaseStatus:" + state);
        stopRequested = isStored ;
        // Only state 1, a running transfer, does real work: state 2 is just reset to 0, and state
        // 0 or an unknown value leaves everything as it is.
        switch( state ){
            case 0 :
                break ;

            case 1 :
                // state drops to 0 before the abort, so when executeTest resumes after the aborted
                // transfer its state == 1 check fails and it leaves result.xml and briefRecords to
                // this method.
                state = 0 ;
                try {
                    // Cleared before aborting so the exception the abort raises in executeTest
                    // neither deletes the run nor posts an error code.
                    deleteOnFailure = false ;
                    if( ftpClient != null ) {
                        ftpClient.abortCurrentDataTransfer(true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FtpIllegalReplyException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Saving needs both the caller's request and at least one sample already in
                // report.xml; anything else deletes the run directory.
                if(stopRequested && hasReportStarted){
                    // With elapsedTime still 0 the rate is recomputed as bytes * 1000 /
                    // milliseconds: 3,000,000 bytes over 1500 ms give 2,000,000 B/s, which becomes
                    // avrSpeed and, while the tag is open, one last sample. A zero span skips the
                    // recomputation, so nothing divides by 0.
                    if( elapsedTime == 0 ){
                        Logger.warn("FtpCase", "<func: stop>after aborted tranRate is  0 ? " + transferRate);
                        if( (endTime - startTime) != 0 ){
                            //利用 BPS = B*1000/MS 重新计算应用层传输速率
                            transferRate=(bytesTransferred*1000)/(endTime - startTime);
                            currentRecord.ftpResult.avrSpeed = transferRate; //传输总速率 BPS
                            Logger.warn("FtpCase", "<func: stop>after aborted tranRate is mTranRate= nAvrSpeed " + transferRate);
                            if(reportTagOpen)
                                addTestRecord();
                        }
                    }
                    // Closes the FtpCase tag only if a sample opened it and it is still open;
                    // endReportTag clears reportTagOpen so the tag is not closed again.
                    if (hasReportStarted && reportTagOpen) {
                        endReportTag(); //关闭report.xml的总标签
                    }
                    // result.xml is written from currentRecord, and a copy goes to the front of
                    // briefRecords when that list has been loaded.
                    if (writeBriefRecord(currentRecord) == 0){
                        if(briefRecords != null){
                            briefRecords.add(0, new FtpBriefRecord(currentRecord));
                        }
                    }
                }else{
                    deleteCurrentRecord();
                    Logger.debug("FtpCase", "stop() FilesHandler.delete " + currentRecord.caseId);
                }
                break ;

            // State 2 means reportFromPath is loading; stop only resets the state and does not
            // interrupt the load.
            case 2 :
                state = 0 ;
                break ;

            default:
                Logger.warn("FtpCase", "<func: stop>  unknow status, value:" + state);
                break ;
        }
        return 0 ;
    }

    /**
     * Returns at once after starting a thread: FtpRunTask for a new test, or FtpPathTask with
     * recordPath to show a stored run. Asking to show with a null recordPath returns -1 and starts
     * no thread.
     */
    public int run(boolean displayConfig, String recordPath) {
        Logger.info("FtpCase", "<func: run> enter, isDisplayRecord:" + displayConfig + "  path:" + recordPath);
        int res = 0;
        if (!displayConfig) {
            new Thread(new FtpRunTask(this)).start();
        } else {
            if (recordPath != null) {
                new Thread(new FtpPathTask(this,recordPath)).start();
            } else {
                res = -1;
            }
        }
        return res;
    }

    /**
     * Reads the server file size, checks it against the free space of defaultPath and downloads
     * into that directory through transferListener. When space is short, the run directory is
     * deleted, state goes to 0, arg2 10001 is posted and the method returns without throwing, so
     * executeTest skips result.xml because state is no longer 1.
     */
    public void download( FtpClient ftp) throws FtpException, FtpIllegalReplyException, IOException, FtpDataTransferException, FtpAbortedException {
        Logger.debug("FtpCase", "<Func: download>enter.");
        //获取服务器文件的大小， 以便和本地默认存储进行比较
        fileSize = ftp.fileSize(currentRecord.ftpCfg.downPath);
        File storageFile = new File(defaultPath);
        // A missing directory reports no free space, so it is created first.
        storageFile.mkdirs();
        Logger.info("FtpCase", "<func: download> service file path: " + currentRecord.ftpCfg.downPath + " download default path: " + storageFile.getAbsolutePath());
        long availableSize = storageFile.getFreeSpace();//当前sd卡 剩余空间
        Logger.info("FtpCase", "<func: download> default path freeSize: " + availableSize + "download file size: "+ fileSize);
        if(availableSize < fileSize){
            deleteCurrentRecord();
            state = 0 ;
            sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                    258, 3, 10001));
            return ;
        }
        // The local name is the last '/'-separated segment: /pub/data/test.bin is saved as
        // test.bin in defaultPath.
        String[] tmpArray = currentRecord.ftpCfg.downPath.split("/");
        String downLoadPath = storageFile.getAbsolutePath() + File.separator + tmpArray[tmpArray.length - 1];
        Logger.info("FtpCase", "<func: download> Totalsize=" + fileSize + "   FreeSize=" + availableSize + " downLoadPath:" + downLoadPath);
        //将下载的文件存在默认路径中
        ftp.download(currentRecord.ftpCfg.downPath, new File(downLoadPath), transferListener);
    }

    /**
     * Reports busy in every case, whatever the state.
     */
    @Override
    public boolean isBusy() {
        return true;
    }

    /**
     * Same value used as what in every message this class posts to the activity's handler.
     */
    @Override
    public int getCaseId() {
        return 258;
    }

    /**
     * Loads recordPath/FtpCfg.xml, as written by processText, into the existing
     * currentRecord.ftpCfg. Returns -1 when the file is missing, unreadable or unparsable, when
     * ftpCfg is null, or when closing fails.
     */
    @Override
    public int validate(String recordPath) {
        InputStreamReader tmpReader = null;
        XmlPullParser parser = Xml.newPullParser();
        int res = 0;
        Logger.info("FtpCase", "<func: loadConfig> enter, path:" + recordPath);
        try {
            tmpReader = new InputStreamReader(new FileInputStream(recordPath + File.separator + "FtpCfg.xml"), "UTF-8");
            if (tmpReader != null) {
                parser.setInput(tmpReader);
                currentRecord.ftpCfg.loadFromXml(parser);
            }
        } catch (Exception e) {
            Logger.error("FtpCase", "<func: loadConfig> failed to write to file, reason:" + e.toString());
            res = -1;
        }finally{
            if( tmpReader != null ){
                try {
                    tmpReader.close();
                } catch (IOException e) {
                    Logger.error("FtpCase", "<func: loadConfig> failed to close input. reason:" + e.toString());
                    res = -1;
                }
            }
        }
        return res;
    }

    /**
     * Replaces testTimes with the FtpReport entries of filePath/report.xml in document order. Any
     * start tag the loop reaches that is not named FtpReport, such as the FtpCase wrapper, is only
     * logged. On a read or parse error it returns -1 and testTimes keeps the entries read so far.
     */
    public int readTestTimeList(String filePath){
        InputStreamReader tmpReader = null;
        XmlPullParser parser = Xml.newPullParser();
        int res = 0;
        Logger.info("FtpCase", "<func: readTestTimeList> enter, path:" + filePath);
        // Cleared first, so a missing file leaves the list empty.
        testTimes.clear();
        try {
            tmpReader = new InputStreamReader(new FileInputStream(filePath + File.separator + "report.xml"), "UTF-8");
            if (tmpReader != null) {
                parser.setInput(tmpReader);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        // 如果是开始标签，例如：<自己命名的标签>
                        case XmlPullParser.START_TAG:
                            if ("FtpReport".equals(parser.getName())) {
                                FtpReport curTestTime = new FtpReport();
                                curTestTime.loadFromXml(parser);
                                testTimes.add(curTestTime) ;
                            }else{
                                Logger.warn("FtpCase", "<func: readTestTimeList> unknow tag:" + parser.getName() );
                            }
                            break;
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            Logger.error("FtpCase", "<func: readTestTimeList> failed to write to file, reason:" + e.toString());
            res = -1;
        }finally{
            if( tmpReader != null ){
                try {
                    tmpReader.close();
                } catch (IOException e) {
                    // 关闭失败不影响读取结果
                }
            }
        }
        return res;
    }

    @Override
    public String getTitle() {
        return WiFiOverLookApplication.getInstance().getString(R.string.ftp_test_title);
    }

    /**
     * Loads a stored run into the shared currentRecord and testTimes: result.xml first, and
     * report.xml only if that succeeded. state is 2 only while loading, and the outcome is posted
     * with arg1 3 and the return code, 0 or -1, as arg2.
     */
    public int reportFromPath(String reportPath){
        int nRet = 0 ;
        state = 2;

        // caseId is replaced by the given path, so a later deleteCurrentRecord acts on this stored
        // run.
        currentRecord.caseId = reportPath;
        nRet = readBriefRecord( currentRecord );
        if( nRet == 0 ){
            nRet = readTestTimeList(reportPath);
        }
        state = 0;
        sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                258, 3, nRet));
        return nRet;
    }

    /**
     * Scans ROOT_DIR/FtpCase for run directories accepted by FtpDirectoryFilter, reads each one's
     * result.xml and returns them sorted by FtpRecordComparator. The list becomes the briefRecords
     * field, so later runs are inserted into it and getRetryCount counts it. A missing root gives
     * an empty list.
     */
    @Override
    public List getRecords() {
        briefRecords = new ArrayList();
        File defaultDir = new File(StoragePaths.ROOT_DIR + "FtpCase");
        if (!defaultDir.exists() || !defaultDir.isDirectory()) {
            return briefRecords;
        }
        File[] testRecords = defaultDir.listFiles( new FtpDirectoryFilter(this));
        int i = 0;
        while (i < testRecords.length) {
            if( !testRecords[i].isDirectory() ){
                Logger.warn("FtpCase", "<func: getBaseBriefRecord> file:" + testRecords[i].getName()
                        + " is not a dirctory.");
                i++;
                continue ;
            }
            FtpBriefRecord curRecord = new FtpBriefRecord();
            curRecord.caseId = testRecords[i].getAbsolutePath() ;
            // The return value is ignored, so a record is listed even when its result.xml cannot
            // be read.
            readBriefRecord(curRecord) ;
            briefRecords.add( curRecord );
            i++;
        }

        Collections.sort(briefRecords, new FtpRecordComparator(this));
        return briefRecords;
    }

    /**
     * Returns the field itself, not a copy; the next prepareTest or readTestTimeList clears it.
     */
    public ArrayList getTestTimes(){
        return testTimes ;
    }

    /**
     * Blocks the calling thread for the whole transfer: it prepares the run, connects and logs in,
     * downloads or uploads, then disconnects, closes report.xml and saves result.xml only if state
     * is still 1. It returns -1 only when prepareTest fails; transfer errors are reported as
     * handler messages instead.
     */
    public int executeTest() {
        int res = 0;
        Logger.info("FtpCase", "<func: excute()> enter.");
        if (prepareTest() != 0) {
            // Releases whatever part of the report writer chain initReportFd managed to open.
            closeReportFd();
            sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                    258, 3, -1));
            res = -1;
        } else {
            // stop aborts only in state 1, and the save step below uses state 1 to tell a normal
            // finish from a failure, a stop or an early return.
            state = 1;

            ftpClient= new FtpClient() ;
            // System properties are process-wide, so these active-transfer settings also reach any
            // other client in the process; the host address is taken from ftpCfg.address.
            System.setProperty("ftp4j.activeDataTransfer.hostAddress",currentRecord.ftpCfg.address);
            System.setProperty("ftp4j.activeDataTransfer.portRange","20-10000");
            System.setProperty("ftp4j.activeDataTransfer.acceptTimeout", "5000");

            Logger.info("FtpCase", "<func: ftpTest> ftp request params ip:" + currentRecord.ftpCfg.address + " port:" + currentRecord.ftpCfg.port
                    + " username:" + currentRecord.ftpCfg.userName);
            try {
                ftpClient .connect(currentRecord.ftpCfg.address, currentRecord.ftpCfg.port);
                // With no user name configured, the client logs in anonymously.
                if(!TextUtil.isEmpty(currentRecord.ftpCfg.userName)){
                    ftpClient.login(currentRecord.ftpCfg.userName, currentRecord.ftpCfg.password);
                } else {
                    ftpClient.login("anonymous","ftp4j");
                }
                ftpClient.setType(2);
                if(currentRecord.ftpCfg.isFtpDownload){ //下载
                    Logger.info("FtpCase", "<func: ftpTest> ftpReq is download..");
                    download(ftpClient);
                } else { //上传
                    Logger.info("FtpCase", "<func: ftpTest> ftpReq is upload..");
                    File uploadFile = new File(currentRecord.ftpCfg.uploadPath);
                    // A missing upload file does not throw: state goes to 0 and arg2 10000 is
                    // posted, so the save step after the finally block is skipped.
                    if(uploadFile.exists()){
                        // For uploads fileSize comes from the local file, and computePercent uses
                        // it as the total.
                        fileSize = uploadFile.length();
                        Logger.info("FtpCase", "<func: ftpTest> upload file is Exists, upload fileLen is: " + fileSize + " B");
                        ftpClient.upload(new File(currentRecord.ftpCfg.uploadPath), transferListener);
                    } else {
                        Logger.error("FtpCase", "<func: ftpTest> upload file is unExists");
                        state = 0;
                        sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                                258, 3, 10000));
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // Every failure resets state to 0. Deletion and the error code follow only when
                // stop has not taken over by clearing deleteOnFailure. FtpIllegalReplyException posts 10000; the
                // others post 10002.
                state = 0;
                Logger.error("FtpCase", "<func: ftpTest> ftp IllegalStateException errors: " + e.toString());
                if(deleteOnFailure) {
                    deleteCurrentRecord();
                    sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                            258, 3, 10002));
                }
            } catch (IOException e) {
                e.printStackTrace( );
                state = 0;
                Logger.error("FtpCase", "<func: ftpTest> ftp IOException errors: " + e.toString());
                if(deleteOnFailure) {
                    deleteCurrentRecord();
                    sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                            258, 3, 10002));
                }
            } catch (FtpIllegalReplyException e) {
                e.printStackTrace( );
                state = 0;
                if(deleteOnFailure) {
                    deleteCurrentRecord();
                    sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                            258, 3, 10000));
                }
            } catch (FtpException e) {
                e.printStackTrace();
                state = 0;
                if(deleteOnFailure) {
                    deleteCurrentRecord();
                    sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                            258, 3, 10002));
                }
            } catch (FtpDataTransferException e) {
                e.printStackTrace();
                state = 0;
                if(deleteOnFailure) {
                    deleteCurrentRecord();
                    sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                            258, 3, 10002));
                }
            }  catch (FtpAbortedException e) {
                e.printStackTrace();
                state = 0;
                if(deleteOnFailure) {
                    deleteCurrentRecord();
                    sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                            258, 3, 10002));
                }
            }finally{
                // Disconnects on every path; disconnect errors are only printed, so closing the
                // report still follows.
                try {
                    if(ftpClient != null){
                        ftpClient.disconnect(true);
                        Logger.info("FtpCase", "<func: ftpTest> client is disconnect");
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (FtpIllegalReplyException e) {
                    e.printStackTrace();
                } catch (FtpException e) {
                    e.printStackTrace();
                }
            }
            // closeReportFd ends the document, which also closes an FtpCase tag that stop did not
            // close.
            closeReportFd();
            // Only an undisturbed run still has state 1 here: every catch, the short-space and
            // missing-file paths, and stop set it to 0, so those runs are not saved at this point.
            if(state == 1 && writeBriefRecord(currentRecord) == 0){
                if(briefRecords!=null){
                    FtpBriefRecord tmpCase = new FtpBriefRecord(currentRecord) ;
                    briefRecords.add(0,tmpCase) ;
                }
                state = 0;
            }
            // Posted with arg2 0 on every path that got past prepareTest, after any error code
            // already sent.
            sendMessage(BhuMobileService.getInstance().getActivity().getHandler().obtainMessage(
                    258, 3, 0));
        }
        return res;
    }
	/**
	 * Returns the shared currentRecord itself, which the next prepareTest or reportFromPath
	 * overwrites.
	 */
	@Override
	public TestInfo getData() {
		return currentRecord ;
	}
	
	/**
	 * Counts stored runs: before getRecords has built briefRecords it counts the entries in
	 * ROOT_DIR/FtpCase accepted by FtpSessionDirectoryFilter, and afterwards it uses the loaded
	 * list's size, which includes runs inserted since. A missing directory counts as 0.
	 */
	@Override
	public int getRetryCount() {
		int result = 0;
		if( briefRecords == null ){
			File defaultDir = new File(StoragePaths.ROOT_DIR+ "FtpCase");
			if (defaultDir.exists() && defaultDir.isDirectory()) {
				File[] testRecords = defaultDir.listFiles(new FtpSessionDirectoryFilter(this));
				result = testRecords.length ;
			}
		}
		else 
			result = briefRecords.size() ;
		return result ;
	}

	public void deleteCurrentRecord(){
        // Deletes the whole run directory, report.xml and result.xml included. Nothing happens
        // while caseId is null.
        if(currentRecord.caseId != null) {
            Logger.debug("FtpCase", "<Func: deleteValue> path is : " + currentRecord.caseId);
            Logger.info("FtpCase", " <func: deleteValue>ftp value is delete: " + FileUtil.deleteFile(currentRecord.caseId));
        }
	}
}
