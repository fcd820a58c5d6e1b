/*
 * Darkens the file manager's root and go-to-parent buttons while pressed and turns them white when
 * released. It is one listener for both buttons.
 */
package com.telritra.btfimobilelite.ui;

import android.view.MotionEvent;
import android.view.View;

import com.telritra.btfimobilelite.R;

class FileManagerTouchListener implements View.OnTouchListener {
	final FileManager fileManager;

	FileManagerTouchListener(FileManager fileManager) {
		this.fileManager = fileManager;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		// The view id tells which button was touched, so both can share this listener.
		switch (view.getId()) {
		case R.id.rootButton:
			// Only ACTION_DOWN and ACTION_UP change the color; moves and other actions leave the
			// current color as it is.
			if (action == MotionEvent.ACTION_DOWN) {
				fileManager.rootButton.setTextColor(fileManager.getResources()
						.getColor(R.color.bhu_black));
			} else if (action == MotionEvent.ACTION_UP) {
				fileManager.rootButton.setTextColor(fileManager.getResources()
						.getColor(R.color.bhu_white));
			}
			break;
		case R.id.goParanetButton:
			if (action == MotionEvent.ACTION_DOWN) {
				fileManager.goParentButton.setTextColor(fileManager
						.getResources().getColor(R.color.bhu_black));
			} else if (action == MotionEvent.ACTION_UP) {
				fileManager.goParentButton.setTextColor(fileManager
						.getResources().getColor(R.color.bhu_white));
			}
			break;
		default:
			break;
		}

		// Returning false lets the buttons' own click handling run after the color change.
		return false;
	}

}
