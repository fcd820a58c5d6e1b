/*
 * Tests the guide, the Home screen, its Wi-Fi popup and its Wi-Fi receiver against a service
 * started for real through AppStartTest, on a device primed with a "CMCC" network before each
 * test. Each test builds an activity with Robolectric and acts through clicks or system
 * broadcasts. It then runs the main looper so that handlers and receivers deliver before the
 * asserts. Home and the service share state such as the current case and wifiStatus, so results
 * are read from the service as well as from views.
 */
package com.telritra.btfimobilelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.telritra.btfimobilelite.AppStartTest;
import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.ui.cases.PingParamAct;
import com.telritra.btfimobilelite.ui.cases.WirelessInfoAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.DragGridView;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScrollLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Guide, home tiles, Wi-Fi popup, Wi-Fi tracking, each after a real start. */
@RunWith(RobolectricTestRunner.class)
public class HomeWifiJobsTest {
	private Application app;
	private BhuMobileService service;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppStartTest.primeDevice("CMCC");
		// The started service is kept so that tests can read and change its current case and
		// wifiStatus directly.
		service = AppStartTest.startService(new Intent(app, BhuMobileService.class));
	}

	private HomeAct openHome() {
		// Home is also given window focus after setup, so it is in the state of a visible, focused
		// screen.
		return Robolectric.buildActivity(HomeAct.class).setup().windowFocusChanged(true).get();
	}

	private static void idle() {
		// Runs every main-looper task due now; broadcasts and handler messages are delivered only
		// after this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void guideShowsOpenOnLastPageAndLeadsHome() {
		Intent intent = new Intent(app, GuideActivity.class).putExtra("first_started", true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		View open = guide.findViewById(R.id.open);
		((ViewPager) guide.findViewById(R.id.contentPager)).setCurrentItem(3);
		// setCurrentItem(3) is followed by 500 ms of looper time so that the page change finishes
		// and currentPage reaches 3, the page that shows the open button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(3, guide.currentPage);
		assertEquals(View.VISIBLE, open.getVisibility());
		open.performClick();
		// Clicking open must both start HomeAct and finish the guide.
		assertEquals(HomeAct.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void homeListsTilesOpensCasesAndWarns() {
		HomeAct home = openHome();
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.scroll_layout);
		// Two pages with eight tiles on the first; later tests use the same eight-per-page split
		// to find a tile.
		assertEquals(2, pages.getChildCount());
		DragGridView first = (DragGridView) ((android.view.ViewGroup) pages.getChildAt(0)).getChildAt(0);
		assertEquals(8, first.getAdapter().getCount());

		// Tile 0 opens a choice dialog titled for ping. Its start choice closes the dialog, starts
		// PingParamAct and sets case 257 as the service's current case.
		first.performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.ping_test_title), ((TextView) home.msgDialog.findViewById(R.id.title)).getText().toString());
		home.msgDialog.findViewById(R.id.home_case_start).performClick();
		assertFalse(home.msgDialog.isShowing());
		assertEquals(PingParamAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(257, service.getCurrentCase().getCaseId());
		// Tile 5 starts WirelessInfoAct directly, with no choice dialog in between.
		first.performItemClick(null, 5, 5);
		assertEquals(WirelessInfoAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// With connected cleared in the shared wifiStatus, the same start choice shows the
		// connect-Wi-Fi warning instead, and confirming it opens the system Wi-Fi settings.
		service.getWifiStatus().connected = false;
		first.performItemClick(null, 0, 0);
		home.msgDialog.findViewById(R.id.home_case_start).performClick();
		assertTrue(home.warnDialog.isShowing());
		assertEquals(app.getString(R.string.home_dialog_connect_wifi_info),
				((TextView) home.warnDialog.findViewById(R.id.home_dialog_info)).getText().toString());
		home.warnDialog.findViewById(R.id.warn_confirm).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

		// The first back press only shows the prompt toast; a second press finishes Home.
		home.onBackPressed();
		assertFalse(home.isFinishing());
		assertEquals(app.getString(R.string.home_back_pressed_prompt),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void wifiPopupShowsTenRowsAndLiveSignal() {
		HomeAct home = openHome();
		home.findViewById(R.id.home_show_config_info).performClick();
		WifiInfoPopup popup = (WifiInfoPopup) shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The popup's holder keeps the ten rows as maps, and each row's shown text is under the
		// "Value" key.
		List rows = popup.getHolder().items;
		assertEquals(10, rows.size());

		// An RSSI broadcast of -40 rewrites row 3 as "-40 dBm" once the looper runs.
		app.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -40));
		idle();
		assertEquals("-40 dBm", ((java.util.Map) rows.get(3)).get("Value"));

		// Disabling Wi-Fi swaps the rows for the holder's empty text.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		idle();
		assertEquals(app.getString(R.string.home_config_wifi_not_available), popup.getHolder().emptyText.getText().toString());
	}

	@Test
	public void wifiReceiverTracksConnectionAndScans() throws Exception {
		HomeAct home = openHome();
		final List<Message> posted = new ArrayList<Message>();
		// Home's handler is replaced so that every message it is sent is recorded.
		// Message.obtain(msg) keeps a copy because Android recycles a message after it is handled.
		home.handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				posted.add(Message.obtain(msg));
				return true;
			}
		});

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Office");
		shadowOf(info).setBSSID("00:0c:29:00:00:01");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// addNetwork gives an id the WifiManager knows, so the connection info refers to a
		// configured network.
		shadowOf(info).setNetworkId(wifi.addNetwork(new WifiConfiguration()));
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				1, 0, true, NetworkInfo.State.CONNECTED);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_WIFI_INFO, info));
		idle();
		assertEquals("Office", service.getWifiStatus().connectionInfo.ssid);
		// The company is resolved from the BSSID's vendor prefix, as this assertion expects.
		assertEquals("VMware, Inc.", service.getWifiStatus().connectionInfo.company);
		// The receiver reports the new connection to Home's handler, and this is the code the last
		// posted message carries.
		assertEquals(286327041, posted.get(posted.size() - 1).what);
		// a broadcast copy without BSSID gives way to the live connection info (CMCC)
		WifiInfo partial = ShadowWifiInfo.newInstance();
		shadowOf(partial).setSSID("Office");
		shadowOf(partial).setNetworkId(info.getNetworkId());
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected).putExtra(WifiManager.EXTRA_WIFI_INFO, partial));
		idle();
		assertEquals("CMCC", service.getWifiStatus().connectionInfo.ssid);

		// One scan result is made available so that the scan broadcast has something to forward.
		List<ScanResult> scans = Collections.singletonList(new ScanResult());
		shadowOf(wifi).setScanResults(scans);
		// While the current case is stored, the scan broadcast also updates that case's startTime,
		// on another thread.
		service.getCurrentCase().setStored(true);
		long before = service.getCurrentCase().startTime;
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
		// Scan results reach Home as a message whose obj is the list of results, here of size 1.
		Message scan = posted.get(posted.size() - 1);
		assertEquals(286327043, scan.what);
		assertEquals(1, ((List) scan.obj).size());
		// Polls at most 100 times at 20 ms for startTime to change, because the update is not made
		// on the test thread.
		for (int i = 0; i < 100 && service.getCurrentCase().startTime == before; i++) {
			Thread.sleep(20);
		}
		assertNotEquals(before, service.getCurrentCase().startTime);
		// Sets the case back to not stored after the check.
		service.getCurrentCase().setStored(false);
	}
}
