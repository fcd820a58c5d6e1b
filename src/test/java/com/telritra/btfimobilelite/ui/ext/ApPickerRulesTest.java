/*
 * Checks that the access point comparator follows whichever sort key the picker holds at the
 * moment it compares. It also checks that the picker's search narrows its displayed list by SSID
 * or MAC text, and that the neighbour cell adapter turns ASU signal values into dBm rows. The
 * comparator reads the key from the picker it was built with, so setting picker.sortKey between
 * compare calls switches the order. refreshList has to be called after each searchText change
 * before displayedResults is read.
 */
package com.telritra.btfimobilelite.ui.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.telephony.NeighboringCellInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.telritra.btfimobilelite.AppStartTest;
import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ScanResultInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The AP picker's four sort keys and its search, and the neighbour cell signal. */
@RunWith(RobolectricTestRunner.class)
public class ApPickerRulesTest {

	static ScanResultInfo ap(String ssid, String bssid, int level, int frequency) {
		ScanResultInfo info = new ScanResultInfo();
		info.ssid = ssid;
		info.bssid = bssid;
		info.level = level;
		info.frequency = frequency;
		return info;
	}

	static ScanResult scan(String ssid, String bssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		return r;
	}

	@Test
	public void sortKeysOrderApsAndSearchKeepsMatchesOnly() throws Exception {
		// The service is started before the picker is built. The raw scans differ in SSID case, so
		// the "LOB" search below shows that matching ignores case.
		AppStartTest.startService(new Intent(RuntimeEnvironment.getApplication(), BhuMobileService.class));
		List scans = new ArrayList(Arrays.asList(scan("Office", "00:0c:29:00:00:02"), scan("lobby", "00:11:22:33:44:55")));
		SelectApDialog picker = new SelectApDialog(null, scans);
		ApComparator order = new ApComparator(picker);
		// alpha is weaker (-70 against -40), on a higher frequency (5745 against 2412) and has the
		// lower MAC and lowercase SSID, so each key below has a known winner.
		ScanResultInfo alpha = ap("alpha", "00:0C:29:00:00:02", -70, 5745);
		ScanResultInfo beta = ap("Beta", "00:11:22:33:44:55", -40, 2412);

		assertTrue(order.compare(beta, alpha) < 0); // SIGNAL by default: strongest first
		picker.sortKey = SortKey.SSID;
		assertTrue(order.compare(alpha, beta) < 0); // case is ignored
		picker.sortKey = SortKey.CHANNEL;
		assertTrue(order.compare(beta, alpha) < 0); // lower frequency first
		picker.sortKey = SortKey.MAC;
		assertTrue(order.compare(alpha, beta) < 0);

		// Whitespace-only search text keeps both entries, so blank input works as no filter.
		picker.searchText = "  ";
		picker.refreshList();
		assertEquals(2, picker.displayedResults.size());
		picker.searchText = "LOB";
		picker.refreshList();
		assertEquals(1, picker.displayedResults.size());
		assertEquals("lobby", ((ScanResultInfo) picker.displayedResults.get(0)).ssid);
		// A fragment of the BSSID also matches, here the Office scan's.
		picker.searchText = "0c:29";
		picker.refreshList();
		assertEquals("Office", ((ScanResultInfo) picker.displayedResults.get(0)).ssid);
		picker.searchText = "nothing";
		picker.refreshList();
		assertEquals(0, picker.displayedResults.size());
	}

	@Test
	public void neighbourCellSignalIsConvertedFromAsu() {
		// The first cell has rssi 10 and cid 0x1234. The row shows the cid in decimal (4660) and
		// the signal as 2 × ASU − 113 dBm: 2 × 10 − 113 = −93, and 31 gives −51.
		NeighboringCellAdapter cells = new NeighboringCellAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList(new NeighboringCellInfo(10, 0x1234), new NeighboringCellInfo(31, 7)));
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// A null convertView makes the adapter inflate a fresh row for each call.
		View row = cells.getView(0, null, parent);
		assertEquals("4660", ((TextView) row.findViewById(R.id.cell_id)).getText().toString());
		assertEquals("-93 dBm", ((TextView) row.findViewById(R.id.rssi)).getText().toString());
		assertEquals("-51 dBm", ((TextView) cells.getView(1, null, parent).findViewById(R.id.rssi)).getText().toString());
	}
}
