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
import android.widget.EditText;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.web.WebBriefRecord;
import com.telritra.btfimobilelite.entity.web.WebCfg;
import com.telritra.btfimobilelite.entity.web.WebReport;
import com.telritra.btfimobilelite.entity.web.WebTestResult;
import com.telritra.btfimobilelite.ui.cases.WebParamAct;
import com.telritra.btfimobilelite.ui.cases.WebPortalAct;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.TextUtil;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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

/** Web portal: parameter screen -> four-step rounds against the portal stand-in -> stored run -> replay. */
@RunWith(RobolectricTestRunner.class)
public class WebPortalJobsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	WebPortalCase wc;
	static final int[] SUCC = { R.id.portal_succ_times_info, R.id.login_succ_times_info, R.id.web_succ_times_info,
			R.id.logout_succ_times_info };
	static final int[] AVG = { R.id.portal_average_time, R.id.login_average_time, R.id.web_average_time,
			R.id.logout_average_time };
	static final int[] USED = { R.id.portal_open_time, R.id.login_open_time, R.id.web_open_time, R.id.logout_open_time };
	static final int[] CHART = { R.id.portal_chart, R.id.login_chart, R.id.web_chart, R.id.logout_chart };

	@Before
	public void prime() throws Exception {
		StoragePaths.ROOT_DIR = tmp.newFolder("record").getPath() + "/";
		StoragePaths.CASE_DIR = tmp.newFolder("case").getPath() + "/";
		// the service as InitTask leaves it on a CMCC network
		primeService().testConfig.ssid = "CMCC";
		wc = (WebPortalCase) TestCaseManager.getInstance().getCaseById(261);
	}

	@Test
	public void twoRoundRunFromParamsIsTimedStoredAndReopened() throws Exception {
		try (CaptivePortalServer portal = new CaptivePortalServer(80)) {
			WebParamAct param = Robolectric.buildActivity(WebParamAct.class).setup().get();
			((EditText) param.findViewById(R.id.web_param_user)).setText("alice");
			((EditText) param.findViewById(R.id.web_param_password)).setText("pw1");
			((EditText) param.findViewById(R.id.param_total_testimes)).setText("2");
			param.findViewById(R.id.rb_co_dot_x3).performClick();
			param.findViewById(R.id.web_param_confirm).performClick();
			assertTrue(param.isFinishing());
			String cfg = read(StoragePaths.CASE_DIR + "WebPortalCase/WebPortalCfg.xml");
			assertTrue(cfg, cfg.contains("<UserName>alice</UserName>") && cfg.contains("<TotalTestTimes>2</TotalTestTimes>")
					&& cfg.contains("<TestAddress>http://www.sogou.com/</TestAddress>"));
			Intent next = shadowOf(param).getNextStartedActivity();
			assertEquals(WebPortalAct.class.getName(), next.getComponent().getClassName());

			ActivityController<WebPortalAct> ctl = start(next);
			WebPortalAct act = ctl.get();
			host(act, () -> wc.getState() == 0);
			String dir = wc.currentRecord.caseId;
			assertEquals(8, portal.requests.size());
			for (int r = 0; r < 2; r++) {
				String login = portal.requests.get(4 * r + 1);
				assertEquals("GET / ", portal.requests.get(4 * r));
				assertTrue(login, login.startsWith("POST /login.do ") && login.contains("&staticpassword=pw1&")
						&& login.contains("&wlanacssid=CMCC&") && login.contains("&staticusername=alice&wlanacname=ac1"
								+ "&wlanacip=10.0.0.1&wlanuserip=10.0.0.2"));
				assertEquals("GET / ", portal.requests.get(4 * r + 2));
				assertTrue(portal.requests.get(4 * r + 3).startsWith("POST /logout.do button2="));
			}
			assertEquals(act.getString(R.string.web_test_over), toast());
			assertEquals("Successes: 2", text(act, R.id.web_succ_times));
			// per step: max/min/average of the two step times, shown and stored
			WebTestResult res = wc.currentRecord.webResult;
			int[][] stats = { { res.portalTimeMax, res.portalTimeMin, res.portalTimeAve },
					{ res.loginTimeMax, res.loginTimeMin, res.loginTimeAve },
					{ res.webUrlTimeMax, res.webUrlTimeMin, res.webUrlTimeAve },
					{ res.logoutTimeMax, res.logoutTimeMin, res.logoutTimeAve } };
			for (int i = 0; i < 4; i++) {
				List<WebReport> reps = wc.getRecordList(PortalAction.values()[i]);
				int a = time(reps.get(0), i), b = time(reps.get(1), i);
				assertEquals(Math.max(a, b), stats[i][0]);
				assertEquals(Math.min(a, b), stats[i][1]);
				assertEquals((a + b) / 2, stats[i][2]);
				assertEquals("Time used: " + TextUtil.formatDuration(b), text(act, USED[i]));
				assertEquals("Average time: " + TextUtil.formatDuration(stats[i][2]), text(act, AVG[i]));
				assertEquals("Successes: 2", text(act, SUCC[i]));
			}
			assertEquals(2, read(dir + "/report.xml").split("<WebReport>", -1).length - 1);
			String result = read(dir + "/result.xml");
			for (String tag : new String[] { "realTestTimes", "mSuccTimes", "portalSuccTimes", "loginSuccTimes",
					"webSuccTimes", "logoutSuccTimes" }) {
				assertTrue(tag, result.contains("<" + tag + ">2</" + tag + ">"));
			}
			// leaving the finished run keeps it
			ctl.pause().stop();
			assertEquals(dir, ((WebBriefRecord) wc.getRecords().get(0)).caseId);
			assertEquals(1, wc.getRetryCount());

			WebPortalAct rec = start(new Intent(RuntimeEnvironment.getApplication(), WebPortalAct.class)
					.putExtra("key_load_record", dir)).get();
			await(() -> text(rec, R.id.web_current_times).equals("Rounds run: 2"));
			assertEquals(rec.getString(R.string.web_test_record), text(rec, R.id.tvTitile));
			for (int i = 0; i < 4; i++) {
				assertEquals("Successes: 2", text(rec, SUCC[i]));
				assertEquals("Average time: " + TextUtil.formatDuration(stats[i][2]), text(rec, AVG[i]));
				assertEquals(1, ((ViewGroup) rec.findViewById(CHART[i])).getChildCount());
			}
		}
	}

	/** Fields come from the last match with quotes dropped; a missing one is null. */
	@Test
	public void portalFieldsAreReadFromTheLastMatch() {
		WebPortalCase2 engine = new WebPortalCase2(wc);
		String page = "var httpsPath='http://a:8080';\nwlanuserip='1.1.1.1';\nwlanuserip='2.2.2.2';\nwlanacname='ac 9';";
		assertEquals("http://a:8080", engine.getRegularValue2("httpsPath=.*'", page));
		assertEquals("2.2.2.2", engine.getRegularValue2("userip=.*'", page));
		assertEquals("ac 9", engine.getRegularValue2("wlanacname=.*'", page));
		assertNull(engine.getRegularValue2("httpPath=.*'", page));
		assertNull(engine.getRegularValue2("acip=.*'", page));
	}

	/**
	 * A round counts only when all four steps pass; a logout reply naming the failure is retried up to
	 * 3 times; a login errmsg passes unless it names the failure, which stops the run with its text
	 * and keeps nothing; a later page without portal fields offers to save and exit, which keeps the
	 * finished rounds.
	 */
	@Test
	public void failedStepsAreCountedAndPortalErrorsStopTheRun() throws Exception {
		try (CaptivePortalServer portal = new CaptivePortalServer(80)) {
			String failed = RuntimeEnvironment.getApplication().getString(R.string.web_state_faile);
			portal.queue("POST /login.do", "<html>\nerrmsg='welcome';\n</html>", 1);
			portal.queue("POST /logout.do", "<p>" + RuntimeEnvironment.getApplication().getString(R.string.web_logout_fail), 3);
			WebPortalAct act = run(2);
			host(act, () -> wc.getState() == 0);
			List<String> seen = new ArrayList<>();
			for (String r : portal.requests) {
				seen.add(r.substring(0, r.indexOf(' ', 5)));
			}
			assertEquals(10, seen.size());
			assertEquals("POST /logout.do", seen.get(5));
			assertEquals("GET /", seen.get(6));
			WebTestResult res = wc.currentRecord.webResult;
			assertEquals(1, res.successTimes);
			assertEquals(2, res.realTestTimes);
			assertEquals(2, res.loginSuccTimes);
			assertEquals(2, res.webSuccTimes);
			assertEquals(1, res.logoutSuccTimes);
			assertEquals(res.logoutTimeMax, res.logoutTimeAve);
			assertEquals("Successes: 1", text(act, R.id.logout_succ_times_info));
			assertTrue(new File(wc.currentRecord.caseId, "result.xml").exists());

			portal.queue("POST /login.do", "<html>\nerrmsg='" + failed + "';\n</html>", 1);
			act = run(2);
			host(act, () -> dialogText() != null);
			assertEquals(failed, dialogText());
			String dir = wc.currentRecord.caseId;
			ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
			assertTrue(act.isFinishing());
			assertEquals(0, wc.getState());
			assertFalse(new File(dir).exists());

			portal.queue("GET /", CaptivePortalServer.portalPage("http://www.qq.com"), 2);
			portal.queue("GET /", "<html>no portal here</html>", 1);
			act = run(2);
			host(act, () -> dialogText() != null);
			assertEquals(act.getString(R.string.web_error_info_2), dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.warn_confirm).performClick();
			assertTrue(act.isFinishing());
			assertEquals(0, wc.getState());
			String report = read(wc.currentRecord.caseId + "/report.xml");
			assertTrue(report, report.endsWith("</WebPortalCase>") && report.split("<WebReport>").length == 2);
			assertTrue(read(wc.currentRecord.caseId + "/result.xml").contains("<mSuccTimes>1</mSuccTimes>"));
		}
	}

	// ---- helpers

	WebPortalAct run(int rounds) {
		WebCfg cfg = new WebCfg();
		cfg.operators = "CMCC";
		cfg.userName = "bob";
		cfg.password = "pw";
		cfg.testAddress = "http://www.qq.com/";
		cfg.totalTestTimes = rounds;
		wc.process(cfg);
		return start(new Intent(RuntimeEnvironment.getApplication(), WebPortalAct.class)).get();
	}

	static ActivityController<WebPortalAct> start(Intent i) {
		return Robolectric.buildActivity(WebPortalAct.class, i).setup();
	}

	/** Plays the browser: Robolectric's WebView loads nothing, so each page shown is finished here. */
	static void host(WebPortalAct a, BooleanSupplier done) throws Exception {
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
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", c.getAsBoolean());
	}

	static int time(WebReport r, int step) {
		return new int[] { r.portalUsedTime, r.loginUsedTime, r.webUsedTime, r.logoutUsedTime }[step];
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView info = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.home_dialog_info);
		return info == null ? null : info.getText().toString();
	}
}
