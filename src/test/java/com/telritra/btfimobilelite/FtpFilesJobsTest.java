/*
 * Exercises the FTP test case end to end against an Apache FtpServer on loopback. Each test gets
 * fresh record and case folders through the static StoragePaths fields, a primed service, case 258
 * from TestCaseManager reset to a new FtpCfg, and a server with a fast anonymous user and a
 * rate-limited user sharing one home folder. The tests work through the parameter screen, the
 * local or remote file picker, the live run screen and the stored record, calling the case
 * directly where that is shorter. Because the case and the service instance are process-wide
 * singletons, prime resets the case and stopServer clears the service. The helpers at the end poll
 * with timeouts and idle the main looper, since transfers run on other threads and post their
 * updates back.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ftp.FtpBriefRecord;
import com.telritra.btfimobilelite.entity.ftp.FtpCfg;
import com.telritra.btfimobilelite.entity.ftp.FtpReport;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.FileManager;
import com.telritra.btfimobilelite.ui.HomeAct;
import com.telritra.btfimobilelite.ui.WifiInfoPopup;
import com.telritra.btfimobilelite.ui.cases.FtpAct;
import com.telritra.btfimobilelite.ui.cases.FtpParamAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.BhuFSExplorer;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.webportal.FtpCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** FTP upload/download (parameter screen, file picker, live screen, stored record) and the folder picker. */
@RunWith(RobolectricTestRunner.class)
public class FtpFilesJobsTest {
	/**
	 * 4 << 20 is 4,194,304 bytes, which is 4 MiB. The record screen shows this as "4.0MB", and at
	 * the slow user's 512 KB/s a full transfer takes about 8 s, long enough to stop mid-way.
	 */
	static final int SIZE = 4 << 20;
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	FtpServer server;
	int port;
	File home;
	FtpCase fc;

	@Before
	public void prime() throws Exception {
		// The trailing slash is needed because the code builds paths by concatenation, for example
		// CASE_DIR + "FtpCase/FtpCfg.xml".
		StoragePaths.ROOT_DIR = tmp.newFolder("record").getPath() + "/";
		StoragePaths.CASE_DIR = tmp.newFolder("case").getPath() + "/";
		// Gives ScreenState's static screen size a fixed value, the one the UI code reads when it
		// lays out.
		ScreenState.screenWidth = 1080;
		ScreenState.screenHeight = 1920;
		primeService();
		// The case comes from the singleton TestCaseManager and can carry state between tests, so
		// it is handed a freshly constructed FtpCfg before each test.
		fc = (FtpCase) TestCaseManager.getInstance().getCaseById(258);
		fc.process(new FtpCfg());

		// server: anonymous (fast) and slow/pw (512 KB/s), both writing into home with pub/big.bin
		home = tmp.newFolder("home");
		// Both users' home holds pub/big.bin, so remote listings show a pub folder and downloads
		// have a known 4 MiB source to compare against.
		random(new File(home, "pub/big.bin"), SIZE);
		// Binding port 0 lets the OS pick a free port; the socket is closed so that the FTP
		// listener can take that port.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		sf.addListener("default", lf.createListener());
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		um.save(user("anonymous", null, new WritePermission()));
		// 512 << 10 is 524,288 bytes per second in each direction, which makes the slow user's 4
		// MiB transfer take about 8 s.
		um.save(user("slow", "pw", new WritePermission(), new TransferRatePermission(512 << 10, 512 << 10)));
		sf.setUserManager(um);
		server = sf.createServer();
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		// The server is stopped after every test because prime picks a new port and starts a new
		// server each time.
		server.stop();
		set(BhuMobileService.class, null, "instance", null); // the next test class starts its own
	}

