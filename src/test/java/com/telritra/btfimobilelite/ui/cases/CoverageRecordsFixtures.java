/*
 * Sets up the files and singletons that the coverage, record and export tests read. The storage
 * roots are moved under a temp folder, and the TestCaseManager and StatementsManager singletons
 * are cleared so they rebuild from those roots. The service is left in a connected state without
 * running its start. store and storeCoverage write record directories in the layout the app reads,
 * and cases() must be called after them so the fresh registry sees those records. await runs the
 * main looper while work on other threads finishes.
 */
package com.telritra.btfimobilelite.ui.cases;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Xml;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.TestParams;
import com.telritra.btfimobilelite.entity.coverage.CoverageBriefRecord;
import com.telritra.btfimobilelite.entity.coverage.SignalDot;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.webportal.StatementsManager;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.xmlpull.v1.XmlSerializer;

/** Storage, service and stored records as the app leaves them, for the coverage/records/export tests. */
class CoverageRecordsFixtures {
	/**
	 * Shared by the tests through a static import; each prime replaces it.
	 */
	static BhuMobileService service;

	/** Records and reports under root; a fresh case registry reading them; the service as InitTask leaves it. */
	static void prime(File root) throws Exception {
		// Both roots end in "/" because callers add directory names to them by plain string
		// joining.
		StoragePaths.ROOT_DIR = new File(root, "record").getPath() + "/";
		StoragePaths.statementsDir = new File(root, "statements").getPath() + "/";
		set(TestCaseManager.class, null, "instance", null);
		set(StatementsManager.class, null, "instance", null);
		// Built with get() only, so no start work of the service runs; its fields are filled in by
		// hand below.
		service = Robolectric.buildService(BhuMobileService.class).get();
		set(BhuMobileService.class, null, "instance", service);
		service.activities = new ArrayList();
		TestParams p = new TestParams();
		p.enabled = true;
		p.connected = true;
		p.connectionInfo = new ApConnectionInfo();
		set(BhuMobileService.class, service, "wifiStatus", p);
		// the screen size HomeAct records for the later screens
		ScreenState.screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
		ScreenState.screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	/** The case registry as the service holds it; built after the stored records are in place. */
	static TestCaseManager cases() throws Exception {
		set(BhuMobileService.class, service, "caseManager", TestCaseManager.getInstance());
		// The same instance that was just stored in the service, since getInstance now returns the
		// one it built.
		return TestCaseManager.getInstance();
	}

	/** Writes a record dir the way the case does: result.xml from the brief record, report.xml from its entries. */
	static String store(String caseName, long time, TestInfo rec, String reportTag, Object... reports) throws Exception {
		// The timestamp format always gives 23 characters: 4+2+2+2+2+2+3 digits plus six dashes.
		// The coverage test checks exactly that name length.
		String dir = StoragePaths.ROOT_DIR + caseName + "/" + DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", time);
		new File(dir).mkdirs();
		// The record's caseId is its directory path, and the tests compare that path with the
		// key_load_record extra a screen is opened with.
		rec.caseId = dir;
		rec.testTimeMillis = time;
		XmlSerializer s = xml(dir + "/result.xml");
		rec.saveToXml(s);
		s.endDocument();
		s = xml(dir + "/report.xml");
		s.startTag(null, reportTag);
		for (Object r : reports) {
			// Reports are saved through reflection because the report classes share no common type
			// here; each one needs a public saveToXml(XmlSerializer).
			r.getClass().getMethod("saveToXml", XmlSerializer.class).invoke(r, s);
		}
		s.endTag(null, reportTag);
		s.endDocument();
		return dir;
	}

	/** A coverage record: brief and dot XML as CoverageInCase writes them, plus the dotsLayer.png image. */
	static String storeCoverage(long time, String ssid, int... rssi) throws Exception {
		String dir = StoragePaths.ROOT_DIR + "CoverageInCase/" + DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", time);
		new File(dir).mkdirs();
		CoverageBriefRecord rec = new CoverageBriefRecord();
		rec.testTimeMillis = time;
		rec.apInfo.wifi.ssid = ssid;
		rec.apInfo.wifi.bssid = "00:11:22:33:44:55";
		XmlSerializer s = xml(dir + "/coverInBriefData.xml");
		rec.saveToXml(s);
		s.endDocument();
		s = xml(dir + "/coverInDotData.xml");
		s.startTag(null, "CoverageInCase");
		for (int i = 0; i < rssi.length; i++) {
			// Dot i sits at x = 10·i, y = 20, so the rssi values -40, -60, -71 give dots at
			// (0,20), (10,20) and (20,20).
			SignalDot dot = new SignalDot(10 * i, 20);
			dot.setRssi(rssi[i]);
			dot.writeXml(s);
		}
		s.endTag(null, "CoverageInCase");
		s.endDocument();
		png(new File(dir, "dotsLayer.png"), 40, 30);
		return dir;
	}

	static XmlSerializer xml(String path) throws Exception {
		XmlSerializer s = Xml.newSerializer();
		s.setOutput(new OutputStreamWriter(new FileOutputStream(path), "UTF-8"));
		// Starts a UTF-8 document marked standalone; callers write their tags and then call
		// endDocument.
		s.startDocument("UTF-8", true);
		return s;
	}

	static File png(File f, int w, int h) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Every pixel gets one opaque colour, so the encoded PNG is never empty.
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The stream is closed by try-with-resources even if compress throws.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Runs the main looper (and its clock) until done holds, letting the app's threads work in between. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 400 rounds. Each round advances the looper clock by 50 ms and then sleeps 10 ms
		// of real time, which gives about 20 s of simulated time and at least 4 s of real time
		// before "timed out".
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		Assert.fail("timed out");
	}

	static void set(Class<?> c, Object o, String name, Object v) throws Exception {
		// getDeclaredField only searches c itself; a null o sets a static field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, v);
	}
}
