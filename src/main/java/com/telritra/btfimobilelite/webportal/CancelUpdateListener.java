/*
 * Handles the update dialog being cancelled, for example with the back key. When the service's
 * stored version info is forced, it dismisses the dialog and finishes every activity; otherwise
 * the cancel just closes the dialog.
 */
package com.telritra.btfimobilelite.webportal;

import android.content.DialogInterface;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.util.Logger;

class CancelUpdateListener implements DialogInterface.OnCancelListener {

	final ApkUpdater updater;

	CancelUpdateListener(ApkUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.d(ApkUpdater.TAG, "<Func: mCancelUpdateDiaologListener.onCancel>enter.");
		BhuMobileService service = BhuMobileService.getInstance();
		if (null != service) {
			ApkInfo version = service.getVersionInfo();
			if (version != null && version.forcedUpdate == true) {
				updater.updateDialog.dismiss();
				service.finishAllActivities();
			}
		}
	}

}
