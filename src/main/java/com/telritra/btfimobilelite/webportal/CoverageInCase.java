/*
 * Runs an indoor coverage test, stores each run on disk and exports stored runs to an Excel
 * workbook through jxl. process stores the access-point configuration and runCase starts a worker
 * thread: a live update task, or a layer-save task for a saved record. saveLayerImage builds the
 * run's timestamped directory under StoragePaths.ROOT_DIR/CoverageInCase, writes layer.png there
 * and posts the image to the activity's handler. saveCurrentRecord then writes dotsLayer.png plus
 * brief and dot XML files, or deletes the directory when no dots were collected. getRecords scans
 * and caches the stored runs, and initWith reloads each one into the shared currentRecord and dots
 * before writing its row, so an export replaces whatever a live test held.
 */
package com.telritra.btfimobilelite.webportal;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.coverage.ApInfo;
import com.telritra.btfimobilelite.entity.coverage.CoverageBriefRecord;
import com.telritra.btfimobilelite.entity.coverage.DotView;
import com.telritra.btfimobilelite.entity.coverage.SignalDot;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.cases.CoverageInAct;
import com.telritra.btfimobilelite.util.BitmapLoader;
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
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class CoverageInCase extends BaseCase {
    private boolean displayRecord = false;
    /**
     * The one record that configuration, image saving, loading, XML writing and getData all act
     * on; each load from disk overwrites its fields in place.
     */
    private CoverageBriefRecord currentRecord = new CoverageBriefRecord();
    private Bitmap layerBitmap;
    /**
     * Supplies the drawn dot image that saveCurrentRecord saves as dotsLayer.png, so it must be
     * assigned before that call.
     */
    public DotView dotView;
    /**
     * SignalDot list shared by the live and export paths: addDot appends during a run, readDotXml
     * replaces it, loadDotData clears it when no dot file exists, and writeDotXml and addDotRows
     * read it.
     */
    List dots = new ArrayList();
    /**
     * Cache of stored records; null until getRecords first runs, after which saveCurrentRecord
     * prepends new runs instead of forcing a rescan.
     */
    private List briefRecords;

    /**
     * Writes the signal caption into column 9 of a record row; that record's raw RSSI values
     * follow from column 10 onward, as written by addDotRows.
     */
    private void addSignalCell(jxl.write.WritableSheet sheetWriter, int index, jxl.write.WritableCellFormat format) throws jxl.write.WriteException {
        jxl.write.Label cell = new jxl.write.Label(9/*RSSI*/, index, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_signal), format);
        sheetWriter.addCell(cell);
    }

    /**
     * Lays out header rows 0 to 2, so data rows start at row 3. Column 0 rows 0-1 is a merged
     * blank cell above the "sum" caption in row 2. Columns 1-3 carry the signal title in row 0 and
     * avg, max and min captions in row 1. The totals that initWith computes go into columns 1-3 of
     * row 2.
     */
    private void addTableHeader(jxl.write.WritableSheet ws, jxl.write.WritableCellFormat format) throws jxl.write.WriteException {
        // title row
        jxl.write.Label cv = new jxl.write.Label(0, 0, "", format);
        ws.mergeCells(0, 0, 0, 1);//	merge seq
        jxl.write.Label seq = new jxl.write.Label(1, 0, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_signal), format);
        ws.mergeCells(1, 0, 3, 0);//	merge signal
        jxl.write.Label ssid = new jxl.write.Label(4, 0, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_ssid), format);
        ws.mergeCells(4, 0, 5, 0);//	merge ssid

        jxl.write.Label ssidAddr = new jxl.write.Label(6, 0, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_bssid), format);
        ws.mergeCells(6, 0, 7, 0);//	merge bssid

        // The SSID and BSSID titles occupy row 0 only, so rows 1-2 under them are merged into
        // blank blocks and columns 4-7 span the full three-row header.
        jxl.write.Label ssidEmpty = new jxl.write.Label(4, 1, "", format);
        ws.mergeCells(4, 1, 5, 2);//	merge ssid

        jxl.write.Label ssidAddrEmpty = new jxl.write.Label(6, 1, "", format);
        ws.mergeCells(6, 1, 7, 2);//	merge bssid

        ws.addCell(cv);
        ws.addCell(seq);
        ws.addCell(ssid);
        ws.addCell(ssidAddr);

        ws.addCell(ssidEmpty);
        ws.addCell(ssidAddrEmpty);

        jxl.write.Label avg = new jxl.write.Label(1, 1, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_avg), format);//Avg
        ws.addCell(avg);
        jxl.write.Label max = new jxl.write.Label(2, 1, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_max), format);//Max
        ws.addCell(max);
        jxl.write.Label min = new jxl.write.Label(3, 1, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_min), format);//Min
        ws.addCell(min);
        cv = new jxl.write.Label(0, 2, WiFiOverLookApplication.getInstance().getString(R.string.coveragein_sum), format);//sum
        ws.addCell(cv);
    }

    /**
     * Fills columns 4-5 with the SSID and 6-7 with the BSSID of one record row, merging each pair
     * as in the header.
     */
    private void addApRow(ApConnectionInfo apInfo, int index, jxl.write.WritableSheet ws, jxl.write.WritableCellFormat format) throws jxl.write.WriteException {
        String ap_ssid, ap_bssid;

        // A missing SSID or BSSID is written as the literal text "null" rather than leaving the
        // cell empty.
        ap_ssid = apInfo.ssid == null ? "null" : apInfo.ssid;
        ap_bssid = apInfo.bssid == null ? "null" : apInfo.bssid;

        jxl.write.Label cell = new jxl.write.Label(4, index, ap_ssid, format);
        ws.mergeCells(4, index, 5, index);//	merge
        ws.addCell(cell);
        cell = new jxl.write.Label(6, index, ap_bssid, format);
        ws.mergeCells(6, index, 7, index);//	merge
        ws.addCell(cell);
    }

    /**
     * Needs currentRecord.apInfo set by process and testTimeMillis already set, because both the
     * source image and the directory name come from them. The timestamp is formatted down to
     * milliseconds, so two runs get separate directories unless they share the same millisecond.
     */
    void saveLayerImage(CoverageInAct act)
    {
        long startTime = System.currentTimeMillis();
        ContentResolver cr = act.getContentResolver();
        layerBitmap = BitmapLoader.loadBitmap(cr, currentRecord.apInfo.uri, act.dotView.getWidth(), act.dotView.getHeight());
        currentRecord.caseId = StoragePaths.ROOT_DIR
                + "CoverageInCase"
                + File.separator
                + DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", currentRecord.testTimeMillis);
        // A write failure is only printed; setLayerUri then finds no layer.png and leaves the uri
        // pointing at the original image.
        try {
            saveBitmap(currentRecord.caseId, layerBitmap, "layer.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        String ly_path = currentRecord.caseId + File.separator + "layer.png";
        File ly_pathF = new File(ly_path);
        setLayerUri(ly_pathF);

        // Loads the image a second time, now through the uri that setLayerUri just switched to the
        // saved layer.png, so the screen shows the stored copy when saving succeeded.
        layerBitmap = BitmapLoader.loadBitmap(cr, currentRecord.apInfo.uri, act.dotView.getWidth(), act.dotView.getHeight());
        Message msg = new Message();
        msg.what = 769;
        msg.arg1 = 1793;
        msg.obj = layerBitmap;

        // Posting waits 500 ms when the work finished quickly and happens at once otherwise. The
        // wait is fixed, not the remainder: work taking 120 ms gives roughly 620 ms in total, and
        // work taking 700 ms posts immediately.
        long deltaTime = System.currentTimeMillis() - startTime;
        long delay = 0;
        if (deltaTime > 500) {
            delay = 0;
        } else {
            delay = 500;
        }
        act.getHandler().sendMessageDelayed(msg, delay);
    }

    /**
     * Creates the directory if needed and writes the bitmap as a PNG file. A failed mkdirs is
     * logged and returns without an exception, so callers cannot tell that nothing was written.
     */
    private void saveBitmap(String path, Bitmap bp, String fileName) throws IOException {
        File f = new File(path);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                Logger.error("CoverageInCase",
                        "<File: CoverageInCase  Func: saveBitmapData> create time dirs failure.");
                return;
            }
        }
        String rpName = path + File
                .separator + fileName;
        File reportPath = new File(rpName);
        if (!reportPath.exists()) {
            reportPath.createNewFile();
        }
        if (reportPath.exists()) {
            FileOutputStream fos = new FileOutputStream(reportPath);
            // With a null bitmap the newly created file is closed empty, leaving a zero-length
            // image on disk.
            if (bp != null && fos != null) {
                bp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            fos.close();

        } else {
            Logger.debug("CoverageInCase",
                    "create bitmap file failed");
        }
    }

    /**
     * Parses coverInBriefData.xml in the given directory into briefRecord, reading only TestTime,
     * Essid and Bssid. caseId is set before parsing, so a record whose file is missing or broken
     * still keeps its path. Parse or I/O errors are logged and leave fields partly filled. The
     * Essid and Bssid branches write into briefRecord.apInfo.wifi, so that object must already
     * exist; otherwise the exception ends up in the catch below.
     */
    private void readBriefRecord(String path, CoverageBriefRecord briefRecord) {
        BufferedReader reader = null;
        InputStreamReader inputReader = null;
        File dataFiles = null;
        dataFiles = new File(path + File.separator
                + "coverInBriefData.xml");
        Logger.debug("CoverageInCase",
                "<File: CoverageInCase  Func: readBriefRecord> dataFiles : " + dataFiles);

        briefRecord.caseId = path;
        try {
            inputReader = new InputStreamReader(
                    new FileInputStream(dataFiles), "UTF-8");
            reader = new BufferedReader(inputReader);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("TestTime")) {
                            try {
                                // A non-numeric TestTime keeps the record's previous time value
                                // and parsing continues with the next tag.
                                briefRecord.testTimeMillis = Long.valueOf(parser.nextText()).longValue();
                            } catch (NumberFormatException e) {
                                Logger.error("CoverageInCase",
                                        "<File: CoverageInCase  Func: readCoverInTestRecord> NumberFormatException.");
                            }
                        } else if (parser.getName().equals("Essid")) {
                            briefRecord.apInfo.wifi.ssid = parser.nextText();
                        } else if (parser.getName().equals("Bssid")) {
                            briefRecord.apInfo.wifi.bssid = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Reading stops at the closing Bssid tag, so elements written after it are
                        // never read; the finally block still closes the streams on this return.
                        if (parser.getName().equals("Bssid")) {
                            return;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("CoverageInCase",
                    "<File: CoverageInCase  Func: readCoverInTestRecord> readCoverInTestRecord InputStreamReader exception.");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Fills currentRecord from a stored run. The image path is kept in apInfo.label, which
     * initWith later opens as a file, and the uri only changes when that image exists. Dots are
     * loaded last and replace the current list.
     */
    private void loadRecordFromPath(String path, String fileName) {
        readBriefRecord(path, currentRecord);
        currentRecord.apInfo.label = fileName;
        File f = new File(fileName);
        setLayerUri(f);
        loadDotData(path);
    }

    /**
     * Writes up to the first 250 RSSI values of a record from column 10 onward and returns avg,
     * max and min in that order, matching header columns 1 to 3. For RSSI -60, -70 and -80: sum
     * -210, average -70, max -60, min -80. Passing a null sheet or format computes the statistics
     * without writing cells.
     */
    private double[] addDotRows(List dots, int index, jxl.write.WritableSheet ws, jxl.write.WritableCellFormat format) throws jxl.write.WriteException {
        jxl.write.Label cv;
        int size = dots.size() > 250 ? 250
                : dots.size();

        double[] avg_min_max = new double[3];
        // Max starts at -200 and min at 100, so with no dots these starting values come back
        // unchanged.
        avg_min_max[1] = -200.0;
        avg_min_max[2] = 100.0;
        for (int i = 0; i < size; i++) {
            SignalDot dot = (SignalDot) dots.get(i);

            if (format != null && ws != null) {
                cv = new jxl.write.Label(i + 10/*RSSI*/, index, dot.getRssi() + "", format);
                ws.addCell(cv);
            }

            avg_min_max[0] += dot.getRssi();
            avg_min_max[1] = Math.max(avg_min_max[1], dot.getRssi());
            avg_min_max[2] = Math.min(avg_min_max[2], dot.getRssi());
        }

        // average over the dots that were actually summed
        avg_min_max[0] = NumberFormats.roundTo((double) avg_min_max[0]
                / size, 2, 4);
        if (ws != null && format != null) {
            for (int i = 0; i < avg_min_max.length; i++) {
                cv = new jxl.write.Label(i + 1, index, avg_min_max[i] + "", format);
                ws.addCell(cv);
            }
        }
        return avg_min_max;
    }

    /**
     * Truncates dataFile and serializes currentRecord into it through its own saveToXml. Errors
     * are only printed, so a failed write can leave a partial file.
     */
    private void writeBriefXml(File dataFile) {
        XmlSerializer seri = Xml.newSerializer();
        FileOutputStream outStream = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufWriter = null;
        try {
            outStream = new FileOutputStream(dataFile);
            writer = new OutputStreamWriter(outStream, "UTF-8");
            bufWriter = new BufferedWriter(writer);
            seri.setOutput(bufWriter);
            seri.startDocument("UTF-8", true);
            currentRecord.saveToXml(seri);
            seri.endDocument();
            seri.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufWriter != null) {
                    bufWriter.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points currentRecord's image uri at dataFile as a file uri. A null or missing file returns
     * early, so the previous uri stays in place.
     */
    private void setLayerUri(File dataFile) {
        if (dataFile == null || !dataFile.exists()) {
            Logger.error("CoverageInCase",
                    "<File: CoverageInCase  Func: readCoverInUri> dataFile is null. ");
            return;
        }
        Uri uri = Uri.fromFile(dataFile);
        if (uri == null) {
            Logger.error("CoverageInCase",
                    "<File: CoverageInCase  Func: readCoverInUri> uri is null. ");
        } else {
            Logger.debug("CoverageInCase",
                    "<File: CoverageInCase  Func: readCoverInUri> obtain uri success.  uri : "
                            + uri);
        }
        currentRecord.apInfo.uri = uri;
    }

    /**
     * Rebuilds dots from a dot XML file. Each Dot start tag creates a SignalDot, Signal, X and Y
     * children set its integer RSSI and float coordinates, and the closing Dot tag appends it. A
     * malformed number throws and ends parsing, keeping only the dots completed before it.
     */
    private void readDotXml(File dotDataFile) {
        BufferedReader reader = null;
        InputStreamReader inputReader = null;

        SignalDot pIInfo = null;
        try {
            inputReader = new InputStreamReader(new FileInputStream(
                    dotDataFile), "UTF-8");
            reader = new BufferedReader(inputReader);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            int eventType = parser.getEventType();
            // Clearing happens only once the file has opened, so a file that cannot be opened
            // leaves the previous dots in place.
            dots.clear();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parser.getName().equals("Dot")) {
                            pIInfo = new SignalDot();
                        }
                        // Tags that appear before the first Dot element have no object to fill, so
                        // they are skipped with a warning.
                        if (pIInfo == null) {
                            Logger.warn("CoverageInCase",
                                    "<File: CoverageInCase  Func: readCoverInTestData> pointInfo is null, just return, this file may be illegal. ");
                            break;
                        }
                        if (parser.getName().equals("Signal")) {
                            pIInfo.setRssi(Integer
                                    .parseInt((parser.nextText())));
                        } else if (parser.getName().equals("X")) {
                            pIInfo.setX(Float
                                    .parseFloat(parser.nextText()));
                        } else if (parser.getName().equals("Y")) {
                            pIInfo.setY(Float
                                    .parseFloat(parser.nextText()));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals("Dot")) {
                            dots.add(pIInfo);
                        }
                        break;
                    default:
                        break;
                }

                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("CoverageInCase",
                    "<File: CoverageInCase  Func: readCoverInTestData> readCoverInTestRecord InputStreamReader exception. ");
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputReader != null) {
                    inputReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the run directory and both XML files, then writes the brief data and the dots. A
     * failure to create the directory or either file is logged and returns without writing
     * anything.
     */
    private void saveRecordFiles(String path) throws IOException {
        String briefPath;
        String dotPath;
        File briefFile, dotFile;
        File f = new File(path);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                Logger.error("CoverageInCase",
                        "<File: CoverageInCase  Func: writeCoverInXml> create time dirs failure.");
                return;
            }
        }
        briefPath = path + File.separator
                + "coverInBriefData.xml";
        Logger.debug("CoverageInCase",
                "<File: CoverageInCase  Func: writeCoverInXml> briefPath : "
                        + briefPath);
        briefFile = new File(briefPath);
        if (!briefFile.exists()) {
            boolean result = briefFile.createNewFile();
            if (!result) {
                Logger.error("CoverageInCase",
                        "<File: CoverageInCase  Func: writeCoverInXml> create briefFile failure.");
                return;
            }
        }

        dotPath = path + File.separator
                + "coverInDotData.xml";
        Logger.debug("CoverageInCase",
                "<File: CoverageInCase  Func: writeCoverInXml> dotPath : "
                        + dotPath);
        dotFile = new File(dotPath);
        if (!dotFile.exists()) {
            boolean result = dotFile.createNewFile();
            if (!result) {
                Logger.error("CoverageInCase",
                        "<File: CoverageInCase  Func: writeCoverInXml> create dotFile failure.");
                return;
            }
        }

        writeBriefXml(briefFile);

        writeDotXml(dotFile);
    }

    /**
     * Loads the dots of the run stored at path.
     */
    private void loadDotData(String path) {
        String fileName = path + File.separator + "coverInDotData.xml";

        File dotFile = new File(fileName);

        // With no dot file, the record has no dots.
        if (dotFile == null || !dotFile.exists()) {
            Logger.error("CoverageInCase",
                    "<File: CoverageInCase  Func: getReportByPath> dotFile not exists.");
            // Clearing prevents the previous record's dots from being exported under this record.
            dots.clear();
            return;
        }

        readDotXml(dotFile);
    }

    /**
     * Posts msg to the handler of the activity that BhuMobileService currently holds; returns 0
     * when it was queued and -1 otherwise.
     */
    public int sendMessage(Message msg) {
        BaseActivity act = BhuMobileService.getInstance().getActivity();
        boolean b = act.getHandler().sendMessage(msg);
        if (b) {
            return 0;
        }
        return -1;
    }

    @Override
    public int initWith(List list, jxl.write.WritableWorkbook wb, Handler rowUpdater, ExportStopState stopState) {
        jxl.write.WritableFont format;
        jxl.write.WritableCellFormat headerStyle;

        jxl.write.WritableSheet ws = wb.createSheet("CoverageIn", 4);
        jxl.write.WritableSheet ws2 = wb.createSheet("CoverageInImage", 5);

        WiFiOverLookApplication app = WiFiOverLookApplication.getInstance();

        format = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL,
                10,
                jxl.write.WritableFont.NO_BOLD,
                false,
                jxl.format.UnderlineStyle.NO_UNDERLINE,
                jxl.format.Colour.BLACK);
        headerStyle = new jxl.write.WritableCellFormat(format);

        jxl.write.WritableFont linkFormat = new jxl.write.WritableFont(jxl.write.WritableFont.ARIAL, 10,
                jxl.write.WritableFont.NO_BOLD, false, jxl.format.UnderlineStyle.NO_UNDERLINE,
                jxl.format.Colour.BLUE);
        jxl.write.WritableCellFormat headerStyle_link = new jxl.write.WritableCellFormat(linkFormat);

        CoverageBriefRecord details;

        int rows = 3;
        int rows_img = 0;
        // Totals use the same order and starting values as addDotRows: index 0 sums per-record
        // averages, index 1 tracks the highest max and index 2 the lowest min.
        double[] ds_total = new double[3];
        double[] ds_single;
        ds_total[1] = -200.0;
        ds_total[2] = 100.0;
        int size = list.size();
        int caseID = 1;
        try {
            headerStyle.setAlignment(jxl.format.Alignment.CENTRE);
            headerStyle.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            headerStyle.setBorder(jxl.format.Border.ALL,
                    jxl.format.BorderLineStyle.THIN);
            headerStyle.setWrap(true);
            headerStyle_link.setAlignment(jxl.format.Alignment.CENTRE);
            headerStyle_link.setVerticalAlignment(jxl.format.VerticalAlignment.CENTRE);
            headerStyle_link.setBorder(jxl.format.Border.ALL,
                    jxl.format.BorderLineStyle.THIN);
            headerStyle_link.setWrap(true);

            addTableHeader(ws, headerStyle);

            for (int i = 0; i < size; i++) {
                if (stopState.isStopped()) {
                    Logger.info("CoverageInCase",
                            "<File: CoverageInCase  Func: generateReport> stop export. ");
                    return -1;
                }
                details = (CoverageBriefRecord) list.get(i);
                // add a row for ap details.
                ApConnectionInfo ap = details.apInfo.wifi;
                if (ap != null) {
                    addApRow(ap, rows, ws, headerStyle);
                }
                addSignalCell(ws, rows, headerStyle);
                jxl.write.Label cv = new jxl.write.Label(0, rows, caseID++ + "", headerStyle);
                ws.addCell(cv);

                // add detailed report.
                String path = details.caseId;
                if (path == null) {
                    Logger.error("CoverageInCase",
                            "<File: CoverageInCase  Func: generateReport> path == null.");
                    return -1;
                }
                // This reloads currentRecord and dots from the record's directory, replacing
                // whatever the live case held. Afterwards currentRecord.apInfo.label names
                // that record's dotsLayer.png, and the dots read here feed the row written below.
                saveDotsLayer(path);

                List pIInfos = this.dots;
                // apInfo.label was set to that record's dotsLayer.png path by the reload above.
                File targetFile = new File(currentRecord.apInfo.label);
                if (targetFile.exists()) {
                    // The image is anchored at column 0, starting one row below rows_img, and
                    // spans 8 columns and 20 rows. rows_img grows by 21 per record, so the first
                    // image covers rows 1-20 and the second starts at row 22.
                    jxl.write.WritableImage ic = new jxl.write.WritableImage(0.0, rows_img + 1, 8.0, 20,
                            targetFile);
                    ws2.addImage(ic);
                }
                // The link in column 8 targets the same block, columns 0-7 and rows rows_img+1 to
                // rows_img+20. It is added even when no image file was found.
                jxl.write.WritableHyperlink mc = new jxl.write.WritableHyperlink(8, rows, 8, rows,
                        "", ws2, 0, rows_img + 1, 7, rows_img + 20);
                jxl.write.Label link = new jxl.write.Label(8, rows,
                        app.getString(R.string.coveragein_look_pic),
                        headerStyle_link);
                ws.addHyperlink(mc);
                ws.addCell(link);

                ds_single = addDotRows(pIInfos, rows, ws, headerStyle);
                ds_total[0] += ds_single[0];
                ds_total[1] = Math.max(ds_total[1],
                        ds_single[1]);
                ds_total[2] = Math.min(ds_total[2],
                        ds_single[2]);

                Message msg = Message
                        .obtain(rowUpdater, 301);
                msg.sendToTarget();
                rows++;
                rows_img += 20 + 1;
            }
            // The overall average is the mean of per-record averages, not weighted by dot count:
            // records averaging -60 over 10 dots and -80 over 200 dots give -70.
            ds_total[0] = NumberFormats.roundTo((double) ds_total[0] / size, 2, 4);
            int total_index = 2;
            jxl.write.Label cv;

            for (int i = 0; i < ds_total.length; i++) {
                cv = new jxl.write.Label(i + 1, total_index, ds_total[i] + "", headerStyle);
                ws.addCell(cv);
            }
        } catch (jxl.write.WriteException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public int getCaseId() {
        // 769 is also the message "what" value that saveLayerImage and sendReportDone use.
        return 769;
    }

    @Override
    public int process(Object cfg) {
        Logger.debug("CoverageInCase", "<func: setConfig> enter.");
        if (cfg == null) {
            Logger.error("CoverageInCase", "<func: setConfig> cfg is null, just return.");
            return -1;
        }
        if (!(cfg instanceof ApInfo)) {
            Logger.error("CoverageInCase", "<func: setConfig> cfg is not CoverageCfg, just return.");
            return -1;
        }
        currentRecord.apInfo = (ApInfo) cfg;
        return 0;
    }

    @Override
    public int validate(String routexml) {
        return 0;
    }

    /**
     * Reloads the run stored at path, using its layer.png as the record's image.
     */
    public int saveLayer(String path) {
        String fileName = path + File.separator + "layer.png";
        loadRecordFromPath(path, fileName);
        return 0;
    }

    @Override
    public int processText(String content) {
        return 0;
    }

    @Override
    public String getTitle() {
        return WiFiOverLookApplication.getInstance()
                .getString(R.string.coveragein_test_name);
    }

    @Override
    public int getState() {
        return 0;
    }

    /**
     * Same reload as saveLayer but pointing the image at dotsLayer.png; initWith relies on this to
     * find each record's exported picture.
     */
    public int saveDotsLayer(String path) {
        String fileName = path + File.separator + "dotsLayer.png";
        loadRecordFromPath(path, fileName);
        return 0;
    }

    /**
     * Starts CoverageUpdateTask for a live test, or CoverageLayerSaveTask for the stored run named
     * by record, each on a new thread. Asking to display with a null record returns -1 and starts
     * nothing.
     */
    public int runCase(boolean displayRecord, String record) {
        Logger.info("CoverageInCase", "<func: run> enter, isDisplayRecord:"
                + displayRecord + "  path:" + record);

        BaseActivity activity = BhuMobileService.getInstance().getActivity();
        if (!displayRecord) {
            this.displayRecord = false;
            new Thread(new CoverageUpdateTask(this, activity)).start();
        } else if (record != null) {
            this.displayRecord = true;
            new Thread(new CoverageLayerSaveTask(this, activity, record)).start();
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * Appends without a limit; the export writes only the first 250 dots of a record.
     */
    public void addDot(SignalDot dot) {
        dots.add(dot);
    }

    /**
     * Writes every dot under a CoverageInCase root element, each serialized by its own writeXml;
     * readDotXml reads back Dot elements with Signal, X and Y children. Only IOException is caught
     * here.
     */
    void writeDotXml(File dotDataFile) {
        FileOutputStream outStream = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufWriter = null;

        List dotsInfo = dots;

        XmlSerializer xmlSerializer = Xml.newSerializer();

        try {
            outStream = new FileOutputStream(dotDataFile);
            writer = new OutputStreamWriter(outStream, "UTF-8");
            bufWriter = new BufferedWriter(writer);
            xmlSerializer.setOutput(bufWriter);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag(null, "CoverageInCase");

            Iterator itor = dotsInfo.iterator();
            SignalDot pIInfo = null;
            while (itor.hasNext()) {
                pIInfo = (SignalDot) itor.next();
                Logger.debug("CoverageInCase", "x : " + pIInfo.getX() + "  y : " + pIInfo.getY());
                pIInfo.writeXml(xmlSerializer);
            }

            xmlSerializer.endTag(null, "CoverageInCase");
            xmlSerializer.endDocument();
            xmlSerializer.flush();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("CoverageInCase", "<File: CoverageInCase  Func: writeDotDataToXml> writeDotDataToXml exception.");
        } finally {
            try {
                if (bufWriter != null) {
                    bufWriter.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public TestInfo getData() {
        // Returns the live record itself, whose fields are overwritten by every later load or
        // process call.
        return currentRecord;
    }

    @Override
    public List getRecords() {
        if (briefRecords != null) {
            return briefRecords;
        }
        briefRecords = new ArrayList();
        String path = StoragePaths.ROOT_DIR + "CoverageInCase";

        File casePath = new File(path);
        if (!casePath.exists() || !casePath.isDirectory()) {
            return briefRecords;
        }
        briefRecords = new ArrayList();
        File[] fileTree = casePath.listFiles();
        if (fileTree == null) {
            Logger.error("CoverageInCase", "<File: CoverageInCase  Func: getBaseBriefRecord> recordFiles is null.");
            return briefRecords;
        }
        int size = fileTree.length;
        for (int i = 0; i < size; i++) {
            if (!fileTree[i].isDirectory()) {
                continue;
            }
            String timeDir = fileTree[i].getName();
            File[] dataFiles = fileTree[i].listFiles();
            // A subdirectory that cannot be listed ends the scan, returning the records read so
            // far unsorted, and they remain cached.
            if (dataFiles == null) {
                Logger.error("CoverageInCase", "<File: CoverageInCase  Func: getBaseBriefRecord> dataFiles is null.");
                return briefRecords;
            }
            int filesSize = dataFiles.length;
            for (int j = 0; j < filesSize; j++) {
                String fileName = dataFiles[j].getName();
                if (fileName == null) {
                    continue;
                }
                if (!fileName.equals("coverInBriefData.xml")) {
                    continue;
                }
                String newPath = path + File.separator + timeDir;
                Logger.debug("CoverageInCase",
                        "<File: CoverageInCase  Func: getBaseBriefRecord> path : " + newPath);
                CoverageBriefRecord briefRecord = new CoverageBriefRecord();
                readBriefRecord(newPath, briefRecord);
                if (briefRecord != null) {
                    briefRecords.add(briefRecord);
                }
            }
        }

        // The order comes from CoverageRecordComparator and is applied only after a complete scan.
        Collections.sort(briefRecords, new CoverageRecordComparator(this));
        return briefRecords;

    }

    @Override
    public int getRetryCount() {
        int recordCount = 0;
        if (briefRecords == null) {
            String fileDir = StoragePaths.ROOT_DIR + "CoverageInCase";
            File file = new File(fileDir);
            if (file.exists() && file.isDirectory()) {
                File[] fileList = file.listFiles(new CoverageDirectoryFilter(this));
                recordCount = fileList.length;
            }
        } else {
            recordCount = briefRecords.size();
        }
        return recordCount;
    }

    public List getDots() {
        return dots;
    }

    /**
     * Sends what 769 and arg1 1794 through sendMessage, alongside the 1793 message that
     * saveLayerImage posts.
     */
    public void sendReportDone() {
        Message msg = new Message();
        msg.what = 769;
        msg.arg1 = 1794;
        sendMessage(msg);
    }

    /**
     * Requires caseId from saveLayerImage and a set dotView. With no dots the whole run directory,
     * including layer.png, is deleted. Otherwise dotsLayer.png and both XML files are written.
     */
    public void saveCurrentRecord() {
        if (dots.size() == 0) {
            FileUtil.deleteFile(currentRecord.caseId);
        } else {
            try {
                saveBitmap(currentRecord.caseId, dotView.getValueForSave(), "dotsLayer.png");
                saveRecordFiles(currentRecord.caseId);
                if (briefRecords != null) {
                    // A clone goes to the front of the cache so that later loads into
                    // currentRecord do not change the cached entry.
                    CoverageBriefRecord obj = (CoverageBriefRecord) currentRecord.clone();
                    briefRecords.add(0, obj);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("CoverageInCase", e.getMessage());
            }
        }
    }


}
