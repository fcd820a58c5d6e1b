/*
 * Checks the shared helpers: IP address conversion and validation, signal level bands, time stamp
 * lengths, and file copy, clearing and removal. It also checks that one dismiss closes wait
 * dialogs, and that bundled data copies survive an output path that is a folder. The last test
 * primes the service singleton and clears its static instance again at the end, so later tests in
 * the same JVM do not see it.
 */
package com.telritra.btfimobilelite.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.telritra.btfimobilelite.TestSupport;
import com.telritra.btfimobilelite.control.BhuMobileService;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the shared helpers the start, home and tracking jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class SharedUtilRulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addressesAndSignalLevels() {
		// The int is read low byte first: 0xC0 becomes the first octet 192 and 0x01 the last,
		// giving 192.168.1.1.
		assertEquals("192.168.1.1", IpAddressUtil.intToInetAddress(0x0101A8C0).getHostAddress());
		assertEquals("255.255.255.0", IpAddressUtil.intToInetAddress(0x00FFFFFF).getHostAddress());
		assertTrue(IpAddressUtil.isValidIp("127.0.0.1"));
		assertTrue(IpAddressUtil.isValidIp("255.255.255.255"));
		assertFalse(IpAddressUtil.isValidIp("256.1.1.1"));
		assertFalse(IpAddressUtil.isValidIp("1.2.3"));
		assertFalse(IpAddressUtil.isValidIp("1.2.3.4.5"));
		assertFalse(IpAddressUtil.isValidIp("a.b.c.d"));
		assertFalse(IpAddressUtil.isValidIp(null));
		// The asserts pin the band edges: -60 still scores 80, -61 drops to 60, -80 still scores
		// 40 and -81 drops to 0.
		assertEquals(80, IpAddressUtil.getSignalLevel(-60));
		assertEquals(60, IpAddressUtil.getSignalLevel(-61));
		assertEquals(40, IpAddressUtil.getSignalLevel(-80));
		assertEquals(0, IpAddressUtil.getSignalLevel(-81));
	}

	@Test
	public void stampsAndFiles() throws Exception {
		// record folders are named with this stamp; the 23-char length is what the record filters accept
		assertEquals(23, DateUtil.format("yyyy-MM-dd-HH-mm-ss-SSS", 0L).length());
		// Only the length of the current stamp is checked, since its content depends on the clock.
		assertEquals(14, DateUtil.getTimeStamp().length());

		File tree = tmp.newFolder("tree");
		new File(tree, "sub").mkdirs();
		FileWriter w = new FileWriter(new File(tree, "sub/a.txt"));
		w.write("abc");
		w.close();
		File copy = new File(tmp.getRoot(), "copy/a.txt");
		// copyFile returns 0 on success and creates the copy folder, which nothing made
		// beforehand. A missing source gives -1 instead of throwing.
		assertEquals(0, FileUtil.copyFile(new File(tree, "sub/a.txt").getPath(), copy.getPath()));
		assertEquals(3, copy.length());
		assertEquals(-1, FileUtil.copyFile(new File(tree, "missing").getPath(), copy.getPath()));
		// clearDir removes the contents, subfolders included, but keeps the folder itself.
		// deleteFile then removes the whole temporary root recursively and reports true.
		FileUtil.clearDir(tree.getPath());
		assertTrue(tree.exists());
		assertEquals(0, tree.list().length);
		assertTrue(FileUtil.deleteFile(tmp.getRoot().getPath()));
		assertFalse(tmp.getRoot().exists());
	}

	/** One dismiss closes wait dialogs shown twice; a copy whose output is a folder fails without a crash. */
	@Test
	public void waitDialogsAndUnwritableCopies() throws Exception {
		DialogHelper.showWaitDialog(RuntimeEnvironment.getApplication(), "1", false);
		Dialog first = ShadowDialog.getLatestDialog();
		DialogHelper.showWaitDialog(RuntimeEnvironment.getApplication(), "2", false);
		DialogHelper.dismissWaitDialog();
		assertFalse(first.isShowing() || ShadowDialog.getLatestDialog().isShowing());

		TestSupport.primeService();
		MacCompanyDb macs = MacCompanyDb.getInstance();
		File db = new File(macs.dbDirectory + macs.dbFileName);
		File pic = new File(SharePicUtil.picDir + "share_pic.png");
		// Both copy targets are replaced by folders, so the first round of copies must fail
		// without throwing. They are then deleted, so the second round can write real files.
		for (File f : new File[] { db, pic }) {
			f.delete();
			f.mkdirs();
		}
		macs.initDb(false);
		SharePicUtil.getInstance().copySharePicToDir();
		db.delete();
		pic.delete();
		macs.initDb(false);
		SharePicUtil.getInstance().copySharePicToDir();
		// The lookup answers from the database copied in the second round, and the picture now has
		// content.
		assertEquals("CIMSYS Inc", macs.getCompanyViaMac("00:11:22:33:44:55"));
		assertTrue(pic.length() > 0);
		// Clears the static service instance that primeService set, so later tests start without
		// it.
		TestSupport.set(BhuMobileService.class, null, "instance", null);
	}
}
