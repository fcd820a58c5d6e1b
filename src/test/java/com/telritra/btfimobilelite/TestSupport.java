/*
 * Test helpers that put the service into a connected Wi-Fi state without starting it, and read
 * results back from dialogs, toasts, views and files. primeService builds the service, stores it
 * in the static instance field and swaps in a TestParams marked enabled and connected. set is the
 * reflection step it uses to reach private and static fields.
 */
package com.telritra.btfimobilelite;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestParams;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertTrue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers shared by the job tests. */
public class TestSupport {

	/** A service as InitTask leaves it on a connected Wi-Fi network, without running InitTask. */
	public static TestParams primeService() throws Exception {
		// get() returns the service without running create, so none of its start work runs.
		BhuMobileService svc = Robolectric.buildService(BhuMobileService.class).get();
		set(BhuMobileService.class, null, "instance", svc);
		// The service is given an empty activities list here, since no lifecycle step has run.
		svc.activities = new ArrayList();
		TestParams p = new TestParams();
		p.enabled = true;
		p.connected = true;
		p.connectionInfo = new ApConnectionInfo();
		set(BhuMobileService.class, svc, "wifiStatus", p);
		// The same TestParams object is now the service's wifiStatus, so a test can flip connected
		// on the returned value and the service sees the change.
		return p;
	}

	/** Picks a choice (R.id.home_case_start or home_case_record) of the dialog a record-keeping Home tile shows. */
	public static void tileChoice(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog must still be showing; a dismissed or missing dialog fails here before any
		// click.
		assertTrue(d.isShowing());
		d.findViewById(id).performClick();
	}

	public static String toast() {
		// Gives null when no toast has been shown. Otherwise it reads R.id.toast_message from the
		// toast's custom view, so it only works for toasts built on a view holding that id.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String read(String path) throws Exception {
		// The whole file is read at once and decoded as UTF-8.
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/**
	 * A null target sets a static field. getDeclaredField only searches c itself, so the field
	 * must be declared on that class and not on a superclass.
	 */
	public static void set(Class<?> c, Object target, String name, Object v) throws Exception {
		Field f = c.getDeclaredField(name);
		// setAccessible lets private fields be written.
		f.setAccessible(true);
		f.set(target, v);
	}
}
