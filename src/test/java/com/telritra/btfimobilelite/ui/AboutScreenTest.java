package com.telritra.btfimobilelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;


import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.TestSupport;
import com.telritra.btfimobilelite.control.BhuMobileService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About screen's version text, share row and guide row. */
@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

	@Test
	public void aboutShowsVersionSharesAndOpensGuide() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info the service starts as if offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildService(BhuMobileService.class).create();
		// Polls at most 100 times at 50 ms, about 5 s in all, until the service has sent a
		// broadcast. The sleeps let work on other threads get that far before the queued
		// main-looper work is run.
		for (int i = 0; i < 100 && shadowOf((android.app.Application) app).getBroadcastIntents().isEmpty(); i++) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
		// The version label joins the version name and the build text with no separator.
		assertEquals("v1.0Build1", ((TextView) about.findViewById(R.id.tv_verison_code)).getText().toString());

		about.findViewById(R.id.about_info4).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent as its EXTRA_INTENT, so the type and extras are
		// read from that inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		Uri pic = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri's path must point to an actual file with bytes in it.
		assertTrue(new File(pic.getPath()).length() > 0);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/apps/com.telritra.btfimobilelite"));

		about.findViewById(R.id.about_info5).performClick();
		assertEquals(GuideActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutOpensBeforeTheServiceExists() throws Exception {
		// Clearing the static instance makes About open as if the service had never been created.
		TestSupport.set(BhuMobileService.class, null, "instance", null);
		AboutAct about = Robolectric.buildActivity(AboutAct.class).setup().get();
		assertEquals(about.getString(R.string.about_check_update), ((TextView) about.findViewById(R.id.btn_update)).getText().toString());
	}
}