	@Test
	public void uploadFromLocalPickerToStoredRecord() throws Exception {
		// The file is written into the picker's default root, so it appears in the first listing
		// without any navigation.
		File local = random(new File(StoragePaths.defaultRootPath, "up.bin"), SIZE);
		// The extra folder is there so the picker's ordering can be checked against a file in the
		// same folder.
		new File(StoragePaths.defaultRootPath, "adir").mkdirs();
		FtpParamAct param = Robolectric.buildActivity(FtpParamAct.class).setup().get();
		setMode(param, false);
		type(param, "127.0.0.1", port);
		click(param, R.id.ftp_param_file_ope_btn);
		Intent pick = shadowOf(param).getNextStartedActivity();
		// Robolectric only records the picker request, so the picker is built from that intent by
		// hand.
		BhuFSExplorer explorer = Robolectric.buildActivity(BhuFSExplorer.class, pick).setup().get();
		List names = names(explorer);
		assertTrue(names.indexOf("adir") < names.indexOf("up.bin")); // folders first
		choose(explorer, "up.bin");
		assertEquals(local.getAbsolutePath(), shadowOf(explorer).getResultIntent().getStringExtra("FileSelected"));
		// Robolectric does not route the picker's result back by itself, so the parameter screen
		// is handed it as onActivityResult would receive it.
		shadowOf(param).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());

