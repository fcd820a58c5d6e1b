/*
 * Passes the select-all checkbox's new checked state to the adapter, which then either selects
 * every record or clears the selection.
 */
package com.telritra.btfimobilelite.ui;

import android.view.View;
import android.widget.CheckBox;

import com.telritra.btfimobilelite.util.Logger;

/**
 * 
 *  全选listener
 */
class SelectAllCheckListener implements View.OnClickListener {

	final ListRecordAct activity;

	SelectAllCheckListener(ListRecordAct activity) {
		this.activity = activity;

	}

	@Override
	public void onClick(View v) {
		// By the time this click handler runs, the checkbox has already toggled, so this is the
		// new state.
		boolean isSelectAll = ((CheckBox) v).isChecked();

		Logger.info("ListRecordAct", "<func: onClick> enter, isChecked:"
				+ isSelectAll);

		// Without an adapter, the click only logs a warning.
		if (activity.recordAdapter == null) {
			Logger.warn("ListRecordAct",
					"<func: onCheckedChanged> failed to act, mRecordAdapter is null.");
		} else {
			activity.recordAdapter.selectAll(isSelectAll);
		}
	}

}
