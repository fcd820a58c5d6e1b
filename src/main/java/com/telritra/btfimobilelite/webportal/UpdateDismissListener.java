/*
 * The exit path behind a forced update's cancel button.
 */
package com.telritra.btfimobilelite.webportal;

import android.view.View;

import com.telritra.btfimobilelite.control.BhuMobileService;

/**
 * Dismisses the update dialog, drops the updater instance and finishes all
 * activities.
 */
class UpdateDismissListener implements View.OnClickListener {

	final ApkUpdater updater;

	/**
	 * Constructor
	 * 
	 * @param updater
	 *            updater associated with the Cancel button.
	 * */
	UpdateDismissListener(ApkUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(View v) {
		updater.updateDialog.dismiss();
		// Clearing the shared instance makes the next getInstance build a fresh updater, so views
		// and listeners are not reused once the activities are gone.
		ApkUpdater.instance = null;
		BhuMobileService.getInstance().finishAllActivities();
	}
}