		FtpAct act = confirmAndRun(param);
		// The upload lands in the server home under its local file name, with every byte
		// transferred.
		assertEquals(SIZE, new File(home, "up.bin").length());
		assertEquals("100%", text(act, R.id.tvPercent).trim());
		FtpBriefRecord r = stored(1);
		assertFalse(r.ftpCfg.isFtpDownload);
		assertEquals(local.getAbsolutePath(), r.ftpCfg.uploadPath);
		// transferLength is a double, so it is compared with a delta of 0, meaning an exact match.
		assertEquals(SIZE, r.ftpResult.transferLength, 0);
	}

	@Test
	public void downloadFromHomeTileAndRemotePickerToStoredRecordAndReopen() throws Exception {
		// A full start is needed so that HomeAct finds a created service, where the other tests
		// only prime one.
		AppStartTest.primeDevice("CMCC");
		AppStartTest.startService(new Intent(RuntimeEnvironment.getApplication(), BhuMobileService.class));
		HomeAct homeAct = Robolectric.buildActivity(HomeAct.class).setup().windowFocusChanged(true).get();
		ViewGroup pages = (ViewGroup) homeAct.findViewById(R.id.scroll_layout);
		((AdapterView) ((ViewGroup) pages.getChildAt(0)).getChildAt(0)).performItemClick(null, 1, 1);
		tileChoice(R.id.home_case_start);
		Intent open = shadowOf(homeAct).getNextStartedActivity();
		assertEquals(FtpParamAct.class.getName(), open.getComponent().getClassName());
		FtpParamAct param = Robolectric.buildActivity(FtpParamAct.class, open).setup().get();
		setMode(param, true);
		type(param, "127.0.0.1", port);
		click(param, R.id.ftp_param_file_ope_btn);
		Intent pick = shadowOf(param).getNextStartedActivity();
		BhuFSExplorer explorer = Robolectric.buildActivity(BhuFSExplorer.class, pick).setup().get();
		// Remote listings arrive from the FTP connection on another thread, so the test polls
		// until the folder shows before clicking it.
		await(() -> names(explorer).contains("pub"));
		choose(explorer, "pub");
		await(() -> names(explorer).contains("big.bin"));
		choose(explorer, "big.bin");
		// The selected path is relative to the FTP user's home, where the server holds
		// pub/big.bin.
		assertEquals("/pub/big.bin", shadowOf(explorer).getResultIntent().getStringExtra("FileSelected"));
		shadowOf(param).receiveResult(pick, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());

		FtpAct act = confirmAndRun(param);
		// The downloaded copy in DOWNLOAD_PATH must match the server's file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(new File(home, "pub/big.bin").toPath()),
				Files.readAllBytes(new File(StoragePaths.DOWNLOAD_PATH, "big.bin").toPath())));
		assertFalse(act.findViewById(R.id.btnControl).isEnabled());
		// Exactly one chart view is expected in the chart layout once the run ends.
		assertEquals(1, ((ViewGroup) act.findViewById(R.id.layoutChart)).getChildCount());
		FtpBriefRecord r = stored(1);
		assertTrue(r.ftpCfg.isFtpDownload);
		assertEquals(100, r.ftpResult.progress);
		assertEquals(SIZE, r.ftpResult.totalLength, 0);

		// the record list reopens it
		fc.getTestTimes().clear();
		// key_load_record carries the run directory, which caseId holds for stored records.
		FtpAct rec = Robolectric.buildActivity(FtpAct.class, new Intent().putExtra("key_load_record", r.caseId)).setup().get();
		// "4.0MB" is 4,194,304 bytes divided by 1,048,576 and shown to one decimal.
		await(() -> !fc.getTestTimes().isEmpty() && "4.0MB".equals(text(rec, R.id.tvRightAbove)));
		assertEquals(rec.getString(R.string.ftp_test_record), text(rec, R.id.tvTitile));
		rec.findViewById(R.id.ivShowConfig).performClick(); // the popup lists the run's settings
		// The popup opened by the config button is the latest popup window; its holder's items are
		// flattened to a string so that one check can find the remote path, the address and the
		// download label.
		String rows = ((WifiInfoPopup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()).getHolder().items.toString();
		assertTrue(rows, rows.contains("/pub/big.bin") && rows.contains("127.0.0.1") && rows.contains(rec.getString(R.string.ftp_down_type)));
	}

	/** Input checks of the parameter screen: first error wins, nothing saved or started. */
	@Test
	public void paramScreenRefusesBadInput() throws Exception {
		FtpParamAct param = Robolectric.buildActivity(FtpParamAct.class).setup().get();
		setMode(param, false);
		// Each row holds an IP, a port and the string resource name of the expected toast. The
		// rows follow the order of the checks, and each row fixes the error of the row before. The
		// last row is fully valid except that no upload file has been chosen.
		String[][] cases = {{"", "21", "param_check_ip_null"}, {"300.1.1.1", "21", "param_check_ip_correct"},
				{"127.0.0.1", "", "param_check_port_null"}, {"127.0.0.1", "70000", "param_check_port_correct"},
				{"127.0.0.1", "21", "param_upload_fileaddress_null"}};
		for (String[] c : cases) {
			((EditText) param.findViewById(R.id.ftp_param_ip)).setText(c[0]);
			((EditText) param.findViewById(R.id.ftp_param_port)).setText(c[1]);
			click(param, R.id.ftp_param_confirm);
			// The message resource is looked up by name at run time so the table can list the
			// names as strings.
			int id = param.getResources().getIdentifier(c[2], "string", param.getPackageName());
			assertEquals(param.getString(id), toast());
		}
		assertFalse(param.isFinishing());
		// None of the five confirms may write the config file that a successful confirm writes.
		assertFalse(new File(StoragePaths.CASE_DIR + "FtpCase/FtpCfg.xml").exists());
	}

	/**
	 * Speed figures and error paths: a stopped slow transfer keeps its run with max/min taken over the
	 * per-second samples and a truncated percent; a missing remote file stores nothing.
	 */
	@Test
	public void stopKeepsRunWithSampleFiguresAndMissingFileStoresNothing() throws Exception {
		// The slow user with password "pw" limits the transfer to 512 KB/s, so it is still running
		// when it is stopped.
		FtpCfg cfg = cfg("slow", "/pub/big.bin");
		fc.process(cfg);
		FtpAct act = Robolectric.buildActivity(FtpAct.class).setup().get();
		// Waits for at least two speed samples so that max and min are taken over more than one
		// value.
		await(() -> fc.getTestTimes().size() >= 2);
		click(act, R.id.btnControl);
		// State 0 together with the stop toast marks the stopped run as fully ended and stored.
		await(() -> fc.getState() == 0 && act.getString(R.string.ftp_stop_over).equals(toast()));
		FtpBriefRecord r = stored(1);
		// A copy is taken so that the loop works on a fixed list.
		List<FtpReport> samples = new ArrayList<FtpReport>(fc.getTestTimes());
		// min starts at Double.MAX_VALUE so the first sample always replaces it, and max starts at
		// 0 since speeds are not negative.
		double max = 0, min = Double.MAX_VALUE;
		for (FtpReport s : samples) {
			max = Math.max(max, s.transSpeed);
			min = Math.min(min, s.transSpeed);
		}
		assertEquals(max, r.ftpResult.maxSpeed, 0);
		assertEquals(min, r.ftpResult.minSpeed, 0);
		assertTrue(r.ftpResult.minSpeed > 0);
		assertEquals(samples.get(samples.size() - 1).transLength, r.ftpResult.transferLength, 0);
		// The percent is truncated, not rounded. For example, 1,500,000 bytes of 4,194,304 gives
		// 150,000,000 / 4,194,304 = 35.76, stored as 35.
		assertEquals((int) (r.ftpResult.transferLength * 100 / SIZE), r.ftpResult.progress);
		assertTrue(r.ftpResult.progress > 0 && r.ftpResult.progress < 100);

		// The remote file does not exist, so this run has to end with the timeout toast instead of
		// a new record.
		fc.process(cfg(null, "/pub/none.bin"));
		Robolectric.buildActivity(FtpAct.class).setup();
		await(() -> fc.getState() == 0 && act.getString(R.string.ftp_socket_timeout).equals(toast()));
		// Only the stopped run above remains stored.
		assertEquals(1, fc.getRecords().size());
	}

	/** A config whose user name and password were never set is saved and loads back. */
	@Test
	public void configWithoutUserSavesAndLoads() throws Exception {
		// Both calls work on the folder where the case keeps its FtpCfg, and both return 0 here.
		String dir = StoragePaths.CASE_DIR + "FtpCase";
		assertEquals(0, fc.processText(dir));
		assertEquals(0, fc.validate(dir));
		// The address is the new FtpCfg's value, set in prime; the user name comes back as an
		// empty string even though it was never set.
		assertEquals("192.168.101.1", ((FtpBriefRecord) fc.getData()).ftpCfg.address);
		assertEquals("", ((FtpBriefRecord) fc.getData()).ftpCfg.userName);
	}

	/** Folder picker: lists folders only, returns the checked one; an unreadable folder shows an empty list. */
	@Test
	public void fileManagerPicksFolder() throws Exception {
		File root = tmp.newFolder("pick");
		new File(root, "a").mkdirs();
		new File(root, "b").mkdirs();
		new File(root, "f.txt").createNewFile();
		// isFileShow false makes the manager list folders only; defaultPath is the folder it opens
		// in.
		Intent in = new Intent().putExtra("defaultPath", root.getPath()).putExtra("isFileShow", false).putExtra("operate", 5);
		FileManager fm = Robolectric.buildActivity(FileManager.class, in).setup().get();
		ListView list = (ListView) fm.findViewById(R.id.itemlist);
		// Only a and b are listed; f.txt is hidden because files are not shown.
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// A fresh row is built for each position, and its checkbox is ticked for folder b.
			View row = list.getAdapter().getView(i, null, list);
			if ("b".equals(((TextView) row.findViewById(R.id.name)).getText().toString()))
				((CheckBox) row.findViewById(R.id.fileCheckbox)).setChecked(true);
		}
		fm.findViewById(R.id.OkButton).performClick();
		// The manager returns result code 1 together with the path of the checked folder.
		assertEquals(1, shadowOf(fm).getResultCode());
		assertEquals(new File(root, "b").getPath(), shadowOf(fm).getResultIntent().getStringExtra("path"));

		// A path that does not exist lists nothing instead of failing.
		FileManager bad = Robolectric.buildActivity(FileManager.class, in.putExtra("defaultPath", root + "/none")).setup().get();
		assertEquals(0, ((ListView) bad.findViewById(R.id.itemlist)).getAdapter().getCount());
	}

	// ---- helpers

	FtpAct confirmAndRun(FtpParamAct param) throws Exception {
		// A valid confirm must finish the parameter screen, save FtpCfg.xml and start FtpAct, in
		// that order of checks.
		click(param, R.id.ftp_param_confirm);
		assertTrue(param.isFinishing());
		assertTrue(new File(StoragePaths.CASE_DIR + "FtpCase/FtpCfg.xml").exists());
		Intent next = shadowOf(param).getNextStartedActivity();
		assertEquals(FtpAct.class.getName(), next.getComponent().getClassName());
		FtpAct act = Robolectric.buildActivity(FtpAct.class, next).setup().get();
		// The run counts as done only when the case is back at state 0 and its run directory holds
		// result.xml.
		await(() -> fc.getState() == 0 && new File(fc.getData().caseId, "result.xml").exists());
		return act;
	}

	/** The one stored run, read back from its directory. */
	FtpBriefRecord stored(int count) {
		// count is the number of runs the test expects in the record list. Record 0 is returned,
		// and its directory name must be 23 characters long, the length WebRecordDirFilter
		// accepts, with report.xml written inside it.
		List records = fc.getRecords();
		assertEquals(count, records.size());
		FtpBriefRecord r = (FtpBriefRecord) records.get(0);
		assertEquals(23, new File(r.caseId).getName().length());
		assertTrue(new File(r.caseId, "report.xml").exists());
		return r;
	}

	/**
	 * Builds a download config against the local server with the fixed password "pw"; a null user
	 * is passed through unchanged.
	 */
	FtpCfg cfg(String user, String remote) {
		FtpCfg c = new FtpCfg();
		c.address = "127.0.0.1";
		c.port = port;
		c.userName = user;
		c.password = "pw";
		c.isFtpDownload = true;
		c.downPath = remote;
		return c;
	}

	/**
	 * Every user gets the same home folder, so uploads and the test file are shared between them.
	 */
	BaseUser user(String name, String password, Authority... auth) {
		BaseUser u = new BaseUser();
		u.setName(name);
		u.setPassword(password);
		u.setHomeDirectory(home.getAbsolutePath());
		u.setAuthorities(Arrays.asList(auth));
		return u;
	}

	static File random(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		byte[] b = new byte[size];
		// Seeding with the size gives the same content on every run for a given size.
		new Random(size).nextBytes(b);
		FileOutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();
		return f;
	}

	void setMode(FtpParamAct param, boolean download) throws Exception {
		// The private downloadMode field is read so the mode button is clicked only when the mode
		// differs, since each click flips it.
		Field f = FtpParamAct.class.getDeclaredField("downloadMode");
		f.setAccessible(true);
		if (f.getBoolean(param) != download)
			click(param, R.id.ftp_model);
	}

	/**
	 * The user field is emptied on every call.
	 */
	void type(FtpParamAct param, String ip, int port) {
		((EditText) param.findViewById(R.id.ftp_param_ip)).setText(ip);
		((EditText) param.findViewById(R.id.ftp_param_port)).setText("" + port);
		((EditText) param.findViewById(R.id.param_user)).setText("");
	}

	/** Clicks are accepted 1.5 s apart: the wait is skipped by clearing the last click time. */
	static void click(Activity a, int id) throws Exception {
		set(BaseActivity.class, a, "lastClickTime", 0L);
		a.findViewById(id).performClick();
		// Idling runs the handlers the click posted before the test carries on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List names(BhuFSExplorer explorer) {
		List names = new ArrayList();
		ListView lv = (ListView) explorer.findViewById(R.id.lvFile);
		// The adapter is null until the first listing loads, in which case an empty list is
		// returned; each row is a Map whose "Name" entry is the displayed name.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			names.add(((Map) lv.getAdapter().getItem(i)).get("Name"));
		return names;
	}

	static void choose(BhuFSExplorer explorer, String name) {
		ListView lv = (ListView) explorer.findViewById(R.id.lvFile);
		// The position is found by name; a name that is not listed gives -1.
		lv.performItemClick(null, names(explorer).indexOf(name), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void await(BooleanSupplier c) throws Exception {
		// Waits up to 30 s, idling the main looper on each 50 ms poll so that posted UI updates
		// run; the final assert checks the condition once more.
		long end = System.currentTimeMillis() + 30000;
		while (!c.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", c.getAsBoolean());
	}
}
