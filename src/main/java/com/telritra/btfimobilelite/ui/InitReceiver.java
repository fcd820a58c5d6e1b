/*
 * Listens for the init broadcast and, when initialization reports result 0, tells the activity's
 * handler to navigate after the splash has been shown long enough. The activity's navigated flag
 * means only the first matching broadcast is acted on.
 */
package com.telritra.btfimobilelite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.telritra.btfimobilelite.util.Logger;

public class InitReceiver extends BroadcastReceiver {

	final InitAct activity;

	public InitReceiver(InitAct activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String INIT_RESULT_KEY = "key_init_result";
		// Any other action is ignored, and so is any broadcast that arrives after navigation was
		// already handled.
		if (!intent.getAction().equals("com.telritra.btfimobilelite.INIT_ACTION")
				|| activity.navigated) {
			return;
		}

		int initResult = intent.getIntExtra(INIT_RESULT_KEY, -1);

		Logger.debug("InitAct", "<File: InitAct  Func: onReceive> result : "
				+ initResult);
		switch (initResult) {
		case 0:

			activity.waitStartTime = System.currentTimeMillis();
			long usageMillis = activity.waitStartTime - activity.startTime;
			String key = "first_started";
			boolean firstStartFlag = intent.getBooleanExtra(key, false);
			// keep the splash visible for at least 2.5 seconds in total
			long delayGoToMain = 2500L - usageMillis;
			// Example: if 900 ms passed since startTime, the message is delayed 1600 ms. After
			// 2500 ms or more the delay is clamped to zero and the message goes out at once.
			if (delayGoToMain <= 0) {
				delayGoToMain = 0;
			}
			// Message what 1, with arg1 carrying the first-start flag as 1 or 0.
			Message msg = Message.obtain(activity.handler,
					1,
					firstStartFlag ? 1 : 0, 0);
			activity.handler.sendMessageDelayed(msg, delayGoToMain);
			// Removing the sticky broadcast stops it from being delivered again to later
			// registrations.
			activity.removeStickyBroadcast(intent);

			break;
		}
		// This is set for every result, not only 0, so a non-zero result also ends the handling of
		// later broadcasts.
		activity.navigated = true;
	}
}
