/*
 * Drives the AP scan, AP picker, AP locate, wireless info and bandwidth screens under Robolectric,
 * each reached by clicking its case's tile on the Home grid. Before each test the device is
 * primed, the Wi-Fi shadow gets a DHCP block and the service is started. The tests then fill the
 * Wi-Fi and telephony shadows and read views and package-visible fields of the screens. openTile
 * resolves a case id to its Home page and grid slot and starts the intent Home produced, while
 * idleUntil polls the main looper as the app's own threads run. The bandwidth test points the
 * probe sites at a local HTTP server and restores them afterwards.
 */
package com.telritra.btfimobilelite.ui.cases;

import static com.telritra.btfimobilelite.TestSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.telritra.btfimobilelite.AppStartTest;
import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.entity.http.HttpCfg;
import com.telritra.btfimobilelite.entity.onestep.TestConfig;
import com.telritra.btfimobilelite.ui.HomeAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScrollLayout;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import lib.chart.ChartCanvas;
import lib.chart.model.ChartSeries;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Issue 8: AP scan, AP picker, AP locate, wireless info and bandwidth test, each from its Home tile. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WirelessChartJobsTest {
	private Application app;
	private BhuMobileService service;
	private WifiManager wifi;
	/**
	 * 2437 MHz is channel 6 and 2412 MHz channel 1 in the 2.4 GHz band; 5745 MHz is in the 5 GHz
	 * band, so net5 only shows on the second pager page.
	 */
	private final ScanResult net1 = scan("Net1", "00:11:22:33:44:55", -50, 2437);
	private final ScanResult net2 = scan("Net2", "00:0c:29:00:00:02", -70, 2412);
	private final ScanResult net5 = scan("Net5", "08:00:27:00:00:05", -60, 5745);

	/** Connected to "CMCC" with the DHCP gateway (and address) at 127.0.0.1. */
	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppStartTest.primeDevice("CMCC");
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = dhcp.gateway = dhcp.dns1 = 0x0100007F;
		dhcp.netmask = 0x000000FF;
		shadowOf(wifi).setDhcpInfo(dhcp);
		// Started only after the Wi-Fi shadow is filled, so these values are already present when
		// the service is created.
		service = AppStartTest.startService(new Intent(app, BhuMobileService.class));
	}

	static ScanResult scan(String ssid, String bssid, int level, int frequency) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = level;
		r.frequency = frequency;
		// Every AP built here gets the same capability string; the tests vary only SSID, BSSID,
		// level and frequency.
		r.capabilities = "[WPA2-PSK-CCMP][ESS]";
		return r;
	}

	/** Taps the case's tile on the Home grid and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T openTile(int caseId, Class<T> screen) {
		HomeAct home = Robolectric.buildActivity(HomeAct.class).setup().windowFocusChanged(true).get();
		// The tile position is the case's index in the service's list. indexOf gives -1 for a case
		// not in it, which integer division turns into page 0 and slot -1.
		int index = service.getCaseList().indexOf(TestCaseManager.getInstance().getCaseById(caseId));
		// Eight tiles per page: index 11 falls on page 1, slot 3. The static current page is set
		// to that page before the click.
		ScreenState.currentPage = index / 8;
		ViewGroup page = (ViewGroup) ((ScrollLayout) home.findViewById(R.id.scroll_layout)).getChildAt(index / 8);
		((AdapterView) page.getChildAt(0)).performItemClick(null, index % 8, index % 8);
		// The click only records an intent. The screen is then built from that intent, so it
		// receives whatever extras Home put in it.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Runs the main looper until done holds, letting the app's threads work in between. */
	static void idleUntil(Callable<Boolean> done, long maxMillis) throws Exception {
		// Each round idles first and checks after, so done is tested at least once even if
		// maxMillis has already run out. The assertion fails only when a round ends past the
		// deadline.
		long end = System.currentTimeMillis() + maxMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the app's background threads time to post their next results before the looper
			// is idled again.
			Thread.sleep(20);
		}
	}

	static void touch(View v, int action) {
		// Down time and event time are the same instant, and the point is (2,2) in the view's own
		// coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 2, 2, 0));
	}

	@Test
	public void apScanListsAndChartsBothBandsAndHighlightsChosenAp() throws Exception {
		// Given in the order Net2, Net1, Net5; the screen reorders and splits them by band.
		shadowOf(wifi).setScanResults(Arrays.asList(net2, net1, net5));
		final ApScanAct act = openTile(1025, ApScanAct.class);
		final GridView grid = (GridView) act.findViewById(R.id.name_grid);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getVisibility() == View.VISIBLE;
			}
		}, 5000);
		assertEquals(View.GONE, act.findViewById(R.id.noap_info_tv).getVisibility());
		// The 2.4 GHz page holds only the two 2.4 GHz APs, strongest first: Net1 at -50 before
		// Net2 at -70.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("Net1", ((ApScanItem) grid.getAdapter().getItem(0)).getSsid());
		assertEquals("Net2", ((ApScanItem) grid.getAdapter().getItem(1)).getSsid());
		// one parabola per AP: -120 two channels away, the AP's level on its channel
		ChartSeries curve = act.chartSeries24.getSeriesAt(0);
		assertEquals("00:11:22:33:44:55", curve.getTitle());
		// Net1 is on channel 6, so its curve starts at 6 - 2 = 4, and point 10 is its peak at the
		// AP's own level.
		assertEquals(4.0, curve.getX(0), 1e-9);
		assertEquals(-120.0, curve.getY(0), 1e-6);
		assertEquals(-50.0, curve.getY(10), 1e-6);

		// Choosing Net1 fills the detail fields and draws its curve 6 px wide in red.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-50 dBm", text(act, R.id.scan_signal));
		assertEquals("Chan: 6 (2437MHz)", text(act, R.id.scan_channel));
		assertEquals("CIMSYS Inc", text(act, R.id.scan_company));
		assertEquals(6.0f, act.chart24.getSeriesRendererAt(0).lineWidth, 0);
		assertEquals(Color.RED, act.chart24.getSeriesRendererAt(0).color);

		ViewGroup chartBox = (ViewGroup) act.findViewById(R.id.layoutChart);
		ChartCanvas chart = (ChartCanvas) chartBox.getChildAt(0);
		// The chart is measured and laid out by hand at 480x320 so that draw has a size; more than
		// 100 pure red pixels shows the highlighted curve was actually painted.
		chart.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
		chart.layout(0, 0, 480, 320);
		Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		int red = 0;
		for (int x = 0; x < 480; x++) {
			for (int y = 0; y < 320; y++) {
				red += bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
			}
		}
		assertTrue(red > 100);
		// The rendered chart is also written under target as a PNG.
		new File("target").mkdirs();
		FileOutputStream png = new FileOutputStream("target/apscan-chart.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();

		((ViewPager) act.findViewById(R.id.vPager)).setCurrentItem(1);
		// Page 1 switches the label to 5G and the grid to the 5 GHz list, which holds only Net5.
		assertEquals("5G", text(act, R.id.show_24View));
		assertEquals("Net5", ((ApScanItem) grid.getAdapter().getItem(0)).getSsid());
		assertEquals(2.0, act.chartSeries5.getSeriesAt(0).getX(10), 1e-6);

		// Opens the interval picker. Pressing the fast option turns its text white, and releasing
		// it sets a 5000 ms refresh, shows 5S and hides the picker.
		act.findViewById(R.id.rlSortView).performClick();
		TextView fast = (TextView) act.findViewById(R.id.tv_apscan_fast);
		touch(fast, MotionEvent.ACTION_DOWN);
		assertEquals(Color.WHITE, fast.getCurrentTextColor());
		touch(fast, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5000, act.refreshInterval);
		assertEquals("5S", text(act, R.id.tvIntervalInSeconds));
		assertEquals(View.GONE, act.intervalView.getVisibility());

		// The scan case stays marked as stored while the screen is open, and Back clears the mark.
		assertTrue(service.getCurrentCase().isStored());
		act.onBackPressed();
		assertFalse(service.getCurrentCase().isStored());
	}

	@Test
	public void apPickerSortsFiltersAndHandsTheChosenApToTheScreen() throws Exception {
		shadowOf(wifi).setScanResults(Arrays.asList(net2, net1));
		ApScanAct act = openTile(1025, ApScanAct.class);
		// The panel gets a down and an up before the click, as a finger would send them.
		View panel = act.findViewById(R.id.apscan_selectap);
		touch(panel, MotionEvent.ACTION_DOWN);
		touch(panel, MotionEvent.ACTION_UP);
		panel.performClick();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		final ListView list = (ListView) dialog.findViewById(R.id.locate_selectap_lv);
		// A new scan fills the picker list, which must show both APs with Net1 at -50 first.
		wifi.startScan();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		}, 6000);
		assertEquals("Net1", ((ScanResultInfo) list.getAdapter().getItem(0)).ssid);

		((EditText) dialog.findViewById(R.id.select_ap_search)).setText("vmware");
		// The search 'vmware' matches neither SSID, yet one row is left: Net2, whose BSSID vendor
		// is shown later, so the filter also matches on the vendor.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// A touch down and up on the row picks it, closes the dialog and puts Net2's SSID, level
		// and vendor on the screen.
		touch(row, MotionEvent.ACTION_DOWN);
		touch(row, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("Net2", text(act, R.id.scan_ssid));
		assertEquals("-70 dBm", text(act, R.id.scan_signal));
		assertEquals("VMware, Inc.", text(act, R.id.scan_company));
		act.onBackPressed();
	}

	@Test
	public void apLocateFollowsTheChosenApAndBeeps() throws Exception {
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Net1", "00:11:22:33:44:55", -70, 2437)));
		final ApLocateAct act = openTile(1026, ApLocateAct.class);
		TextView hint = (TextView) act.findViewById(R.id.locate_wifi_disabled);
		// With no AP chosen the hint asks for one, and clicking it opens the picker.
		assertEquals(app.getString(R.string.coveragein_select_ap), hint.getText().toString());
		hint.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) dialog.findViewById(R.id.locate_selectap_lv);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		}, 5000);
		View row = list.getAdapter().getView(0, null, list);
		touch(row, MotionEvent.ACTION_DOWN);
		touch(row, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-70 dBm", text(act, R.id.scan_signal));
		// Once an AP is chosen, the selection panel is shown.
		assertEquals(View.VISIBLE, act.findViewById(R.id.locate_selectap).getVisibility());

		// the next scans and the 1 s refresh thread move the AP to -50 dBm, a 400 ms beep interval
		shadowOf(wifi).setScanResults(Arrays.asList(scan("Net1", "00:11:22:33:44:55", -50, 2437)));
		// Polls for up to 6 s while the screen's own refresh picks up the new scan result.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "-50 dBm".equals(text(act, R.id.scan_signal));
			}
		}, 6000);
		assertEquals(400, act.beepIntervalMs);

		((CheckBox) act.findViewById(R.id.locate_select_sound)).setChecked(true);
		// The sound pool plays only after the shadow reports the resource as loaded.
		shadowOf(act.soundPool).notifyResourceLoaded(R.raw.be, true);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(act.soundPool).wasResourcePlayed(R.raw.be);
			}
		}, 3000);

		// Turning Wi-Fi off swaps the hint text and unticks the sound box.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.locate_wifi_disabled), hint.getText().toString());
		assertFalse(((CheckBox) act.findViewById(R.id.locate_select_sound)).isChecked());

		// The player thread is taken before Back, which must end it within 3 s.
		Thread beep = act.soundPlayer;
		act.onBackPressed();
		beep.join(3000);
		assertFalse(beep.isAlive());
	}

	@Test
	public void wirelessInfoShowsWlanAndCellPagesWithLiveCharts() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ShadowTelephonyManager shadowPhone = shadowOf(phone);
		shadowPhone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowPhone.setNetworkOperatorName("TestOp");
		// For operator 46000 the first three digits are the MCC (460) and the rest the MNC (00),
		// as checked below.
		shadowPhone.setNetworkOperator("46000");
		shadowPhone.setNetworkCountryIso("cn");
		shadowPhone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(1234, 5678);
		shadowPhone.setCellLocation(cell);

		final WirelessInfoAct act = openTile(1028, WirelessInfoAct.class);
		assertEquals("CMCC", text(act, R.id.wifi_ssid));
		assertEquals("-55 dBm", text(act, R.id.wifi_rssi));
		assertEquals("CIMSYS Inc", text(act, R.id.wifi_company));
		assertEquals("127.0.0.1", text(act, R.id.wifi_gateway));

		// Written straight into the field; the mobile page must then show it as -73 dBm.
		act.mobileRssi = -73;
		((ViewPager) act.findViewById(R.id.wireless_view_pager)).setCurrentItem(1);
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		// The in-service state is set after the switch to the mobile page, and the operator,
		// network type, MCC/MNC and cell fields are checked once the looper has run.
		shadowPhone.setServiceState(inService);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TestOp", text(act, R.id.mobile_operator));
		assertEquals("LTE", text(act, R.id.mobile_nettype));
		assertEquals("460", text(act, R.id.mobile_mcc));
		assertEquals("00", text(act, R.id.mobile_mnc));
		assertEquals("1234", text(act, R.id.mobile_lac));
		assertEquals("5678", text(act, R.id.mobile_cellid));
		assertEquals("-73 dBm", text(act, R.id.mobile_rssi));
		// the mobile page starts its 1 s timer, whose ticks feed the mobile chart
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return act.mobileSamples.size() >= 2;
			}
		}, 5000);
		act.onBackPressed();
	}

	/** Opened before the service is up and with no scan case: Wi-Fi news and scan results still draw. */
	@Test
	public void apScanWithoutServiceOrScanCaseTakesItsMessages() throws Exception {
		// The scan case is taken out of the shared list and the service singleton is nulled
		// through reflection, so the screen starts with neither.
		List cases = TestCaseManager.getInstance().getTestCases();
		Object scanCase = TestCaseManager.getInstance().getCaseById(1025);
		int at = cases.indexOf(scanCase);
		cases.remove(scanCase);
		set(BhuMobileService.class, null, "instance", null);
		try {
			ApScanAct act = Robolectric.buildActivity(ApScanAct.class).setup().get();
			set(BhuMobileService.class, null, "instance", service);
			// The singleton is put back before the messages are sent; the Wi-Fi message and the
			// scan list must still reach the grid.
			act.getHandler().sendEmptyMessage(286327041);
			act.getHandler().sendMessage(android.os.Message.obtain(null, 286327043, Arrays.asList(net1)));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, ((GridView) act.findViewById(R.id.name_grid)).getAdapter().getCount());
		} finally {
			set(BhuMobileService.class, null, "instance", service);
			// Both are restored even on failure, and the case goes back at its old index so later
			// tile lookups keep their positions.
			cases.add(at, scanCase);
		}
	}

	/** Closed other than by Back (e.g. the system finishing it), the locate screen stops its refresh and frees its sound. */
	@Test
	public void apLocateDestroyedWithoutBackStopsAndReleases() throws Exception {
		org.robolectric.android.controller.ActivityController<ApLocateAct> screen = Robolectric.buildActivity(ApLocateAct.class).setup();
		ApLocateAct act = screen.get();
		// Running the lifecycle through destroy without Back must still clear active and drop the
		// sound pool.
		screen.pause().stop().destroy();
		assertFalse(act.active);
		assertEquals(null, act.soundPool);
	}

	/** After a roam the chart is cleared once, then grows again; an unknown GSM signal (ASU 99) keeps the last reading. */
	@Test
	public void wirelessInfoKeepsChartAfterRoamAndSkipsUnknownGsmSignal() throws Exception {
		ShadowTelephonyManager shadowPhone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		shadowPhone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		final WirelessInfoAct act = openTile(1028, WirelessInfoAct.class);
		// wifiSamples is private, so it is read through reflection.
		java.lang.reflect.Field f = WirelessInfoAct.class.getDeclaredField("wifiSamples");
		f.setAccessible(true);
		final List samples = (List) f.get(act);
		android.net.wifi.WifiInfo roamed = wifi.getConnectionInfo();
		// The connection moves to another BSSID, and initWifiInfo makes the service read it again
		// before the next update message.
		shadowOf(roamed).setBSSID("00:0c:29:00:00:02");
		shadowOf(wifi).setConnectionInfo(roamed);
		service.initWifiInfo();
		act.getHandler().sendEmptyMessage(286327041);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return samples.size() >= 1;
			}
		}, 5000);
		// A second update after the roam must not clear the chart again: at least one sample
		// stays.
		act.getHandler().sendEmptyMessage(286327041);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(samples.size() >= 1);

		act.mobileRssi = -73;
		// ASU 99 marks an unknown GSM reading, so the previous -73 must stay.
		shadowPhone.setSignalStrength(new android.telephony.SignalStrength() {
			public int getGsmSignalStrength() {
				return 99;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-73, act.mobileRssi);
		act.onBackPressed();
	}

	@Test
	public void bandwidthTestPingsGatewayProbesSitesAndRatesHigh() throws Exception {
		// Port 0 takes any free port, and every request gets a 200 with a body of 4096 zero bytes.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = new byte[4096];
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		// the probe sites keep their host names (mapped to 127.0.0.1 by the hosts file) on the server port
		List probes = ((TestConfig) TestCaseManager.getInstance().getCaseById(260).getData()).probes;
		// The case config is shared across tests, so the port is appended here and stripped again
		// in finally.
		for (Object probe : probes) {
			((HttpCfg) probe).address += ":" + server.getAddress().getPort();
		}
		try {
			final BandwidthAct act = openTile(260, BandwidthAct.class);
			assertEquals("IP: 127.0.0.1", text(act, R.id.tvIpAddr));
			// The whole run may take up to 40 s before the result panel appears.
			idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return act.findViewById(R.id.rlTestResult).getVisibility() == View.VISIBLE;
				}
			}, 40000);
			// Expects the high rating at 100%, a lower right value starting with 5, and each of
			// the three site times shown as two parts joined by ' / '.
			assertEquals(app.getString(R.string.bandwidth_high_connection), text(act, R.id.tvBandwidthResult));
			assertEquals("100%", text(act, R.id.tvPercent));
			assertTrue(text(act, R.id.tvRightBelow).startsWith("5"));
			for (int id : new int[] { R.id.tvSinaTestTime, R.id.tvBaiduTestTime, R.id.tvQqTestTime }) {
				assertTrue(text(act, id), text(act, id).contains(" / "));
			}
		} finally {
			server.stop(0);
			// The regex removes only the trailing port added above, leaving each address as it
			// was.
			for (Object probe : probes) {
				((HttpCfg) probe).address = ((HttpCfg) probe).address.replaceAll(":[0-9]+$", "");
			}
		}
	}
}
