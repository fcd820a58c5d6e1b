/*
 * Runs the record screens end to end on files under a JUnit temp folder. It covers a coverage run
 * from its parameter screen to a saved record and a read-only reopen, each case's record list
 * opened from its Home tile, the data manager's listing, deletion and .xls export, and the report
 * details screen. Each test starts from CoverageRecordsFixtures.prime, writes records with
 * storeOneOfEach or store, and then builds the case registry with cases() so that it reads them.
 * Native graphics mode makes bitmaps really encode and decode, so the saved map image can be
 * checked pixel by pixel.
 */
package com.telritra.btfimobilelite.ui.cases;

import static com.telritra.btfimobilelite.TestSupport.tileChoice;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.await;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.png;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.service;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.store;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.storeCoverage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.entity.coverage.CoverageBriefRecord;
import com.telritra.btfimobilelite.entity.coverage.DotView;
import com.telritra.btfimobilelite.entity.coverage.SignalDot;
import com.telritra.btfimobilelite.entity.ftp.FtpBriefRecord;
import com.telritra.btfimobilelite.entity.ftp.FtpReport;
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpReport;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingReport;
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebReport;
import com.telritra.btfimobilelite.ui.HomeAct;
import com.telritra.btfimobilelite.ui.ListRecordAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.webportal.StatementsManager;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Indoor coverage, record lists, data manager, .xls export and report details, each from its own screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverageRecordsJobsTest {
	/**
	 * A fresh folder for each test, deleted afterwards, so stored records never leak between
	 * tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void prime() throws Exception {
		CoverageRecordsFixtures.prime(tmp.getRoot());
	}

	@Test
	public void coverageRunSavesDotsAndReopensReadOnly() throws Exception {
		// Case 769 is the coverage case, the one the records test maps to CoverageInAct.
		service.setCurrentCase(CoverageRecordsFixtures.cases().getCaseById(769));
		CoverageInParamAct param = Robolectric.buildActivity(CoverageInParamAct.class).setup().get();
		param.findViewById(R.id.cover_param_select_layer).performClick();
		Intent pick = shadowOf(param).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File plan = png(tmp.newFile("plan.png"), 160, 100); // fit scale 2 on the 320 px wide map
		// Hands the plan file back as the picker's result, then waits until the preview shows the
		// loaded image.
		shadowOf(param).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(plan)));
		await(() -> param.previewView.getDrawable() != null);
		ScanResultInfo ap = new ScanResultInfo();
		ap.ssid = "Lab";
		ap.bssid = "aa:bb:cc:dd:ee:ff";
		// Passes the chosen access point to the parameter screen's handler, so confirm has an SSID
		// and BSSID to carry forward.
		param.getHandler().sendMessage(Message.obtain(null, 1537, ap));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		param.findViewById(R.id.cover_param_confirm).performClick();
		Intent next = shadowOf(param).getNextStartedActivity();
		assertEquals(CoverageInAct.class.getName(), next.getComponent().getClassName());

		CoverageInAct act = Robolectric.buildActivity(CoverageInAct.class, next).setup().windowFocusChanged(true).get();
		// The screen fills in the access point's details asynchronously, so the test waits for the
		// SSID before reading the labels.
		await(() -> "Lab".equals(text(act, R.id.cover_right_ssid)));
		assertEquals("aa:bb:cc:dd:ee:ff", text(act, R.id.cover_right_bssid));
		DotView map = act.findViewById(R.id.dot_view);
		ListView rows = act.findViewById(R.id.point_info_list);
		// Two taps after a -55 scan and two after a -70 scan add four dots. delete_one then
		// removes the last one, which leaves -55, -55, -70 in the rows, with row 2 showing -70.
		scan(act, -55);
		tap(map, 0, 0);
		tap(map, 20, 0);
		scan(act, -70);
		tap(map, 0, 20);
		tap(map, 40, 0);
		act.findViewById(R.id.delete_one).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("-70", text(rows.getAdapter().getView(2, null, rows), R.id.signal));

		// Going back saves the run and finishes the screen; the wait covers the save done off the
		// main thread.
		act.onBackPressed();
		await(act::isFinishing);
		CoverageBriefRecord saved = (CoverageBriefRecord) TestCaseManager.getInstance().getCaseById(769).getRecords().get(0);
		File dir = new File(saved.caseId);
		// 23 is the length of the yyyy-MM-dd-HH-mm-ss-SSS directory name.
		assertEquals(23, dir.getName().length());
		assertEquals(Arrays.asList("coverInBriefData.xml", "coverInDotData.xml", "dotsLayer.png", "layer.png"),
				sorted(dir.list()));
		String brief = read(new File(dir, "coverInBriefData.xml"));
		assertTrue(brief, brief.contains("<Essid>Lab</Essid>") && brief.contains("<Bssid>aa:bb:cc:dd:ee:ff</Bssid>")
				&& brief.contains("<TestTime>" + saved.testTimeMillis + "</TestTime>"));
		String dots = read(new File(dir, "coverInDotData.xml"));
		// split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
		// number of matches even when the tag ends the text.
		assertEquals(2, dots.split("<Signal>-55</Signal>", -1).length - 1);
		assertEquals(1, dots.split("<Signal>-70</Signal>", -1).length - 1);
		// the saved image is the plan at the fit scale, with the first dot's marker above its point scaled on both axes
		byte[] bytes = Files.readAllBytes(new File(dir, "dotsLayer.png").toPath());
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// 320 = the 160 px plan × fit scale 2.
		assertEquals(320, image.getWidth());
		SignalDot first = (SignalDot) map.dots.get(0);
		// The marker's pixel (10,15) must appear at (2x, 2y−15), which places the marker's
		// top-left at (2x−10, 2y−30) on the image.
		assertEquals(BitmapFactory.decodeResource(act.getResources(), R.drawable.a245_auto_first_dot_80).getPixel(10, 15),
				image.getPixel(Math.round(first.getX() * 2), Math.round(first.getY() * 2) - 15));

		// the stored record opens read-only with its dots
		CoverageInAct view = Robolectric.buildActivity(CoverageInAct.class,
				new Intent().putExtra("key_load_record", saved.caseId)).setup().windowFocusChanged(true).get();
		ListView list = view.findViewById(R.id.point_info_list);
		await(() -> list.getAdapter().getCount() == 3 && "Lab".equals(text(view, R.id.cover_right_ssid)));
		// In the read-only view the delete button is hidden and a tap on the map adds no row, so
		// the count stays at 3.
		assertEquals(View.GONE, view.findViewById(R.id.delete_one).getVisibility());
		tap(view.findViewById(R.id.dot_view), 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void recordListOfEachTypeListsOpensAndDeletes() throws Exception {
		// ids, screens and the directories from storeOneOfEach line up by index: ping, ftp, http,
		// portal, coverage.
		int[] ids = { 257, 258, 259, 261, 769 };
		Class<?>[] screens = { PingAct.class, FtpAct.class, HttpAct.class, WebPortalAct.class, CoverageInAct.class };
		String[] dirs = storeOneOfEach(1700000000000L);
		CoverageRecordsFixtures.cases();
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().windowFocusChanged(true).get();
		for (int i = 0; i < ids.length; i++) {
			// the records choice of the case's Home tile
			int index = service.getCaseList().indexOf(TestCaseManager.getInstance().getCaseById(ids[i]));
			ScreenState.currentPage = index / 8;
			ViewGroup page = (ViewGroup) ((ViewGroup) home.findViewById(R.id.scroll_layout)).getChildAt(index / 8);
			AdapterView grid = (AdapterView) page.getChildAt(0);
			grid.performItemClick(null, index % 8, index % 8);
			// The records choice starts ListRecordAct for that case.
			tileChoice(R.id.home_case_record);
			Intent start = shadowOf(home).getNextStartedActivity();
			ListRecordAct list = Robolectric.buildActivity(ListRecordAct.class, start).setup().get();
			String title = text(list, R.id.tvTitile);
			// The title ends with the case's record count in brackets.
			assertTrue(title, title.endsWith("(1)"));
			ListView lv = list.findViewById(R.id.lvRecord);
			lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
			Intent open = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			assertEquals(dirs[i], open.getStringExtra("key_load_record"));

			// Selecting all and deleting removes the record directory once the looper runs, and
			// the title count drops to (0).
			list.findViewById(R.id.CBSelectAll).performClick();
			list.findViewById(R.id.btnDelete).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertFalse(new File(dirs[i]).exists());
			assertTrue(text(list, R.id.tvTitile).endsWith("(0)"));
		}
	}

	@Test
	public void dataManagerListsCasesAndDeletesTickedRecord() throws Exception {
		storeOneOfEach(1700000000000L);
		// A second, older ping record gives the ping case two records.
		String older = store("PingCase", 1600000000000L, ping(), "PingCase", pingReport(9));
		CoverageRecordsFixtures.cases();
		DataManagerAct dm = Robolectric.buildActivity(DataManagerAct.class).setup().windowFocusChanged(true).get();
		ListView detail = dm.findViewById(R.id.case_params_lv);
		// The detail list first shows the ping case's two records; loading them takes looper time.
		await(() -> detail.getAdapter().getCount() == 2);
		ListView cases = dm.findViewById(R.id.statements_mode_case_lv);
		assertEquals(5, cases.getAdapter().getCount());
		// The ping case's row reads 0/2: two stored records and none ticked yet.
		assertEquals("0/2", text(cases.getAdapter().getView(0, null, cases), R.id.test_record));

		// a row tap opens the record; then tick the older one (second row, newest first) and delete it
		View row = detail.getAdapter().getView(1, null, detail);
		row.findViewById(R.id.frame).performClick();
		Intent open = shadowOf(dm).getNextStartedActivity();
		assertEquals(PingAct.class.getName(), open.getComponent().getClassName());
		assertEquals(older, open.getStringExtra("key_load_record"));
		row.findViewById(R.id.selectCheckbox).performClick();
		dm.findViewById(R.id.data_manager_delete).performClick();
		// Deleting only happens after the confirm button of the delete dialog. The wait covers
		// both the removed directory and the case's record count falling to 1.
		dm.deleteDialog.findViewById(R.id.warn_confirm).performClick();
		await(() -> !new File(older).exists() && "1".equals(text(dm, R.id.statements_case_params_title_record_count)));
		assertEquals(1, TestCaseManager.getInstance().getCaseById(257).getRecords().size());

		// another case's records
		cases.performItemClick(null, 4, 4);
		await(() -> detail.getAdapter().getItem(0) instanceof java.util.Map
				&& ((java.util.Map) detail.getAdapter().getItem(0)).get("key_base_brief_record") instanceof CoverageBriefRecord);
	}

	/** A busy case that no section maps: counts and its empty detail still show; a stored record's settings open before it loads. */
	@Test
	public void dataManagerListsUnmappedCaseAndRecordScreensShowSettingsEarly() throws Exception {
		String[] dirs = storeOneOfEach(1700000000000L);
		// Adds a sixth case, always busy, at row 5, after the five cases that have records.
		CoverageRecordsFixtures.cases().getTestCases().add(new com.telritra.btfimobilelite.webportal.BandwidthTestCase() {
			public boolean isBusy() {
				return true;
			}
		});
		DataManagerAct dm = Robolectric.buildActivity(DataManagerAct.class).setup().windowFocusChanged(true).get();
		ListView detail = dm.findViewById(R.id.case_params_lv);
		await(() -> detail.getAdapter().getCount() == 1);
		ListView cases = dm.findViewById(R.id.statements_mode_case_lv);
		dm.findViewById(R.id.data_manager_select_all).performClick();
		// Select-all leaves the added case at 0/0, since it has no records.
		assertEquals("0/0", text(cases.getAdapter().getView(5, null, cases), R.id.test_record));
		cases.performItemClick(null, 5, 5);
		await(() -> "0".equals(text(dm, R.id.statements_case_params_title_record_count)));

		Class<? extends Activity>[] screens = new Class[] { PingAct.class, HttpAct.class };
		for (int i = 0; i < screens.length; i++) {
			// dirs[2·i] picks the ping record, then the http one. Only create() runs, so the
			// settings button is clicked before the screen has gone through start and resume.
			Activity rec = Robolectric.buildActivity(screens[i], new Intent().putExtra("key_load_record", dirs[2 * i])).create().get();
			rec.findViewById(R.id.ivShowConfig).performClick();
			assertEquals(View.INVISIBLE, rec.findViewById(R.id.ivShowConfig).getVisibility());
		}
	}

	@Test
	public void exportWritesEveryTestTypeToXls() throws Exception {
		String[] dirs = storeOneOfEach(1700000000000L);
		CoverageRecordsFixtures.cases();
		DataManagerAct dm = Robolectric.buildActivity(DataManagerAct.class).setup().windowFocusChanged(true).get();
		ListView detail = dm.findViewById(R.id.case_params_lv);
		await(() -> detail.getAdapter().getCount() == 1);
		// All five records are selected and exported. The wait lasts until the export starts the
		// next screen, and by then the export dialog shows 5/5.
		dm.findViewById(R.id.data_manager_select_all).performClick();
		dm.findViewById(R.id.data_manager_export_statements).performClick();
		await(() -> shadowOf(dm).peekNextStartedActivity() != null);
		assertEquals("5/5", ((TextView) dm.exportDialog.findViewById(R.id.export_record)).getText().toString());
		assertEquals(StatementsInfoAct.class.getName(), shadowOf(dm).getNextStartedActivity().getComponent().getClassName());

		File xls = StatementsManager.getInstance().exportFile;
		assertEquals(new File(StoragePaths.statementsDir).getCanonicalPath(), xls.getParentFile().getCanonicalPath());
		assertTrue(xls.getName(), xls.getName().matches("bhuStatements.+\\.xls"));
		Workbook book = Workbook.getWorkbook(xls);
		// Coverage fills two sheets, one with the data and one with the map image, which gives six
		// sheets for five test types.
		assertEquals(sorted(new String[] { "ping", WiFiOverLook(R.string.ftp_test_download), "portal", "CoverageIn",
				"CoverageInImage", "http" }), sorted(book.getSheetNames()));
		Sheet ping = book.getSheet("ping");
		// 3 matches the 2 successes plus 1 failure set in ping(), and 2 is the success count.
		assertEquals("3", ping.getCell(1, 2).getContents());
		assertEquals("2", ping.getCell(2, 2).getContents());
		// Removing ".00" lets the value compare whether the sheet writes it as a whole number or
		// with two decimals.
		assertEquals("12", ping.getCell(5, 2).getContents().replace(".00", ""));
		Sheet http = book.getSheet("http");
		assertEquals("1", http.getCell(2, 2).getContents());
		// 35 is the http record's avrDelay.
		assertEquals("35", http.getCell(12, 2).getContents());
		Sheet ftp = book.getSheet(WiFiOverLook(R.string.ftp_test_download));
		assertEquals("4096.0", ftp.getCell(4, 3).getContents());
		Sheet portal = book.getSheet("portal");
		// 4 is the portal's successTimes; 1 matches its 5 test runs less those 4 successes.
		assertEquals("4", portal.getCell(1, 2).getContents());
		assertEquals("1", portal.getCell(2, 2).getContents());
		Sheet cov = book.getSheet("CoverageIn");
		assertEquals("1", cov.getCell(0, 3).getContents());
		assertEquals("Hall", cov.getCell(4, 3).getContents());
		// The dot signals -40, -60, -71 fill columns 10 to 12 of the coverage row.
		assertEquals(Arrays.asList("-40", "-60", "-71"), Arrays.asList(cov.getCell(10, 3).getContents(),
				cov.getCell(11, 3).getContents(), cov.getCell(12, 3).getContents()));
		// Columns 1 to 3 hold the mean (-171/3 = -57), the strongest (-40) and the weakest (-71)
		// of the same dots.
		assertEquals("-57.0 -40.0 -71.0", cov.getCell(1, 3).getContents() + " " + cov.getCell(2, 3).getContents()
				+ " " + cov.getCell(3, 3).getContents());
		assertEquals(1, cov.getHyperlinks().length);
		assertEquals(1, book.getSheet("CoverageInImage").getNumberOfImages());
		book.close();
		// Exporting leaves every record directory in place.
		for (String d : dirs) {
			assertTrue(new File(d).exists());
		}
	}

	@Test
	public void reportDetailsMoveRenamePreviewDelete() throws Exception {
		File xls = new File(StoragePaths.statementsDir, "bhuStatements2024-01-02-03-04-05.xls");
		xls.getParentFile().mkdirs();
		// A 3000-byte file shows as "2KB", since 3000/1024 ≈ 2.93 is cut down to 2.
		Files.write(xls.toPath(), new byte[3000]);
		StatementsManager.getInstance().exportFile = xls;
		StatementsInfoAct info = Robolectric.buildActivity(StatementsInfoAct.class).setup().get();
		assertEquals(xls.getName(), text(info, R.id.report_info_name_et));
		assertEquals("2KB", text(info, R.id.report_info_size));

		info.findViewById(R.id.report_info_path_modify).performClick();
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		// The path picker is started for a result with operate set to 5.
		assertEquals(5, pick.getIntExtra("operate", 0));
		File other = tmp.newFolder("reports");
		// Result code 1 with a "path" extra moves the file into that folder and shows the new
		// path.
		shadowOf(info).receiveResult(pick, 1, new Intent().putExtra("path", other.getPath()));
		File moved = new File(other, xls.getName());
		assertTrue(moved.exists() && !xls.exists());
		assertEquals(other.getPath(), text(info, R.id.report_info_path_et));

		info.findViewById(R.id.report_info_name_modify).performClick();
		EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.report_info_modify_name_edit);
		// The rename dialog shows the name without .xls, and .xls is added back to the new name.
		assertEquals("bhuStatements2024-01-02-03-04-05", name.getText().toString());
		name.setText("week1");
		ShadowDialog.getLatestDialog().findViewById(R.id.modify_confirm).performClick();
		File renamed = new File(other, "week1.xls");
		assertTrue(renamed.exists() && !moved.exists());
		assertEquals("week1.xls", text(info, R.id.report_info_name_et));

		// no viewer installed: the download dialog offers one
		info.findViewById(R.id.report_info_preview).performClick();
		// Confirming the download dialog opens an https link with ACTION_VIEW.
		ShadowDialog.getLatestDialog().findViewById(R.id.download_confirm).performClick();
		Intent viewer = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("https", viewer.getData().getScheme());

		// The first delete click leaves the file in place; the second click removes it and closes
		// the screen.
		info.findViewById(R.id.report_info_delete).performClick();
		assertTrue(renamed.exists());
		info.findViewById(R.id.report_info_delete).performClick();
		assertFalse(renamed.exists());
		assertTrue(info.isFinishing());
	}

	/** One stored record per test type; returns their dirs in the order ping, ftp, http, portal, coverage. */
	static String[] storeOneOfEach(long t) throws Exception {
		HttpBriefRecord http = new HttpBriefRecord();
		http.httpCfg.address = "http://www.baidu.com";
		http.httpResult.successCount = 1;
		http.httpResult.avrDelay = 35;
		http.apConnectionInfo.ssid = "Lab";
		HttpReport hr = new HttpReport();
		hr.isSuccess = true;
		hr.timeCost = 35;
		FtpBriefRecord ftp = new FtpBriefRecord();
		ftp.ftpCfg.isFtpDownload = true;
		ftp.ftpCfg.userName = "u";
		ftp.ftpCfg.password = "p";
		ftp.ftpCfg.downPath = "/f.bin";
		ftp.ftpCfg.uploadPath = "/";
		ftp.ftpResult.transferLength = 4096;
		ftp.ftpResult.avrSpeed = 2048;
		FtpReport fr = new FtpReport();
		fr.transLength = 4096;
		WebBriefRecord web = new WebBriefRecord();
		web.webResult.realTestTimes = 5;
		web.webResult.successTimes = 4;
		web.webCfg.operators = "CMCC";
		web.webCfg.userName = "u";
		web.webCfg.password = "p";
		web.webCfg.testAddress = "http://www.qq.com";
		// The ping record holds three reports, two timed at 12 and 9 ms and one unset report from
		// failed().
		return new String[] { store("PingCase", t, ping(), "PingCase", pingReport(12), pingReport(9), failed()),
				store("FtpCase", t, ftp, "FtpCase", fr),
				store("HttpCase", t, http, "HttpCase", hr),
				store("WebPortalCase", t, web, "WebPortalCase", new WebReport()),
				storeCoverage(t, "Hall", -40, -60, -71) };
	}

	/**
	 * 2 successes and 1 failure, with avrDelay 11.
	 */
	static PingBriefRecord ping() {
		PingBriefRecord r = new PingBriefRecord();
		r.pingCfg.address = "127.0.0.1";
		r.pingResult.successCount = 2;
		r.pingResult.failedCount = 1;
		r.pingResult.avrDelay = 11;
		return r;
	}

	static PingReport pingReport(int ms) {
		PingReport r = new PingReport();
		r.success = true;
		r.timeCost = ms;
		return r;
	}

	static PingReport failed() {
		return new PingReport();
	}

	static String WiFiOverLook(int id) {
		// Reads a string resource through the application instance, so the sheet name matches what
		// the app uses.
		return com.telritra.btfimobilelite.WiFiOverLookApplication.getInstance().getString(id);
	}

	static void scan(CoverageInAct act, int level) {
		ScanResult r = new ScanResult();
		r.SSID = "Lab";
		r.BSSID = "AA:BB:CC:DD:EE:FF";
		r.level = level;
		// Posts a one-result scan list to the screen's handler with the same what value that
		// HomeWifiJobsTest asserts for scan messages. The looper then runs so the level is applied
		// before the next tap.
		act.getHandler().sendMessage(Message.obtain(null, 286327043, Arrays.asList(r)));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A tap (down and up at one point) dx/dy pixels from the map's centre. */
	static void tap(View map, int dx, int dy) {
		// The touch point is the map's centre shifted by dx and dy, with down and up 50 ms apart,
		// so it registers as a tap and not a drag.
		float x = map.getWidth() / 2f + dx, y = map.getHeight() / 2f + dy;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static java.util.List<String> sorted(String[] names) {
		// Sorts the caller's array in place, and the returned list is backed by that same array.
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
