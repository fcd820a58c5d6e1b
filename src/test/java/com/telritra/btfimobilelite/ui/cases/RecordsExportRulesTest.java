/*
 * Exercises the coverage export and the coverage screen under Robolectric, with fixtures primed
 * under a temporary folder before each test. The export tests hand StatementsManager a recording
 * Handler. The progress codes the export posts are collected in messages, and when stopAtTotal is
 * set the stop flag is raised from inside the export call itself; the resulting xls is then read
 * back with jxl. The screen test feeds scan lists straight to the activity's handler and touch
 * events to the map view, idling the main looper after each so the effect is visible at once.
 */
package com.telritra.btfimobilelite.ui.cases;

import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.await;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.service;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsFixtures.storeCoverage;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsJobsTest.scan;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsJobsTest.tap;
import static com.telritra.btfimobilelite.ui.cases.CoverageRecordsJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.coverage.ApInfo;

import com.telritra.btfimobilelite.entity.coverage.SignalDot;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.webportal.StatementsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
import org.robolectric.shadows.ShadowToast;

/** Rules under the coverage, export and report jobs: totals, averages, the dot cap, cancel, signal and tap checks, renames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordsExportRulesTest {
	/**
	 * A fresh root per test: prime is handed it, and the export folders and the plan image are
	 * created below it, so nothing carries over between tests.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	final List<Integer> messages = new ArrayList<>();
	/**
	 * Read inside sendMessageAtTime on whatever thread the export sends from; only the cancel test
	 * sets it, and it clears it again before its second export.
	 */
	boolean stopAtTotal;

	/** Records the progress messages as they are sent; can stop the export when the total arrives. */
	final Handler progress = new Handler(Looper.getMainLooper()) {
		@Override
		public boolean sendMessageAtTime(Message m, long when) {
			messages.add(m.what);
			if (m.what == 302 && stopAtTotal) {
				// The flag is raised while the export is still inside its send of 302, so that run
				// returns -1 and leaves no file; with stopAtTotal false a 302 is only recorded.
				StatementsManager.getInstance().getStopState().setStopped(true);
			}
			return true;
		}
	};

	@Before
	public void prime() throws Exception {
		CoverageRecordsFixtures.prime(tmp.getRoot());
	}

	@Test
	public void coverageSheetAveragesCapsAt250DotsAndTotalsAcrossRecords() throws Exception {
		// Hall's dots give average (-40 - 60 - 71) / 3 = -57.0, max -40 and min -71.
		storeCoverage(1700000000000L, "Hall", -40, -60, -71);
		// 260 dots, the first 250 at -50 and the last 10 at -99; counted in full they would give
		// Store (250*-50 + 10*-99)/260 ≈ -51.9 and a min of -99, so the expected -50.0 row proves
		// the 250 cap.
		int[] many = new int[260];
		Arrays.fill(many, 0, 250, -50);
		Arrays.fill(many, 250, 260, -99);
		storeCoverage(1700000100000L, "Store", many);
		List records = CoverageRecordsFixtures.cases().getCaseById(769).getRecords();
		String out = tmp.newFolder("out").getPath();
		assertEquals(0, StatementsManager.getInstanceWithHandler(progress)
				.exportStatements(Collections.singletonMap(769, records), out));
		// One 302 first, then 301 twice, with two records stored; any other count or order fails.
		assertEquals(Arrays.asList(302, 301, 301), messages);

		Workbook book = Workbook.getWorkbook(StatementsManager.getInstance().exportFile);
		// Row 2 holds the totals: (-57.0 + -50.0) / 2 = -53.5, and both the max -40 and the min
		// -71 come from Hall, so Store's -99 dots stay out of the min as well.
		Sheet cov = book.getSheet("CoverageIn");
		// per record: average, max, min of its own dots (only the first 250 count)
		for (int row = 3; row <= 4; row++) {
			// Rows 3 and 4 hold the two records in an order the test does not fix, so the expected
			// text is chosen by the name in column 4.
			String stats = cov.getCell(1, row).getContents() + " " + cov.getCell(2, row).getContents() + " "
					+ cov.getCell(3, row).getContents();
			assertEquals(cov.getCell(4, row).getContents().equals("Hall") ? "-57.0 -40.0 -71.0" : "-50.0 -50.0 -50.0", stats);
		}
		// totals: the mean of the record averages, the extremes over all records
		assertEquals("-53.5 -40.0 -71.0", cov.getCell(1, 2).getContents() + " " + cov.getCell(2, 2).getContents() + " "
				+ cov.getCell(3, 2).getContents());
		// One image per record on the image sheet.
		assertEquals(2, book.getSheet("CoverageInImage").getNumberOfImages());
		book.close();
	}

	@Test
	public void cancelledExportLeavesNoFileAndDoesNotStopTheNext() throws Exception {
		storeCoverage(1700000000000L, "Hall", -40);
		List records = CoverageRecordsFixtures.cases().getCaseById(769).getRecords();
		File out = tmp.newFolder("out");
		// The handler raises the stop flag as soon as 302 is sent, so this export ends with -1 and
		// only 302 is recorded.
		stopAtTotal = true;
		assertEquals(-1, StatementsManager.getInstanceWithHandler(progress)
				.exportStatements(Collections.singletonMap(769, records), out.getPath()));
		assertEquals(0, out.list().length);
		assertEquals(Arrays.asList(302), messages);

		// Same handler, flag off and a path ending in a separator: the export succeeds and writes
		// one file, so the earlier stop does not carry over.
		stopAtTotal = false;
		assertEquals(0, StatementsManager.getInstanceWithHandler(progress)
				.exportStatements(Collections.singletonMap(769, records), out.getPath() + "/"));
		assertEquals(1, out.list().length);
	}

	@Test
	public void apSignalKeepsFiveMissesAndTapsMustStayInsideTheMap() throws Exception {
		BaseCase cov = CoverageRecordsFixtures.cases().getCaseById(769);
		service.setCurrentCase(cov);
		ApInfo ap = new ApInfo();
		ap.uri = Uri.fromFile(CoverageRecordsFixtures.png(tmp.newFile("plan.png"), 300, 200));
		ap.wifi.ssid = "Lab";
		ap.wifi.bssid = "aa:bb:cc:dd:ee:ff";
		cov.process(ap);
		CoverageInAct act = Robolectric.buildActivity(CoverageInAct.class).setup().windowFocusChanged(true).get();
		await(() -> "Lab".equals(text(act, R.id.cover_right_ssid)));

		// BSSID case is ignored, SSID case is not: "lab" is a miss
		scan(act, -61);
		// After the matching scan at -61 the selection reads -61.
		assertEquals(-61, act.selectedApSignal);
		// Five 'lab' scans in a row each count as a miss, and the last reading is kept through all
		// five even though they report a stronger -30.
		for (int i = 0; i < 5; i++) {
			other(act);
			assertEquals(-61, act.selectedApSignal);
		}
		// The sixth miss in a row drops the reading to -120.
		other(act);
		assertEquals(-120, act.selectedApSignal);

		View map = act.findViewById(R.id.dot_view);
		List dots = ((com.telritra.btfimobilelite.webportal.CoverageInCase) cov).getDots();
		// A 15 px drag between down and up adds no dot, and neither does a tap placed 5 px below
		// the top edge of the view.
		drag(map, 15);
		tap(map, 0, -map.getHeight() / 2 + 5);
		assertEquals(0, dots.size());
		// A 7 px drag still counts as a tap, placing one dot that carries the current -120
		// reading.
		drag(map, 7);
		assertEquals(1, dots.size());
		assertEquals(-120, ((SignalDot) dots.get(0)).getRssi());
	}

	@Test
	public void renameOntoAnExistingReportNeedsASecondConfirm() throws Exception {
		// a.xls holds 1 byte and b.xls 2, so the size that survives shows whose content won.
		File a = new File(StoragePaths.statementsDir, "a.xls");
		File b = new File(StoragePaths.statementsDir, "b.xls");
		a.getParentFile().mkdirs();
		Files.write(a.toPath(), new byte[] { 1 });
		Files.write(b.toPath(), new byte[] { 2, 2 });
		// The info screen shows and renames this file.
		StatementsManager.getInstance().exportFile = a;
		StatementsInfoAct info = Robolectric.buildActivity(StatementsInfoAct.class).setup().get();
		info.findViewById(R.id.report_info_name_modify).performClick();
		EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.report_info_modify_name_edit);
		View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.modify_confirm);

		// A name of spaces only is refused with a toast.
		name.setText("  ");
		confirm.performClick();
		assertEquals(info.getString(R.string.statements_info_file_name_null), toast());
		// The name of an existing report only warns on the first confirm; a stays.
		name.setText("b");
		confirm.performClick();
		assertEquals(info.getString(R.string.statements_info_agin_coverage_file), toast());
		assertTrue(a.exists());
		// A second confirm with the same name goes through: a is gone, b now holds a's single
		// byte, and the name field reads b.xls.
		confirm.performClick();
		assertFalse(a.exists());
		assertEquals(1, Files.readAllBytes(b.toPath()).length);
		assertEquals("b.xls", text(info, R.id.report_info_name_et));
	}

	static String toast() {
		// The toast carries its own view, and its message is read from toast_message.
		return text(ShadowToast.getLatestToast().getView(), R.id.toast_message);
	}

	/** A scan that holds the AP only under another SSID case. */
	static void other(CoverageInAct act) {
		// Same BSSID as the chosen AP but SSID 'lab'; level -30 is stronger than any reading, yet
		// it still counts as a miss.
		ScanResult r = new ScanResult();
		r.SSID = "lab";
		r.BSSID = "aa:bb:cc:dd:ee:ff";
		r.level = -30;
		// Posts the list straight to the screen's handler, then idles the main looper so the
		// handler has run before this returns.
		act.getHandler().sendMessage(Message.obtain(null, 286327043, Arrays.asList(r)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Down at the map's centre, up dx pixels to the right. */
	static void drag(View map, int dx) {
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		// Both events share the down time t, and up comes 50 ms later with no move events in
		// between.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
