/*
 * Handles the cancel button of a non-forced update dialog. cancel runs before dismiss, so
 * CancelUpdateListener still receives the event. When backgroundUpdate is false, the listener
 * stores showUpdateInBegin as the inverse of the checkbox, so ticking it hides later
 * non-background dialogs.
 */
package com.telritra.btfimobilelite.webportal;

import android.view.View;

import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.util.Logger;

class UpdateNotNowListener implements View.OnClickListener {

	final ApkUpdater updater;

	UpdateNotNowListener(ApkUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(View v) {
		updater.updateDialog.cancel();
		updater.updateDialog.dismiss();
		if (updater.backgroundUpdate == true) {
			Logger.d(ApkUpdater.TAG, "<Func: onClick> this is not user update, just return.");
		} else {
			ApkInfo versionInfo = BhuMobileService.getInstance().getVersionInfo();
			if (null != versionInfo) {
				versionInfo.showUpdateInBegin = !updater.saveCancelCheckBox.isChecked();
				BhuMobileService.getInstance().storeVersionInfo(versionInfo);
			}
		}
	}
}
