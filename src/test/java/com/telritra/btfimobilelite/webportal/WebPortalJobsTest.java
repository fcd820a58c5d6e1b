/*
 * Drives the web portal case through its screens against a local captive portal server on port 80.
 * It checks the requests the app sends, the timings and success counts it shows and stores, and
 * how it reacts when a login is refused, a session is lost or no portal page is offered. Each test
 * redirects the record and case folders to temporary ones and primes the service on a CMCC
 * network. Runs start from Home's tile, or by handing a WebCfg to the case and opening
 * WebPortalAct. host reports each loaded page as finished until the case state returns to 0.
 */
package com.telritra.btfimobilelite.webportal;

import static com.telritra.btfimobilelite.TestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.btfimobilelite.AppStartTest;
import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebCfg;
import com.telritra.btfimobilelite.entity.web.WebReport;
import com.telritra.btfimobilelite.entity.web.WebTestResult;
import com.telritra.btfimobilelite.ui.HomeAct;
import com.telritra.btfimobilelite.ui.ListRecordAct;
import com.telritra.btfimobilelite.ui.cases.WebParamAct;
import com.telritra.btfimobilelite.ui.cases.WebPortalAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.TextUtil;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import portal.CaptivePortalServer;

/** Web portal: Home tile -> parameter screen -> four-step rounds against the portal stand-in -> stored run -> replay. */
@RunWith(RobolectricTestRunner.class)
public class WebPortalJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The case under test, fetched again in each prime.
	 */
	WebPortalCase wc;
	/**
	 * Accounts the portal server accepts, mapped from user name to password.
	 */
	static final Map<String, String> ACCOUNTS = new HashMap<>();
	static {
		ACCOUNTS.put("alice", "pw1");
		ACCOUNTS.put("bob", "pw2");
	}
	/**
	 * View ids per step in PortalAction order (portal, login, web, logout), the same order that
	 * time() and the stats rows use.
	 */
	static final int[] SUCC = { R.id.portal_succ_times_info, R.id.login_succ_times_info, R.id.web_succ_times_info,
			R.id.logout_succ_times_info };
	static final int[] AVG = { R.id.portal_average_time, R.id.login_average_time, R.id.web_average_time,
			R.id.logout_average_time };
	static final int[] USED = { R.id.portal_open_time, R.id.login_open_time, R.id.web_open_time, R.id.logout_open_time };
	static final int[] CHART = { R.id.portal_chart, R.id.login_chart, R.id.web_chart, R.id.logout_chart };

	@Before
	public void prime() throws Exception {
		// Records and case configs go to fresh temporary folders, so each test starts with no
		// stored runs. reopen relies on seeing exactly two.
		StoragePaths.ROOT_DIR = tmp.newFolder("record").getPath() + "/";
		StoragePaths.CASE_DIR = tmp.newFolder("case").getPath() + "/";
		// the service as InitTask leaves it on a CMCC network
		primeService().connectionInfo.ssid = "CMCC";
		wc = (WebPortalCase) TestCaseManager.getInstance().getCaseById(261);
	}

	@Test
	public void runsOfTwoAccountsFromHomeAreTimedStoredAndReopened() throws Exception {
		try (CaptivePortalServer portal = new CaptivePortalServer(80, ACCOUNTS)) {
			AppStartTest.primeDevice("CMCC");
			AppStartTest.startService(new Intent(RuntimeEnvironment.getApplication(), BhuMobileService.class));
			HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().windowFocusChanged(true).get();
			// Two runs with different accounts and round counts. Their stats are kept so the
			// reopened records can be checked against them.
			int[][] first = runFromHome(home, portal, "alice", "pw1", 2);
			int[][] second = runFromHome(home, portal, "bob", "pw2", 3);
			assertEquals(2, wc.getRetryCount());
			// the tile's record list, newest first: each run opens with its own figures
			reopen(home, 0, 3, second);
			reopen(home, 1, 2, first);
		}
	}

	/** Home tile -> start -> parameters -> a run of `rounds` four-step rounds; returns max/min/avg per step. */
	int[][] runFromHome(HomeAct home, CaptivePortalServer portal, String user, String password, int rounds)
			throws Exception {
		tile(home);
		// The tile's start choice opens the parameter screen, taken from Home's started intents.
		tileChoice(R.id.home_case_start);
		WebParamAct param = Robolectric.buildActivity(WebParamAct.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		((EditText) param.findViewById(R.id.web_param_user)).setText(user);
		((EditText) param.findViewById(R.id.web_param_password)).setText(password);
		((EditText) param.findViewById(R.id.param_total_testimes)).setText("" + rounds);
		param.findViewById(R.id.rb_co_dot_x3).performClick();
		// Confirming writes WebPortalCfg.xml, finishes the screen and starts WebPortalAct. The
		// test address is never typed, so the default is stored.
		param.findViewById(R.id.web_param_confirm).performClick();
		assertTrue(param.isFinishing());
		String cfg = read(StoragePaths.CASE_DIR + "WebPortalCase/WebPortalCfg.xml");
		assertTrue(cfg, cfg.contains("<UserName>" + user + "</UserName>")
				&& cfg.contains("<TotalTestTimes>" + rounds + "</TotalTestTimes>")
				&& cfg.contains("<TestAddress>http://www.sogou.com/</TestAddress>"));
		Intent next = shadowOf(param).getNextStartedActivity();
		assertEquals(WebPortalAct.class.getName(), next.getComponent().getClassName());

		// Requests from earlier runs are skipped, so the counts below cover only this run: four
		// per round.
		int from = portal.requests.size();
		ActivityController<WebPortalAct> ctl = start(next);
		WebPortalAct act = ctl.get();
		// A case state of 0 marks the run as over.
		host(act, () -> wc.getState() == 0);
		String dir = wc.currentRecord.caseId;
		assertEquals(from + 4 * rounds, portal.requests.size());
		for (int r = from; r < from + 4 * rounds; r += 4) {
			// Each round is the portal page, the login form, the home page and the logout form.
			// The login form carries user, password and SSID plus the access controller name and
			// addresses.
			String login = portal.requests.get(r + 1);
			assertEquals("GET / ", portal.requests.get(r));
			assertTrue(login, login.startsWith("POST /login.do ") && login.contains("&staticpassword=" + password + "&")
					&& login.contains("&wlanacssid=CMCC&") && login.contains("&staticusername=" + user
							+ "&wlanacname=ac1&wlanacip=127.0.0.1&wlanuserip=127.0.0.1"));
			assertEquals("GET / ", portal.requests.get(r + 2));
			assertTrue(portal.requests.get(r + 3).startsWith("POST /logout.do button2="));
		}
		assertEquals(act.getString(R.string.web_test_over), toast());
		assertEquals("Successes: " + rounds, text(act, R.id.web_succ_times));
		// per step: max/min/average of the step times, shown and stored
		WebTestResult res = wc.currentRecord.webResult;
		int[][] stats = { { res.portalTimeMax, res.portalTimeMin, res.portalTimeAve },
				{ res.loginTimeMax, res.loginTimeMin, res.loginTimeAve },
				{ res.webUrlTimeMax, res.webUrlTimeMin, res.webUrlTimeAve },
				{ res.logoutTimeMax, res.logoutTimeMin, res.logoutTimeAve } };
		for (int i = 0; i < 4; i++) {
			List<WebReport> reps = wc.getRecordList(PortalAction.values()[i]);
			assertEquals(rounds, reps.size());
			// Recomputes the figures from the stored reports. For step times 120 and 80 this gives
			// max 120, min 80 and average 100 by integer division. t ends as the last round's
			// time, which is what the Time used label shows.
			int max = 0, min = 0, sum = 0, t = 0;
			for (WebReport rep : reps) {
				t = time(rep, i);
				max = Math.max(max, t);
				min = min == 0 || t < min ? t : min; // a minimum of 0 counts as none yet
				sum += t;
			}
			assertEquals(max, stats[i][0]);
			assertEquals(min, stats[i][1]);
			assertEquals(sum / rounds, stats[i][2]);
			assertEquals("Time used: " + TextUtil.formatDuration(t), text(act, USED[i]));
			assertEquals("Average time: " + TextUtil.formatDuration(stats[i][2]), text(act, AVG[i]));
			assertEquals("Successes: " + rounds, text(act, SUCC[i]));
		}
		// Splitting with limit -1 gives one more part than there are <WebReport> tags, so the
		// count is one per round.
		assertEquals(rounds, read(dir + "/report.xml").split("<WebReport>", -1).length - 1);
		String result = read(dir + "/result.xml");
		// Every counter in result.xml equals the round count, since all rounds succeeded.
		for (String tag : new String[] { "realTestTimes", "mSuccTimes", "portalSuccTimes", "loginSuccTimes",
				"webSuccTimes", "logoutSuccTimes" }) {
			assertTrue(tag, result.contains("<" + tag + ">" + rounds + "</" + tag + ">"));
		}
		// leaving the finished run keeps it
		ctl.pause().stop();
		// The record list is newest first, so this run's folder heads it.
		assertEquals(dir, ((WebBriefRecord) wc.getRecords().get(0)).caseId);
		return stats;
	}

	/** Home tile -> records -> row `row` -> the record screen shows the stored figures. */
	void reopen(HomeAct home, int row, int rounds, int[][] stats) throws Exception {
		tile(home);
		tileChoice(R.id.home_case_record);
		ListRecordAct list = Robolectric.buildActivity(ListRecordAct.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// The title counts both stored runs. Row 0 is the later, three-round run.
		assertEquals(list.getString(R.string.web_test_record) + "(2)", text(list, R.id.tvTitile));
		ListView lv = list.findViewById(R.id.lvRecord);
		// Clicking a freshly built row view fires the list's item click, which opens the record in
		// WebPortalAct.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		WebPortalAct rec = start(shadowOf(list).getNextStartedActivity()).get();
		// The record screen fills its figures after start, so the test waits on the rounds label
		// before reading the others.
		await(() -> text(rec, R.id.web_current_times).equals("Rounds run: " + rounds));
		assertEquals(rec.getString(R.string.web_test_record), text(rec, R.id.tvTitile));
		for (int i = 0; i < 4; i++) {
			assertEquals("Successes: " + rounds, text(rec, SUCC[i]));
			assertEquals("Average time: " + TextUtil.formatDuration(stats[i][2]), text(rec, AVG[i]));
			// Each step's chart container holds exactly one chart view.
			assertEquals(1, ((ViewGroup) rec.findViewById(CHART[i])).getChildCount());
		}
	}

	void tile(HomeAct home) {
		// Tiles sit eight to a page: index 10 would be page 1, position 2.
		int index = BhuMobileService.getInstance().getCaseList().indexOf(wc);
		ScreenState.currentPage = index / 8;
		ViewGroup page = (ViewGroup) ((ViewGroup) home.findViewById(R.id.scroll_layout)).getChildAt(index / 8);
		((AdapterView) page.getChildAt(0)).performItemClick(null, index % 8, index % 8);
	}

	/** Fields come from the last match with quotes dropped; a missing one is null. */
	@Test
	public void portalFieldsAreReadFromTheLastMatch() {
		WebPortalRunner engine = new WebPortalRunner(wc);
		String page = "var httpsPath='http://a:8080';\nwlanuserip='1.1.1.1';\nwlanuserip='2.2.2.2';\nwlanacname='ac 9';";
		assertEquals("http://a:8080", engine.getRegularValue("httpsPath=.*'", page));
		// userip=.*' matches both wlanuserip lines, and the later value wins.
		assertEquals("2.2.2.2", engine.getRegularValue("userip=.*'", page));
		assertEquals("ac 9", engine.getRegularValue("wlanacname=.*'", page));
		// httpPath does not occur inside httpsPath, and the page has no acip field, so both give
		// null.
		assertNull(engine.getRegularValue("httpPath=.*'", page));
		assertNull(engine.getRegularValue("acip=.*'", page));
	}

	/**
	 * The portal's own answers: a wrong password stops the run with the portal's refusal and keeps
	 * nothing; a client logged out before the app's logout step sees that step fail after 3 tries,
	 * and the round with it; a run that saves the login state skips its last logout, so the next run
	 * finds no portal page; a client logged in again between rounds is offered save and exit.
	 */
	@Test
	public void portalAnswersStopOrFailTheRun() throws Exception {
		try (CaptivePortalServer portal = new CaptivePortalServer(80, ACCOUNTS)) {
			// A wrong password for bob: the portal's refusal text is shown, and once confirmed the
			// record folder is gone.
			WebPortalAct act = run("bob", "wrong", false);
			host(act, () -> dialogText() != null);
			assertEquals(CaptivePortalServer.LOGIN_REFUSED, dialogText());
			String dir = wc.currentRecord.caseId;
			ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
			assertTrue(act.isFinishing());
			assertEquals(0, wc.getState());
			assertFalse(new File(dir).exists());

			int from = portal.requests.size();
			act = run("alice", "pw1", false);
			host(act, () -> portal.requests.size() == from + 3); // portal page, login, home URL
			// The test logs the client out itself after those three requests, so the app's logout
			// step meets a client that is already logged out.
			post("logout.do", "");
			host(act, () -> wc.getState() == 0);
			List<String> seen = new ArrayList<>();
			for (String r : portal.requests.subList(from, portal.requests.size())) {
				// Cuts each request at the first space after index 5, which is past the method's
				// own space, leaving method and path.
				seen.add(r.substring(0, r.indexOf(' ', 5)));
			}
			// The first logout is the test's own and the next three are the app's tries. Round 2
			// then runs normally.
			assertEquals(Arrays.asList("GET /", "POST /login.do", "GET /", "POST /logout.do", "POST /logout.do",
					"POST /logout.do", "POST /logout.do", "GET /", "POST /login.do", "GET /", "POST /logout.do"), seen);
			WebTestResult res = wc.currentRecord.webResult;
			assertEquals(1, res.successTimes);
			assertEquals(2, res.realTestTimes);
			assertEquals(2, res.loginSuccTimes);
			assertEquals(2, res.webSuccTimes);
			assertEquals(1, res.logoutSuccTimes);
			// Only one logout time is counted, so its max equals its average.
			assertEquals(res.logoutTimeMax, res.logoutTimeAve);
			assertEquals("Successes: 1", text(act, R.id.logout_succ_times_info));
			assertTrue(new File(wc.currentRecord.caseId, "result.xml").exists());

			act = run("alice", "pw1", true);
			host(act, () -> wc.getState() == 0);
			assertEquals(1, wc.getRecordList(PortalAction.logout).size()); // the skipped last logout keeps none
			assertTrue(portal.requests.get(portal.requests.size() - 1).startsWith("GET /"));
			// The client is still logged in from the previous run, so no portal page is offered
			// and the run stops with the first error text.
			act = run("alice", "pw1", false);
			host(act, () -> dialogText() != null);
			assertEquals(act.getString(R.string.web_error_info_1), dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
			assertTrue(act.isFinishing());
			assertEquals(0, wc.getState());

			// Logs the client out, so the next run starts from the portal page.
			post("logout.do", "");
			int round2 = portal.requests.size();
			act = run("alice", "pw1", false);
			host(act, () -> portal.requests.size() == round2 + 4); // round 1 done
			// Logging in again from outside after round 1 leaves the next round with no portal
			// page. The app offers save and exit, and confirming keeps round 1.
			post("login.do", "staticusername=alice&staticpassword=pw1");
			host(act, () -> dialogText() != null);
			assertEquals(act.getString(R.string.web_error_info_2), dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
			assertTrue(act.isFinishing());
			assertEquals(0, wc.getState());
			String report = read(wc.currentRecord.caseId + "/report.xml");
			// One WebReport is stored and the file is closed with its root tag.
			assertTrue(report, report.endsWith("</WebPortalCase>") && report.split("<WebReport>").length == 2);
			assertTrue(read(wc.currentRecord.caseId + "/result.xml").contains("<mSuccTimes>1</mSuccTimes>"));
		}
	}

	/** A page that names an access controller but no login path is no portal page: no login is tried. */
	@Test
	public void pageWithoutLoginPathIsNoPortal() throws Exception {
		List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 takes any free port. The page names an access controller but has no login path
		// field.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", ex -> {
			seen.add(ex.getRequestMethod());
			byte[] page = "<html><script>\nwlanacname='ac1';\n</script></html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		site.start();
		try {
			WebCfg cfg = new WebCfg();
			cfg.operators = "CMCC";
			cfg.userName = "alice";
			cfg.password = "pw1";
			cfg.testAddress = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
			cfg.totalTestTimes = 1;
			wc.process(cfg);
			WebPortalAct act = start(new Intent(RuntimeEnvironment.getApplication(), WebPortalAct.class)).get();
			host(act, () -> dialogText() != null);
			assertEquals(act.getString(R.string.web_error_info_1), dialogText());
			// Only the one GET reached the site; no login POST followed.
			assertEquals(Arrays.asList("GET"), seen);
			ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
			assertEquals(0, wc.getState());
		} finally {
			site.stop(0);
		}
	}

	/** A config whose operator, user name, password and test address were never set is saved and loads back. */
	@Test
	public void configWithoutTextsSavesAndLoads() throws Exception {
		String dir = StoragePaths.CASE_DIR + "WebPortalCase";
		wc.process(new WebCfg());
		// Writing and then validating the config folder both return 0, and texts that were never
		// set come back as empty strings.
		assertEquals(0, wc.processText(dir));
		wc.process(new WebCfg());
		assertEquals(0, wc.validate(dir));
		WebCfg cfg = ((WebBriefRecord) wc.getData()).webCfg;
		assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(cfg.operators, cfg.userName, cfg.password, cfg.testAddress));
	}

	// ---- helpers

	/** A two-round run as the parameter screen hands it on. */
	WebPortalAct run(String user, String password, boolean saveLoginState) {
		WebCfg cfg = new WebCfg();
		cfg.operators = "CMCC";
		cfg.userName = user;
		cfg.password = password;
		cfg.testAddress = "http://www.qq.com/";
		// Two rounds per run, which the request counts in portalAnswersStopOrFailTheRun assume.
		cfg.totalTestTimes = 2;
		cfg.saveLoginState = saveLoginState;
		wc.process(cfg);
		return start(new Intent(RuntimeEnvironment.getApplication(), WebPortalAct.class)).get();
	}

	/** A request of the test's own to the portal, from this machine's address as the app's are. */
	static void post(String path, String form) throws Exception {
		// A POST to port 80 on loopback, sent from the same client address the app uses, so the
		// portal treats it as coming from the app's client.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Any answer other than 200 fails the calling test.
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}

	static ActivityController<WebPortalAct> start(Intent i) {
		return Robolectric.buildActivity(WebPortalAct.class, i).setup();
	}

	/** Plays the browser: Robolectric's WebView loads nothing, so each page shown is finished here. */
	static void host(WebPortalAct a, BooleanSupplier done) throws Exception {
		// Each pass sleeps 20 ms of real time and advances the main looper 250 ms. A new
		// loadDataWithBaseURL result, compared by identity, is reported as fully loaded exactly
		// once. The loop gives up after 30 s.
		WebView web = a.findViewById(R.id.load_webview);
		Object shown = null;
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Object page = shadowOf(web).getLastLoadDataWithBaseURL();
			if (page != shown) {
				shown = page;
				shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
			}
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	static void await(BooleanSupplier c) throws Exception {
		// Waits up to 10 s, running all due main looper work every 50 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", c.getAsBoolean());
	}

	static int time(WebReport r, int step) {
		// Maps a step index in PortalAction order to that step's time.
		return new int[] { r.portalUsedTime, r.loginUsedTime, r.webUsedTime, r.logoutUsedTime }[step];
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog was shown, when the latest dialog is closed, or when it has no info
		// text view.
		TextView info = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.home_dialog_info);
		return info == null ? null : info.getText().toString();
	}
}
