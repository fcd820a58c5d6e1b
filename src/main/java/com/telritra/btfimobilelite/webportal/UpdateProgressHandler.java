/*
 * Turns 73728 messages into progress-dialog updates on this handler's thread, using the
 * ApkUpdater's updateDialog, progressDialog, downloadText and downloadProgressBar. Any other code
 * is only logged.
 */
package com.telritra.btfimobilelite.webportal;

import android.os.Handler;
import android.os.Message;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.util.Logger;

class UpdateProgressHandler extends Handler {
	final ApkUpdater updateManager;

	UpdateProgressHandler(ApkUpdater updateManager) {
		this.updateManager = updateManager;
	}

	@Override
	public void handleMessage(Message message) {
		Logger.debug("UpdateVersion", "<Func: mHandler.handleMessage>msg.what is "
				+ message.what);
		switch (message.what) {
		case 73728:
			// download progress, percentage in arg1
			int progress;
			// updateDialog must be non-null here, and the first progress message closes it in
			// favour of the progress dialog.
			if (this.updateManager.updateDialog.isShowing())
				this.updateManager.updateDialog.dismiss();
			BaseActivity activity = BhuMobileService.getInstance()
					.getActivity();
			Handler uiHandler = activity.getHandler();

			progress = message.arg1;
			// A dialog is created again whenever none exists or the current one is hidden, and
			// each time the activity handler gets a 73730.
			if (this.updateManager.progressDialog == null
					|| (this.updateManager.progressDialog != null && !this.updateManager.progressDialog
							.isShowing())) {
				this.updateManager.createProgressDialog();
				uiHandler.sendEmptyMessage(73730);
			}

			// E.g. arg1 42 shows "42%" and sets the bar to 42.
			this.updateManager.downloadText
					.setText(new StringBuilder(String.valueOf(progress))
							.append("%").toString());
			this.updateManager.downloadProgressBar.setProgress(progress);

			// While the dialog shows, each update sends 73730 again, so a newly created dialog can
			// cause two 73730 messages.
			if (!this.updateManager.progressDialog.isShowing())
				Logger.debug("UpdateVersion",
						"<Func: mHandler.handleMessage>progress is " + progress);
			else
				uiHandler.sendEmptyMessage(73730);
			break;
		default:
			Logger.debug("UpdateVersion",
					"<Func: mHandler.handleMessage>recv an unknown msg.");
		}

	}

}
