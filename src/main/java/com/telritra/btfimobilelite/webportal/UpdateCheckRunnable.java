/*
 * getServerApkInfo fetches the server record, and compareVersion turns it into a result code. A
 * switch on that code decides what is stored and what is sent to the current activity's handler.
 * Only the 4610 and 4609 branches write a fresh ApkInfo through storeVersionInfo, and 4611 and
 * unknown codes store nothing. Background replies other than a new version are held back until at
 * least one second after the check began. The runnable reads backgroundUpdate from its ApkUpdater
 * and writes that object's state.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.util.Logger;

/**
 * Runs on a worker thread. It fetches server APK info, compares it with the installed version and
 * stores the result. Only background checks send a reply to the activity handler, except a new
 * version, which an automatic check reports as what=4610 (HomeAct). Every normal exit sets state
 * back to STATE_NONE.
 */
public class UpdateCheckRunnable implements Runnable {
	final ApkUpdater updateManager;

	public UpdateCheckRunnable(ApkUpdater updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public void run() {
		Logger.info("UpdateVersion", "<func: CheckRunnable.run> enter.");
		// Start time for the one-second minimum used by each delayed reply below.
		long startTime = System.currentTimeMillis();
		ApkInfo serverApkInfo;
		serverApkInfo = this.updateManager.getServerApkInfo();

		if (serverApkInfo == null) {
			Logger.debug("UpdateVersion", "<Func: CheckRunnable.run>serverApkInfo is null.");
			// State goes back to STATE_NONE here because this path returns before the reset at the
			// end.
			updateManager.state = UpdateState.STATE_NONE;
			BaseActivity activity = BhuMobileService.getInstance()
					.getActivity();
			if (activity != null) {
				Handler handler = activity
						.getHandler();
				if (updateManager.backgroundUpdate) {
					// keep at least one second between start and reply
					long delay = 0L;
					// E.g. a fetch that took 300 ms gives a delay of 700 ms, and one that took
					// 1500 ms gives 0.
					if (System.currentTimeMillis() - startTime <= 1000L)
						delay = startTime + 1000L - System.currentTimeMillis();
					else
						delay = 0L;
					// Sends an empty 4626 message; nothing is sent when backgroundUpdate is false.
					handler.sendEmptyMessageDelayed(4626, delay);
				}
			}
			return;
		}

		Logger.debug("UpdateVersion", "<Func: CheckRunnable.run>native apk info is "
				+ BhuMobileService.getInstance().getVersionName());
		Logger.debug("UpdateVersion", "<Func: CheckRunnable.run>server apk info is "
				+ serverApkInfo.toString());
		BaseActivity activity = BhuMobileService.getInstance()
				.getActivity();
		// with no screen open the replies go to a handler that drops them
		Handler handler = activity != null ? activity.getHandler() : new Handler(Looper.getMainLooper());
		// The result code picks the switch branch below and is also passed to the handler in arg1.
		int verResult = this.updateManager.compareVersion(serverApkInfo);
		Message m = new Message();
		m.what = R.id.btn_update;
		m.arg1 = verResult;
		Logger.debug("UpdateVersion", "<Func: CheckRunnable.run>verResult is "
				+ verResult);

		// A new ApkInfo is stored rather than the server object, so only the fields copied below
		// reach storeVersionInfo.
		ApkInfo storedApkInfo = new ApkInfo();
		long delay = 0L;
		switch (verResult) {
		default:
			Logger.debug("UpdateVersion", "<func: CheckRunnable.run>unknown result.");

			if (updateManager.backgroundUpdate) {
				if (System.currentTimeMillis() - startTime <= 1000L)
					delay = startTime + 1000L - System.currentTimeMillis();
				else
					delay = 0;
				handler.sendMessageDelayed(m, delay);
			}
			break;

		case 4610:
			// 有新版本
			Logger.debug("UpdateVersion", "<Func: CheckRunnable.run>begin read feature file.");
			// This is the only branch that stores newVersionApkPath and newVersionMd5, the fields
			// UpdateDownloadRunnable reads from getVersionInfo.
			storedApkInfo.newVersionEnabled = true;
			storedApkInfo.newVersionName = serverApkInfo.newVersionName;
			storedApkInfo.newVersionCode = serverApkInfo.newVersionCode;
			storedApkInfo.newVersionApkPath = serverApkInfo.newVersionApkPath;
			storedApkInfo.forcedUpdate = serverApkInfo.forcedUpdate;
			storedApkInfo.newVersionMd5 = serverApkInfo.newVersionMd5;
			storedApkInfo.briefList = serverApkInfo.briefList;
			storedApkInfo.lastCheckTime = System.currentTimeMillis();
			BhuMobileService.getInstance().storeVersionInfo(storedApkInfo);

			// Sent at once without the one-second padding, and obj carries the server ApkInfo in
			// both modes.
			if (updateManager.backgroundUpdate) {
				m.obj = serverApkInfo;
				handler.sendMessage(m);
			} else {
				m.what = 4610;
				m.obj = serverApkInfo;
				handler.sendMessage(m);
			}

			break;

		// Nothing is stored for this result, and only background checks get the padded reply.
		case 4611:
			if (updateManager.backgroundUpdate) {
				if (System.currentTimeMillis() - startTime <= 1000L)
					delay = startTime + 1000L - System.currentTimeMillis();
				else
					delay = 0;
				handler.sendMessageDelayed(m, delay);
			}

			break;

		case 4609:
			// Stores only the disabled flag and the check time; the other fields stay as a new
			// ApkInfo has them.
			storedApkInfo.newVersionEnabled = false;
			storedApkInfo.lastCheckTime = System.currentTimeMillis();
			BhuMobileService.getInstance().storeVersionInfo(storedApkInfo);

			if (updateManager.backgroundUpdate) {

				if (System.currentTimeMillis() - startTime <= 1000L)
					delay = startTime + 1000L - System.currentTimeMillis();
				else
					delay = 0;
				handler.sendMessageDelayed(m, delay);
			}
			break;
		}

		// Reached after each switch branch, since every one ends in break.
		this.updateManager.state = UpdateState.STATE_NONE;

	}

}
