/*
 * Downloads the APK named in the stored version info and verifies it with checkDownloadResult
 * against the stored MD5. The result code is then reported to the current activity's handler.
 * Unless the update is forced, it rewrites the ApkUpdater's shared notification with a 100% rate
 * and finished or failed text, then posts it again under id 0. An activity must exist when run
 * starts, because its handler is fetched before any check.
 */
package com.telritra.btfimobilelite.webportal;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.UpdateVersionAct;
import com.telritra.btfimobilelite.util.Logger;

import java.io.File;

class UpdateDownloadRunnable implements Runnable {
	final ApkUpdater updateManager;

	UpdateDownloadRunnable(ApkUpdater updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public void run() {
		Logger.debug("UpdateVersion", "<Func: UpdateRunnable.run>enter.");
		Handler handler = BhuMobileService.getInstance().getActivity()
				.getHandler();
		ApkInfo apkInfo = BhuMobileService.getInstance().getVersionInfo();
		// With no stored version info, nothing is sent and nothing is downloaded.
		if (apkInfo != null) {

			// Sent before the download begins.
			handler.sendEmptyMessage(73731);

			/* 下载APK */
			File apkfile = this.updateManager.download(apkInfo.newVersionApkPath);

			// A null file ends the run after 73731 with no result message and no change to the
			// notification.
			if (apkfile == null) {
				return;
			}

			/* MD5检查  */
			int downloadCode = this.updateManager.checkDownloadResult(
					apkfile, apkInfo.newVersionMd5);
			boolean forcedUpdate = apkInfo.forcedUpdate;

			BaseActivity activity = BhuMobileService.getInstance()
					.getActivity();

			// Tapping the notification opens UpdateVersionAct; the request code and flags are 0.
			PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
					new Intent(activity, UpdateVersionAct.class), 0);
			Message message = new Message();

			message.what = downloadCode;
			Logger.debug("UpdateVersion",
					"<Func: UpdateRunnable.run>checkDownloadResult is "
							+ downloadCode);

			switch (downloadCode) {

			// The path is kept in statusText and sent as obj, so the message carries the file
			// location.
			case 4624:
				this.updateManager.statusText = apkfile.getAbsolutePath();

				message.obj = updateManager.statusText;
				handler.sendMessage(message);
				// A forced update sends the message but leaves the notification as it was.
				if (forcedUpdate) {
					break;
				}
				RemoteViews rv = this.updateManager.notification.contentView;
				rv.setTextViewText(R.id.rate, "100%");
				this.updateManager.notification.contentView = rv;
				this.updateManager.notification.flags = Notification.FLAG_AUTO_CANCEL;

				/* 设置通知的点击事件， */
				this.updateManager.notification.setLatestEventInfo(
						activity,
						WiFiOverLookApplication.getInstance().getString(
								R.string.update_download_done),
						WiFiOverLookApplication.getInstance().getString(
								R.string.update_file_has_been_doenloaded),
						contentIntent);
				// Id 0 replaces the notification already posted under that id instead of adding
				// another.
				this.updateManager.notificationManager.notify(0,
						this.updateManager.notification);

				break;

			// Both failure codes are passed on as empty messages with no path, and a forced update
			// stops there.
			case 4625:
			case 4626:
				/* 通知上层揾成了失败 */
				handler.sendEmptyMessage(downloadCode);
				if (forcedUpdate) {
					break;
				}

				Logger.warn("UpdateVersion", "mDownLoadSize == length"
						+ this.updateManager.downloadedBytes + " length is "
						+ this.updateManager.downloadedBytes);
				RemoteViews rv2 = this.updateManager.notification.contentView;
				rv2.setTextViewText(R.id.rate, "100%");
				this.updateManager.notification.flags = Notification.FLAG_AUTO_CANCEL;
				this.updateManager.notification.contentView = rv2;

				this.updateManager.notification
						.setLatestEventInfo(
								activity,
								WiFiOverLookApplication.getInstance()
										.getString(
												R.string.update_download_failed),
								WiFiOverLookApplication.getInstance()
										.getString(
												R.string.update_download_failed),
								contentIntent);
				this.updateManager.notificationManager.notify(0,
						this.updateManager.notification);
				break;

			// Other codes are only logged, and the prepared message is never sent.
			default:
				Logger.error("UpdateVersion",
						"<Func: UpdateRunnable.run>unknown chedck download result.");
			}
		}
	}
}
