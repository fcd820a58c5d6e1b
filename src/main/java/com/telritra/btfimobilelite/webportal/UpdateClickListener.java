/*
 * Handles the update-now button, dismissing the dialog first. If getLocalApkPath finds a
 * downloaded package with a matching MD5, that file goes straight to updateApk. Otherwise it posts
 * 4608 to the activity's handler when not connected, or starts UpdateDownloadRunnable on a new
 * thread so the network work stays off the UI thread.
 */
package com.telritra.btfimobilelite.webportal;

import android.net.NetworkInfo;
import android.view.View;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;

class UpdateClickListener implements View.OnClickListener {

	final ApkUpdater updater;

	UpdateClickListener(ApkUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(View v) {
		Logger.d(ApkUpdater.TAG, "<Func: mUpdateListener.onClick>enter.");
		updater.updateDialog.dismiss();

		String filepath = updater.getLocalApkPath();
		if (null == filepath || filepath.equals("")) {
			if (BhuMobileService.getInstance().getNetworkState() != NetworkInfo.State.CONNECTED) {
				BhuMobileService.getInstance().getActivity().getHandler().sendEmptyMessage(4608);
			} else {
				Runnable downloadRunnable = new UpdateDownloadRunnable(updater);
				Thread t = new Thread(downloadRunnable);
				t.start();
			}
		} else {
			updater.updateApk(filepath);
		}
	}

}
