/*
 * Handles a click on the record list's delete control by asking the activity's record adapter to
 * delete the records currently selected.
 */
package com.telritra.btfimobilelite.ui;

import android.view.View;

import com.telritra.btfimobilelite.util.Logger;

class DeleteClickListener implements View.OnClickListener {

	final ListRecordAct activity;

	DeleteClickListener(ListRecordAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Logger.info("ListRecordAct", "<func: onClick> enter, delete record.");

		// The adapter may not exist yet; in that case the click only logs a warning.
		if (activity.recordAdapter == null) {
			Logger.warn("ListRecordAct",
					"<func: onClick> failed to act, mRecordAdapter is null.");
		} else {
			activity.recordAdapter.deleteSelected();
		}
	}

}
