/*
 * Exports test records to an Excel workbook through the jxl library. exportStatements creates a
 * time-stamped .xls file under the given directory. writeCaseReport then sends the total record
 * count to the handler and hands each case's records, the workbook, the handler and the shared
 * stop flag to the matching case from TestCaseManager. If the stop flag is set, the file is
 * deleted and -1 is returned; on success the workbook is written and 0 is returned. The first
 * getInstance call creates the stop flag, so it must come before exportStatements.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Message;

import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatementsManager {
    private static StatementsManager instance;
    /**
     * Static stop flag, created together with the first instance and returned by getStopState so
     * other code can cancel an export.
     */
    private static ExportStopState stopState;
    /**
     * Points to the file last created by createWorkBook; exportStatements sets it to null when
     * creation or writing fails.
     */
    public File exportFile;
    private Handler handler;
    private final String fileNamePrefix = "bhuStatements";

    private StatementsManager() {
    }

    /**
     * Builds the path from dirPath, a separator only if dirPath lacks a trailing one, the prefix,
     * a time stamp and .xls; e.g. "/sdcard/out" gives "/sdcard/out/bhuStatements<stamp>.xls".
     * Returns null if the directory can't be made, an old file can't be deleted, or the new file
     * can't be created.
     */
    private jxl.write.WritableWorkbook createWorkBook(String dirPath) {
        Logger.info("StatementsManager", "<File: StatementsManager  Func: createWorkBook> createWorkBook enter. ");
        String fileName;
        if (dirPath.endsWith(File.separator)) {
            fileName = (new StringBuilder(String.valueOf(dirPath))).append("bhuStatements").append(DateUtil.getTimeStamp())
                    .append(".xls").toString();
        } else {
            fileName = (new StringBuilder(String.valueOf(dirPath))).append(File.separator).append("bhuStatements")
                    .append(DateUtil.getTimeStamp()).append(".xls").toString();
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            Logger.error("StatementsManager", "<File: StatementsManager  Func: createWorkBook> create dir failure.");
            return null;
        }
        Logger.debug("StatementsManager", (new StringBuilder("<File: StatementsManager  Func: createWorkBook> fileName : ")).append(fileName).toString());
        File fileExport = new File(fileName);
        // An existing file of the same name is removed first so that createNewFile can succeed.
        if (fileExport.exists() && !fileExport.delete()) {
            Logger.error("StatementsManager", "<File: StatementsManager  Func: createWorkBook> delete file failure.");
            return null;
        }
        jxl.write.WritableWorkbook wbExport = null;
        try {
            if (fileExport.createNewFile()) {
                wbExport = jxl.Workbook.createWorkbook(fileExport);
            } else {
                Logger.error("StatementsManager", "<File: StatementsManager  Func: createWorkBook> create file failure.");
                return wbExport;
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            // wbExport is still null here, because the assignment happens only when createWorkbook
            // returns normally.
            return wbExport;
        }
        // exportFile changes only once the workbook exists, so a failed creation leaves the
        // earlier value for exportStatements to clear.
        exportFile = fileExport;
        return wbExport;
    }

    public static StatementsManager getInstance() {
        if (instance == null) {
            instance = new StatementsManager();
            stopState = new ExportStopState();
        }
        return instance;
    }

    public static StatementsManager getInstanceWithHandler(Handler handler) {
        if (instance == null) {
            instance = new StatementsManager();
            stopState = new ExportStopState();
        }
        // The handler is replaced on every call, so the last caller's handler receives the
        // progress messages.
        instance.handler = handler;
        return instance;
    }

    /**
     * Makes two passes over the keys: the first adds up the record counts so the total is sent
     * before any case writes, and the second hands each case its records.
     */
    private void writeCaseReport(Map map, jxl.write.WritableWorkbook wbExport) {
        Logger.info("StatementsManager", "<File: StatementsManager  Func: writeCaseReport> writeCaseReport enter. ");
        Set keys = map.keySet();
        int totalCount = 0;
        Iterator iter = keys.iterator();
        do {
            if (!iter.hasNext()) {
                break;
            }
            // Keys must be Integer case ids and values must be Lists; other types throw
            // ClassCastException.
            Integer caseId = (Integer) iter.next();
            List records = (List) map.get(caseId);
            totalCount += records.size();
        } while (true);
        Logger.debug("StatementsManager", (new StringBuilder("<File: StatementsManager  Func: writeCaseReport> totalCount : ")).append(totalCount).toString());
        // Sends what=302 with the total as obj; e.g. lists of 3 and 5 records send 8.
        Message.obtain(handler, 302, totalCount).sendToTarget();
        iter = keys.iterator();
        do {
            // The flag is checked before each case, so a stop skips the remaining cases but not
            // the one already running.
            if (!iter.hasNext() || stopState.isStopped()) {
                break;
            }
            Integer caseId = (Integer) iter.next();
            List records = (List) map.get(caseId);
            // An id with no registered case gives null here.
            BaseCase baseCase = TestCaseManager.getInstance().getCaseById(caseId.intValue());
            baseCase.initWith(records, wbExport, handler, stopState);
        } while (true);
    }

    public int exportStatements(Map map, String dirPath) {
        int result = -1;
        Logger.info("StatementsManager", "<File: StatementsManager  Func: exportStatements> exportStatements enter. ");
        // Clears the flag first, so a stop left over from an earlier run doesn't cancel this one.
        stopState.setStopped(false);
        jxl.write.WritableWorkbook wbExport = createWorkBook(dirPath);
        if (wbExport == null) {
            // Creation failed; the method returns -1.
            exportFile = null;
        } else {
            writeCaseReport(map, wbExport);
            // A stop during writing discards the partial export instead of writing it.
            if (stopState.isStopped()) {
                Logger.info("StatementsManager", "<File: StatementsManager  Func: exportStatements> (1)stop export. ");
                // The workbook holds the file open; it is closed before the delete.
                try {
                    wbExport.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (exportFile != null && exportFile.exists() && !exportFile.delete()) {
                    Logger.error("StatementsManager", "<File: StatementsManager  Func: exportStatements> (1)mExportFile delete failure. ");
                }
            } else {
                try {
                    wbExport.write();
                    wbExport.close();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    exportFile = null;
                    return result;
                }
                // Checked again after writing, so a stop that arrives during write or close still
                // deletes the file and leaves the result at -1.
                if (stopState.isStopped()) {
                    Logger.info("StatementsManager", "<File: StatementsManager  Func: exportStatements> (2)stop export. ");
                    if (exportFile != null && exportFile.exists() && !exportFile.delete()) {
                        Logger.error("StatementsManager", "<File: StatementsManager  Func: exportStatements> (2)mExportFile delete failure. ");
                    }
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }

    public ExportStopState getStopState() {
        return stopState;
    }
}
