/*
 * Runs the ping and HTTP test cases through their screens and also calls the cases directly. Each
 * test points StoragePaths at fresh temporary folders and primes the service, then takes case 257
 * (ping) and case 259 (HTTP) from TestCaseManager. HTTP targets are served by the JDK's HttpServer
 * on loopback; the UI path needs port 80, and the direct tests use any free port. Results are
 * checked in the run directory's report.xml and result.xml, in the record list, and on the record
 * screen reopened from it. The helpers poll with timeouts while idling the main looper, because
 * jobs run on other threads and post to the UI.
 */
package com.telritra.btfimobilelite;

import static com.telritra.btfimobilelite.TestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.sun.net.httpserver.HttpServer;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpCfg;
import com.telritra.btfimobilelite.entity.http.HttpReport;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingCfg;
import com.telritra.btfimobilelite.ui.HomeAct;
import com.telritra.btfimobilelite.ui.ListRecordAct;
import com.telritra.btfimobilelite.ui.cases.HttpAct;
import com.telritra.btfimobilelite.ui.cases.HttpParamAct;
import com.telritra.btfimobilelite.ui.cases.PingAct;
import com.telritra.btfimobilelite.ui.cases.PingParamAct;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.webportal.HttpCase;
import com.telritra.btfimobilelite.webportal.PingCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ping and HTTP jobs: parameter screen -> run screen -> stored record -> record screen. */
@RunWith(RobolectricTestRunner.class)
public class PingHttpJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	PingCase pc;
	HttpCase hc;

	@Before
	public void prime() throws Exception {
		StoragePaths.ROOT_DIR = tmp.newFolder("record").getPath() + "/";
		StoragePaths.CASE_DIR = tmp.newFolder("case").getPath() + "/";
		// the service as InitTask leaves it: activity list and a connected Wi-Fi status
		primeService();
		// Both cases come from the singleton manager, so state left over from other tests is
		// cleared before a record is reopened.
		pc = (PingCase) TestCaseManager.getInstance().getCaseById(257);
		hc = (HttpCase) TestCaseManager.getInstance().getCaseById(259);
	}

	@After
	public void dropService() throws Exception {
		set(BhuMobileService.class, null, "instance", null); // the primed one was never created
	}

	@Test
	public void pingJobFromHomeTileToStoredRecord() throws Exception {
		HomeAct home = home();
		// Position 0 on the home grid is the ping tile.
		grid(home).performItemClick(null, 0, 0);
		tileChoice(R.id.home_case_start);
		PingParamAct param = next(home, PingParamAct.class);
		type(param, R.id.ping_param_ip, "127.0.0.1");
		// Two pings with a 1 s timeout and 128-byte packets keep the run short against loopback.
		type(param, R.id.ping_param_times, "2");
		type(param, R.id.ping_param_overtime, "1");
		type(param, R.id.ping_param_pkt_size, "128");
		// Confirm must finish the screen and save PingCfg.xml before PingAct is started.
		param.findViewById(R.id.ping_param_confirm).performClick();
		assertTrue(param.isFinishing());
		assertTrue(new File(StoragePaths.CASE_DIR + "PingCase/PingCfg.xml").exists());
		PingAct act = next(param, PingAct.class);
		// The job is done once the case is back at state 0 and result.xml exists in its run
		// directory.
		await(() -> pc.getState() == 0 && new File(pc.getData().caseId, "result.xml").exists());
		String dir = pc.getData().caseId;
		assertScreen(act, "2 times", "0 times");
		assertFalse(act.findViewById(R.id.btnControl).isEnabled());
		assertEquals("100%", text(act, R.id.tvPercent));
		String report = read(dir + "/report.xml");
		// Counting by split with limit -1 keeps trailing empty pieces, so the count is always
		// pieces minus one. For example, "a<X>b<X>" splits into 3 pieces, giving 2.
		assertEquals(2, report.split("<IsSuccess>1</IsSuccess>", -1).length - 1);
		String result = read(dir + "/result.xml");
		assertTrue(result, result.contains("<SuccessCount>2</SuccessCount>") && result.contains("<Address>127.0.0.1</Address>")
				&& result.contains("<CaseId>257</CaseId>"));
		// Record 0 is the run just made; openRecord treats row 0 as the newest.
		assertEquals(dir, ((PingBriefRecord) pc.getRecords().get(0)).caseId);

		// reopening the stored record from the tile's record list
		pc.getTestTimeList().clear();
		PingAct rec = openRecord(home, 0, PingAct.class, dir);
		assertEquals(rec.getString(R.string.ping_test_record), text(rec, R.id.tvTitile));
		assertScreen(rec, "2 times", "0 times");
	}

	@Test
	public void httpJobFromHomeTileToStoredRecord() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		// Port 80 is needed because the parameter screen only offers fixed URLs; every request
		// gets a 4096-byte body with status 200.
		HttpServer server = server(80, ex -> {
			hits.incrementAndGet();
			byte[] body = new byte[4096];
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			HomeAct home = home();
			// Position 2 on the home grid is the HTTP tile.
			grid(home).performItemClick(null, 2, 2);
			tileChoice(R.id.home_case_start);
			HttpParamAct param = next(home, HttpParamAct.class);
			type(param, R.id.etTimes, "2");
			type(param, R.id.etTimeOut, "2");
			((RadioButton) param.findViewById(R.id.rbBaidu)).setChecked(true);
			param.findViewById(R.id.btnConfirm).performClick();
			HttpCfg cfg = ((HttpBriefRecord) hc.getData()).httpCfg;
			assertEquals("http://www.baidu.com", cfg.address);
			// The timeout is entered in seconds and stored in milliseconds: 2 becomes 2000.
			assertEquals(2000, cfg.timeOut);

			HttpAct act = next(param, HttpAct.class);
			await(() -> hc.getState() == 0 && new File(hc.getData().caseId, "result.xml").exists());
			String dir = hc.getData().caseId;
			// Two runs must reach the server exactly twice.
			assertEquals(2, hits.get());
			assertScreen(act, "2 times", "0 times");
			assertEquals("100%", text(act, R.id.tvPercent));
			assertEquals(2, read(dir + "/report.xml").split("<HttpReport>", -1).length - 1);
			String result = read(dir + "/result.xml");
			assertTrue(result, result.contains("<SuccessCount>2</SuccessCount>") && result.contains("<CaseId>259</CaseId>"));
			assertEquals(dir, ((HttpBriefRecord) hc.getRecords().get(0)).caseId);

			hc.getReports().clear();
			HttpAct rec = openRecord(home, 2, HttpAct.class, dir);
			assertEquals(rec.getString(R.string.http_test_record), text(rec, R.id.tvTitile));
			assertScreen(rec, "2 times", "0 times");
		} finally {
			// The server is stopped even on failure, since the next test may need port 80 again.
			server.stop(0);
		}
	}

	/** Parameter checks: first error in the toast, every bad field framed red; radios and defaults. */
	@Test
	public void parameterScreensRejectBadInput() {
		PingParamAct ping = Robolectric.buildActivity(PingParamAct.class).setup().get();
		// All four fields are bad at once. Only the first error, the IP, is shown in the toast,
		// but every field's frame turns red.
		type(ping, R.id.ping_param_ip, "300.1.1.1");
		type(ping, R.id.ping_param_times, "0");
		type(ping, R.id.ping_param_overtime, "");
		type(ping, R.id.ping_param_pkt_size, "4096");
		ping.findViewById(R.id.ping_param_confirm).performClick();
		assertEquals(ping.getString(R.string.param_check_ip_correct), toast());
		for (int id : new int[] { R.id.ping_param_view1, R.id.ping_param_view2, R.id.ping_param_view3, R.id.ping_param_view4 }) {
			assertTrue(redFrame(ping, id));
		}
		assertFalse(ping.isFinishing());
		// Each confirm reports the first remaining error: first the empty IP, then, once the IP is
		// valid, the count of 101.
		type(ping, R.id.ping_param_ip, "");
		type(ping, R.id.ping_param_times, "101");
		ping.findViewById(R.id.ping_param_confirm).performClick();
		assertEquals(ping.getString(R.string.param_check_ip_null), toast());
		type(ping, R.id.ping_param_ip, "10.0.0.1");
		ping.findViewById(R.id.ping_param_confirm).performClick();
		assertEquals("Count must be 1 to 100", toast());
		// gateway radio: the gateway address, read-only; user radio: the saved address again
		ping.findViewById(R.id.rbGateWay).performClick();
		EditText ip = ping.findViewById(R.id.ping_param_ip);
		assertEquals("192.168.1.1", ip.getText().toString());
		assertFalse(ip.isEnabled());
		ping.findViewById(R.id.rbUser).performClick();
		assertTrue(ip.isEnabled());
		assertFalse(((RadioButton) ping.findViewById(R.id.rbGateWay)).isChecked());

		HttpParamAct http = Robolectric.buildActivity(HttpParamAct.class).setup().get();
		type(http, R.id.etTimes, "");
		// 11 s is outside the 1 to 10 s range and is reported once the empty count is filled in.
		type(http, R.id.etTimeOut, "11");
		http.findViewById(R.id.btnConfirm).performClick();
		assertEquals(http.getString(R.string.param_check_times_null), toast());
		assertTrue(redFrame(http, R.id.http_param_view2) && redFrame(http, R.id.http_param_view3));
		type(http, R.id.etTimes, "5");
		http.findViewById(R.id.btnConfirm).performClick();
		assertEquals("Timeout must be 1 to 10 s", toast());
		assertFalse(http.isFinishing());
		// Reset restores 20 runs, a 5 s timeout and the rbBhu target.
		http.findViewById(R.id.btnResetParams).performClick();
		assertEquals("20", text(http, R.id.etTimes));
		assertEquals("5", text(http, R.id.etTimeOut));
		assertTrue(((RadioButton) http.findViewById(R.id.rbBhu)).isChecked());
	}

	/** The ping screen's default button puts every field back, the packet size too. */
	@Test
	public void pingDefaultButtonResetsEveryField() {
		PingParamAct ping = Robolectric.buildActivity(PingParamAct.class).setup().get();
		type(ping, R.id.ping_param_times, "7");
		type(ping, R.id.ping_param_pkt_size, "256");
		ping.findViewById(R.id.ping_param_default).performClick();
		assertEquals("20", text(ping, R.id.ping_param_times));
		assertEquals("1024", text(ping, R.id.ping_param_pkt_size));
	}

	/** A case that keeps no record list (wireless info) opens the record screen empty. */
	@Test
	public void recordListOfACaseWithoutRecordsIsEmpty() {
		ListRecordAct list = Robolectric.buildActivity(ListRecordAct.class,
				new Intent().putExtra("com.telritra.btfimobilelite.ui.HomeAct.record", 1028)).setup().get();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ivNullRecord).getVisibility());
		// The title ends with the record count in brackets, (0) here.
		assertTrue(text(list, R.id.tvTitile).endsWith("(0)"));
	}

	/**
	 * HTTP: status 200 counts as success, others and a 200 whose body stalls past the read timeout as
	 * failure; min/max/avg over successes only.
	 */
	@Test
	public void httpCountsSuccessesAndDelays() throws Exception {
		AtomicInteger n = new AtomicInteger();
		// Port 0 takes any free port. Requests are told apart by arrival order: request 1 waits 40
		// ms, request 2 waits 160 ms, request 3 gets 404, and request 4 promises 100 bytes but
		// sends 10, then stalls for 3.5 s.
		HttpServer server = server(0, ex -> {
			int i = n.incrementAndGet();
			sleep(i == 1 ? 40 : i == 2 ? 160 : 0);
			// A length of -1 means no body; request 4's stall passes the 3000 ms read timeout set
			// below, so it fails despite its status of 200.
			ex.sendResponseHeaders(i == 3 ? 404 : 200, i == 4 ? 100 : -1);
			if (i == 4) {
				ex.getResponseBody().write(new byte[10]);
				ex.getResponseBody().flush();
				sleep(3500);
			}
			ex.close();
		});
		try {
			HttpCfg cfg = new HttpCfg();
			cfg.address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			cfg.testTime = 4;
			cfg.timeOut = 3000;
			hc.process(cfg);
			// After prepare(true), executeTest runs all four requests on the test thread and
			// returns 0 when it completes.
			hc.prepare(true);
			Robolectric.buildActivity(HttpParamAct.class).setup(); // the screen the messages go to
			assertEquals(0, hc.executeTest());
			HttpBriefRecord r = (HttpBriefRecord) hc.getData();
			List<HttpReport> reps = hc.getReports();
			assertEquals(4, reps.size());
			assertEquals(2, r.httpResult.successCount);
			assertEquals(2, r.httpResult.failedCount);
			assertFalse(reps.get(2).isSuccess || reps.get(3).isSuccess);
			int a = reps.get(0).timeCost, b = reps.get(1).timeCost;
			// Each successful request's cost is at least the server's sleep before it answered.
			assertTrue(a + "/" + b, a >= 40 && b >= 160);
			assertEquals(Math.max(a, b), r.httpResult.maxDelay);
			assertEquals(Math.min(a, b), r.httpResult.minDelay);
			// The average uses integer division over the two successes. For example, 41 and 163
			// give 204 / 2 = 102.
			assertEquals((a + b) / 2, r.httpResult.avrDelay);
		} finally {
			server.stop(0);
		}
	}

	/** Ping: a failing target counts failures; an unresolvable one stores no record and reports -1. */
	@Test
	public void pingCountsFailuresAndRejectsUnknownHost() throws Exception {
		Robolectric.buildActivity(HttpParamAct.class).setup(); // the screen the messages go to
		PingCfg cfg = new PingCfg();
		// The broadcast address gets no replies, so both pings fail.
		cfg.address = "255.255.255.255";
		cfg.testCount = 2;
		pc.process(cfg);
		pc.prepare(true);
		assertEquals(0, pc.execute());
		PingBriefRecord r = (PingBriefRecord) pc.getData();
		assertEquals(2, r.pingResult.failedCount);
		assertEquals(0, r.pingResult.successCount);
		// With no successes, maxDelay stays 0.
		assertEquals(0, r.pingResult.maxDelay);
		assertTrue(read(r.caseId + "/result.xml").contains("<FailedCount>2</FailedCount>"));

		int records = pc.getRecords().size();
		// The .invalid top-level domain is reserved and never resolves, so execute returns -1
		// before any record is stored.
		cfg.address = "no-such-host.invalid";
		assertEquals(-1, pc.execute());
		// The current data's run directory gets no result.xml, and the record count stays where it
		// was.
		assertFalse(new File(pc.getData().caseId, "result.xml").exists());
		assertEquals(records, pc.getRecords().size());
	}

	// ---- helpers

	static HomeAct home() throws Exception {
		AppStartTest.primeDevice("CMCC");
		AppStartTest.startService(new Intent(RuntimeEnvironment.getApplication(), BhuMobileService.class));
		// Window focus is delivered after setup, as on a device once the activity is shown.
		return Robolectric.buildActivity(HomeAct.class).setup().windowFocusChanged(true).get();
	}

	static AdapterView grid(HomeAct home) {
		// The scroll layout's first page holds the tile grid as its first child.
		return (AdapterView) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.scroll_layout)).getChildAt(0)).getChildAt(0);
	}

	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes and consumes the next start request, checks its target, and builds that activity
		// from it.
		Intent open = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(cls, open).setup().get();
	}

	/** The tile's dialog opens its record list; the newest row opens the record screen. */
	static <T extends Activity> T openRecord(HomeAct home, int tile, Class<T> cls, String dir) throws Exception {
		grid(home).performItemClick(null, tile, tile);
		tileChoice(R.id.home_case_record);
		ListRecordAct list = next(home, ListRecordAct.class);
		ListView lv = list.findViewById(R.id.lvRecord);
		// The row view is built and passed in as the clicked view for row 0.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// peek reads the extra without taking the request, so next can still consume it.
		assertEquals(dir, shadowOf(list).peekNextStartedActivity().getStringExtra("key_load_record"));
		T rec = next(list, cls);
		// The record screen loads asynchronously; its chart appears once the stored data has been
		// read.
		await(() -> ((ViewGroup) rec.findViewById(R.id.layoutChart)).getChildCount() > 0);
		return rec;
	}

	static void assertScreen(Activity a, String successes, String failures) {
		// The success count is shown in tvRightBelow and the failure count in tvRightAbove.
		assertEquals(successes, text(a, R.id.tvRightBelow));
		assertEquals(failures, text(a, R.id.tvRightAbove));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.layoutChart)).getChildCount());
	}

	/** Port 80 for the screen's own URLs (hosts file maps them to 127.0.0.1); waits if another run holds it. */
	static HttpServer server(int port, com.sun.net.httpserver.HttpHandler h) throws Exception {
		HttpServer s = null;
		// Retries the bind every 300 ms; on the 101st failure (i reaching 100, about 30 s in all)
		// the BindException is rethrown.
		for (int i = 0; s == null; i++) {
			try {
				s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			} catch (java.net.BindException e) {
				if (i == 100) throw e;
				Thread.sleep(300);
			}
		}
		// One handler at the root context serves every path.
		s.createContext("/", h);
		s.start();
		return s;
	}

	static void await(BooleanSupplier c) throws Exception {
		// After the condition holds, a short sleep and one more idle let updates posted just after
		// it run too.
		assertTrue("timed out", await(c, 20000));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean await(BooleanSupplier c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		// Polls every 50 ms until the deadline, idling the main looper each time, and checks the
		// condition once more at the end.
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return c.getAsBoolean();
	}

	/**
	 * HttpHandler.handle can only throw IOException, so InterruptedException is wrapped for use
	 * inside the handler lambdas.
	 */
	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean redFrame(Activity a, int id) {
		// Drawables loaded from the same resource share one ConstantState, so comparing
		// ConstantState references tells whether the frame shows the error background.
		return ((ImageView) a.findViewById(id)).getDrawable().getConstantState()
				== a.getResources().getDrawable(R.drawable.param_frame_bg_error, null).getConstantState();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}
}
