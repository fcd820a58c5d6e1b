/*
 * Closes the file manager screen when the dialog button it is attached to is pressed.
 */
package com.telritra.btfimobilelite.ui;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

	final FileManager fileManager;

	FinishDialogListener(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog and the button pressed are not checked, so any button this listener is set on
		// ends the screen.
		fileManager.finish();
	}
}
