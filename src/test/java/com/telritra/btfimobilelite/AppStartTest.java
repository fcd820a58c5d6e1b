/*
 * Drives a cold start under Robolectric. The device is primed with mounted storage and a Wi-Fi
 * connection, the launcher activity is built, and the service start it requests is replayed by
 * hand. The test then waits out the background initialisation before checking Wi-Fi status,
 * preferences, the share picture and the hand-off to the guide screen. primeDevice and
 * startService are static so that the other test classes can reuse them to reach the same started
 * state. startService waits on two signals, a new INIT_ACTION broadcast and no thread running
 * InitTask, because either one alone could leave work still in flight.
 */
package com.telritra.btfimobilelite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.ui.GuideActivity;
import com.telritra.btfimobilelite.ui.InitAct;
import com.telritra.btfimobilelite.util.SharePicUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app as its host would: the launcher activity, then the service it asks for. Saves the
 * screen reached to target/start-screen.png (README: mvn -q test -Dtest=AppStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	/** Storage mounted, Wi-Fi on and connected to ssid at 192.168.1.100, no active network. */
	public static void primeDevice(String ssid) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setRssi(-55);
		// The shadow WifiManager hands this WifiInfo back from getConnectionInfo(), so the app
		// reads the primed SSID, BSSID and signal level from it.
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x6401A8C0;
		dhcp.netmask = 0x00FFFFFF;
		dhcp.gateway = 0x0101A8C0;
		dhcp.dns1 = 0x0101A8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * Creates the service from the start request and waits for InitTask's INIT_ACTION broadcast and
	 * for every InitTask to end, so that none runs on into the next test (two at once share the
	 * storage folders: one's first start deletes the share picture the other writes).
	 */
	public static BhuMobileService startService(Intent request) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		int sentBefore = initBroadcastsSent(app); // earlier tests' broadcasts may still be listed
		// Creates the service with the launcher's intent and delivers one start command with flags
		// 0 and start id 1, as the system would after startService.
		Robolectric.buildService(BhuMobileService.class, request).create().startCommand(0, 1);
		// Polls every 25 ms for at most 400 rounds, about 10 s. It stops once a new INIT_ACTION
		// has been counted and no thread is inside InitTask. On timeout it falls through without
		// failing, and the caller's assertions report what is missing.
		for (int i = 0; i < 400 && (initBroadcastsSent(app) == sentBefore || initTaskRunning()); i++) {
			Thread.sleep(25);
		}
		// Runs whatever the broadcast and InitTask posted to the main thread, so the returned
		// instance is in its settled state.
		shadowOf(Looper.getMainLooper()).idle();
		return BhuMobileService.getInstance();
	}

	/**
	 * Scans every live thread's stack for a frame of InitTask itself. A nested or anonymous class
	 * inside it has a $ suffix on its name and does not match this suffix test.
	 */
	private static boolean initTaskRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith(".control.InitTask")) {
					return true;
				}
			}
		}
		return false;
	}

	private static int initBroadcastsSent(Application app) {
		int count = 0;
		// The shadow application keeps every broadcast sent in this process, so the count is
		// compared against an earlier count rather than tested for presence.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if ("com.telritra.btfimobilelite.INIT_ACTION".equals(sent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void launcherStartsServiceAndRoutesToGuide() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof WiFiOverLookApplication);
		// a fresh process has no service yet (other test classes in this JVM may have left one)
		java.lang.reflect.Field instance = BhuMobileService.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		primeDevice("CMCC"); // getSSID() returns it quoted, as on a device

		// The manifest's launcher entry must resolve to InitAct; the rest of the test starts from
		// that intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(InitAct.class.getName(), launch.getComponent().getClassName());
		// setup() takes InitAct through create, start and resume, during which it asks for the
		// service; Robolectric records that request instead of starting the service.
		InitAct init = Robolectric.buildActivity(InitAct.class, launch).setup().get();
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals(BhuMobileService.class.getName(), request.getComponent().getClassName());

		BhuMobileService service = startService(request);
		ApConnectionInfo ap = service.getWifiStatus().connectionInfo;
		assertTrue(service.getWifiStatus().connected);
		assertEquals("CMCC", ap.ssid);
		assertEquals("192.168.1.100", ap.ipAddr);
		assertEquals("CIMSYS Inc", ap.company);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("btfi_version", 0));
		assertTrue(new File(SharePicUtil.picDir + "share_pic.png").length() > 0);

		// Advances the main looper's clock by 2.5 s so that delayed work posted up to then runs.
		// After that, InitAct must be finishing and must have started GuideActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(init.isFinishing());
		Intent next = shadowOf(init).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("first_started", false));

		View screen = Robolectric.buildActivity(GuideActivity.class, next).setup().get().getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; in NATIVE graphics mode draw() produces
		// real pixels, so the PNG shows the screen as rendered.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		// target/ may not exist when the test runs alone, so the parent folder is created first.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertTrue(png.length() > 0);
	}
}
