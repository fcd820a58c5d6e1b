/*
 * Runs the app's update check end to end against a local HTTPS server that serves either a
 * properties file or a fake apk, depending on the path requested. Each test sets the props bytes
 * the server hands out, starts the service and waits for its first broadcast. It then drives the
 * check from the About button, from Home, or from a connectivity broadcast, and watches
 * ApkUpdater's state until it returns to STATE_NONE. The runner, the trust store properties set in
 * start and cleared in stop, and the reset of ApkUpdater.instance keep each test's TLS setup and
 * updater state apart.
 */
package com.telritra.btfimobilelite.webportal;

import static com.telritra.btfimobilelite.TestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.ui.AboutAct;
import com.telritra.btfimobilelite.ui.HomeAct;
import com.telritra.btfimobilelite.ui.UpdateVersionAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * J7: update check and download from About's button against a local https server (updates.example =
 * 127.0.0.1) whose self-signed certificate (src/test/resources/updates.p12) this JVM is told to trust.
 */
@RunWith(AppUpdateJobTest.Runner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads javax.net.ssl.trustStore when set
public class AppUpdateJobTest {
	/**
	 * Gives the app httpclient 4.5's org.apache.http, not android-all's partial copy, whose https
	 * factory it cannot use; the class named as well keeps this sandbox apart from the other tests'.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> c) throws InitializationError {
			super(c);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
			// Packages and classes marked as not acquired are loaded outside Robolectric's
			// instrumenting class loader, from the test classpath.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m)).doNotAcquirePackage("org.apache.http.")
					.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
		}
	}

	private HttpsServer server;
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile. Each
	 * check replaces it before clicking.
	 */
	private volatile byte[] props;
	/**
	 * The body served for every path that is not a properties file. Its MD5 is what the
	 * forced-update case sends as the right md5.
	 */
	private final byte[] apk = "PK-fake-apk-bytes".getBytes();

	@Before
	public void start() throws Exception {
		String keys = "src/test/resources/updates.p12";
		// Set before any connection is made, so the JDK's default TLS context trusts the server's
		// self-signed certificate. The same PKCS12 file supplies the server's own key below.
		System.setProperty("javax.net.ssl.trustStore", keys);
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// Null trust managers and a null random source take the defaults. The server only needs
		// key managers to present its certificate.
		tls.init(kmf.getKeyManagers(), null, null);
		// Binds the standard HTTPS port on loopback so https URLs without a port reach it. A
		// backlog of 0 takes the system default.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/wifioverlook/", ex -> {
			// Paths ending in .properties get the current props and everything else under
			// /wifioverlook/ gets the apk, so the version file and the download share one context.
			byte[] body = ex.getRequestURI().getPath().endsWith(".properties") ? props : apk;
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		// Drops the updater singleton, so each test starts from a fresh state rather than one an
		// earlier test left behind.
		ApkUpdater.instance = null;
	}

	@After
	public void stop() {
		// A delay of 0 frees port 443 at once for the next test's server.
		server.stop(0);
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
	}

	@Test
	public void aboutButtonChecksDownloadsAndInstalls() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reports a connected Wi-Fi network, so the check does not wait for connectivity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildService(BhuMobileService.class).create();
		// The service's first broadcast marks its start-up as done. No check is started before it.
		waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		ActivityController<AboutAct> ctl = Robolectric.buildActivity(AboutAct.class).setup();
		AboutAct about = ctl.get();
		ScreenState.initScreenMetrics(about);

		// a name that is no number, same version code -> "newest" toast
		check(about, "versionName=1.0.1\nversionCode=1\n");
		assertEquals(app.getString(R.string.update_it_has_been_newest_version), toast());

		// same version as installed -> "newest" toast
		check(about, "versionName=1.0\nversionCode=1\n");
		assertEquals(app.getString(R.string.update_it_has_been_newest_version), toast());

		// forced update, right md5 -> download, md5 check, UpdateVersionAct's install intent
		String apkUrl = "https://updates.example/wifioverlook/WiFiOverLook_2.0.apk";
		// Lowercase hex MD5 of the served apk bytes, so the downloaded file passes the check.
		String md5 = hex(MessageDigest.getInstance("MD5").digest(apk));
		check(about, "versionName=2.0\nversionCode=2\nforceUpdate=true\ntitle_1=Faster\ncontent_1=Quicker ping\napkPath=" + apkUrl + "\nmd5=" + md5 + "\n");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The feature header ends with the version name and code from the properties. The list
		// holds one row for the single title_1/content_1 pair.
		assertTrue(((TextView) dialog.findViewById(R.id.tv_apk_feature)).getText().toString().endsWith("v2.0Build2"));
		ListView features = dialog.findViewById(R.id.lv_apk_feature);
		assertEquals(1, features.getAdapter().getCount());
		// The check also stores the new version name in the version info file.
		assertTrue(new String(Files.readAllBytes(new File(StoragePaths.versionInfoPath).toPath())).contains("<NewVersionName>2.0</NewVersionName>"));
		dialog.findViewById(R.id.btn_update_now).performClick();
		// The download runs off the main thread, so waitFor keeps advancing the looper until the
		// install screen is started.
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(UpdateVersionAct.class.getName(), next.getComponent().getClassName());
		// Building UpdateVersionAct with the started intent makes it launch a view intent for the
		// downloaded apk in downloadDir.
		UpdateVersionAct install = Robolectric.buildActivity(UpdateVersionAct.class, next).setup().get();
		Intent view = shadowOf(install).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(new File(StoragePaths.downloadDir, "WiFiOverLook_2.0.apk").getAbsolutePath(), view.getData().getPath());
		ctl.pause().resume();

		// optional update, wrong md5 -> dialog, download with notification, md5 failure toast
		check(about, "versionName=2.0\nversionCode=2\nforceUpdate=false\ntitle_1=Faster\ncontent_1=Quicker ping\napkPath=" + apkUrl + "\nmd5=0000\n");
		// With forceUpdate false, the same button starts a download that shows one notification
		// and ends in the MD5 failure toast, since 0000 cannot match.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_update_now).performClick();
		waitFor(() -> app.getString(R.string.update_md5_vertify_failed).equals(toast()));
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void homeCheckWaitsForNetworkThenHomeShowsDialog() throws Exception {
		// Props are set before the service starts, because the check from Home fetches them as
		// soon as the network comes up.
		props = "versionName=2.0\nversionCode=2\ntitle_1=Faster\ncontent_1=Quicker ping\nmd5=0000\n".getBytes("ISO-8859-1");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening Home leaves the updater waiting for connectivity.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildService(BhuMobileService.class).create();
		waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		Robolectric.buildActivity(HomeAct.class).setup();
		assertEquals(UpdateState.STATE_WAIT_FOR_NETWORK, ApkUpdater.getInstance().getState());

		shadowOf(cm).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The connectivity broadcast resumes the waiting check. The optional-update dialog is
		// recognised by its save-cancel checkbox being present and visible.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.cb_save_cancel) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.cb_save_cancel).getVisibility());
	}

	@Test
	public void networkCheckWithNoScreenOpenStoresTheNewVersionAndEnds() throws Exception {
		props = "versionName=2.0\nversionCode=2\nmd5=0000\n".getBytes("ISO-8859-1");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildService(BhuMobileService.class).create();
		waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
		// a check that waited for the network, left by an earlier service
		ApkUpdater.getInstance().state = UpdateState.STATE_WAIT_FOR_NETWORK;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With no screen open, the check stores the version info and ends in STATE_NONE without
		// showing a dialog.
		waitFor(() -> ApkUpdater.getInstance().getState() == UpdateState.STATE_NONE);
		assertTrue(new String(Files.readAllBytes(new File(StoragePaths.versionInfoPath).toPath())).contains("<NewVersionName>2.0</NewVersionName>"));
	}

	private void check(AboutAct about, String properties) throws Exception {
		props = properties.getBytes("ISO-8859-1");
		about.findViewById(R.id.btn_update).performClick();
		waitFor(() -> ApkUpdater.getInstance().getState() == UpdateState.STATE_NONE);
		// After the state returns to none, the main looper is advanced a further 1.6 s, so
		// messages the check posted with a delay run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	/**
	 * Polls up to 200 × 25 ms, about 5 s of real time. Each pass advances the paused main looper
	 * 25 ms so results posted from background threads get handled. The final assert fails the test
	 * if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Two lowercase hex digits per byte. %02x prints a negative byte in its unsigned form, so a
	 * 16-byte digest gives 32 characters.
	 */
	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}
}
