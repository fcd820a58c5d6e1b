/*
 * Checks MacCompanyDb's vendor lookup by MAC prefix and its channel text, then
 * BandwidthTestCase.calculateLevel on probe results built by hand. BhuMobileService is started
 * before the database singleton is fetched and initialised. level() refills the probe list of one
 * shared TestConfig on each call, so a single BandwidthTestCase serves every assert.
 */
package com.telritra.btfimobilelite.webportal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.telritra.btfimobilelite.AppStartTest;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.http.HttpResult;
import com.telritra.btfimobilelite.entity.onestep.TestConfig;
import com.telritra.btfimobilelite.util.MacCompanyDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules: vendor and channel text, and the bandwidth level from the probe delays. */
@RunWith(RobolectricTestRunner.class)
public class WirelessRulesTest {

	@Test
	public void vendorComesFromTheMacPrefixAndChannelFromTheFrequency() throws Exception {
		AppStartTest.startService(new Intent(RuntimeEnvironment.getApplication(), BhuMobileService.class));
		MacCompanyDb db = MacCompanyDb.getInstance();
		db.initDb(true);
		assertEquals("CIMSYS Inc", db.getCompanyViaMac("00:11:22:33:44:55"));
		assertEquals("VMware, Inc.", db.getCompanyViaMac("00:0c:29:ab:cd:ef"));
		// locally administered (bit 0x02): the first octet is masked and matched by suffix
		assertEquals("CIMSYS Inc", db.getCompanyViaMac("02:11:22:33:44:55"));
		// The first octet 06 sets bit 0x04 as well as 0x02, so unlike 02 above it is expected not
		// to fall back to the 00:11:22 vendor.
		assertEquals("UNKNOWN", db.getCompanyViaMac("06:11:22:33:44:55"));
		assertEquals("UNKNOWN", db.getCompanyViaMac("00:99:99:00:00:01"));
		// A string of only two octets is expected to give UNKNOWN rather than throw.
		assertEquals("UNKNOWN", db.getCompanyViaMac("00:11"));
		// The expected numbers follow 802.11 channel numbering: (2437 - 2407) / 5 = 6 on 2.4 GHz
		// and (5745 - 5000) / 5 = 149 on 5 GHz.
		assertEquals("Chan: 1 (2412MHz)", db.describeChannel(2412));
		assertEquals("Chan: 6 (2437MHz)", db.describeChannel(2437));
		assertEquals("Chan: 149 (5745MHz)", db.describeChannel(5745));
		assertEquals("Chan: 165 (5825MHz)", db.describeChannel(5825));
	}

	/** Average delays in ms, -1 for a probe without success. */
	private static int level(BandwidthTestCase test, int... delays) {
		TestConfig data = (TestConfig) test.getData();
		// The list is cleared because one config is reused across calls, and stale probes would
		// add to the sum.
		data.probeResults.clear();
		for (int delay : delays) {
			HttpResult probe = new HttpResult();
			probe.successCount = delay < 0 ? 0 : 3;
			probe.avrDelay = Math.max(delay, 0);
			data.probeResults.add(probe);
		}
		return test.calculateLevel(data);
	}

	/**
	 * The asserts trace the boundaries: a sum of 1500 ms gives 3, 1501 gives 2, 3000 gives 2 and
	 * 3001 gives 1; 10 + 10 + 3000 = 3020 also gives 1, and three failures give 0.
	 */
	@Test
	public void bandwidthLevelFallsWithTheSummedProbeDelays() {
		BandwidthTestCase test = new BandwidthTestCase();
		assertEquals(3, level(test, 400, 500, 600));
		assertEquals(2, level(test, 400, 500, 601));
		assertEquals(2, level(test, 1000, 1000, 1000));
		assertEquals(1, level(test, 1000, 1000, 1001));
		assertEquals(1, level(test, 10, 10, -1)); // a failed probe counts 3000 ms
		assertEquals(0, level(test, -1, -1, -1));
	}
}
