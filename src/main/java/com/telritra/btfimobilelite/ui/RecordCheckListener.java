/*
 * Keeps one record's membership in the adapter's selection in step with that record's row
 * checkbox. It then redraws the list and sends message 16843009 to the activity's handler.
 */
package com.telritra.btfimobilelite.ui;

import android.view.View;
import android.widget.CheckBox;

import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.util.Logger;

class RecordCheckListener implements View.OnClickListener {

	final RecordAdapter adapter;
	
	/**
	 * 点击项数据
	 */
	TestInfo record = null;

	public RecordCheckListener(RecordAdapter adapter,
			TestInfo currTestRecord) {
		this.adapter = adapter;
		this.record = null;

		this.record = currTestRecord;
	}

	@Override
	public void onClick(View v) {
		CheckBox tempCharCheckbox = (CheckBox) v;
		if (tempCharCheckbox.isChecked()) {
			// The contains check stops a record from being added twice if a checked state is
			// reported again.
			if (!this.adapter.selectedRecords.contains(this.record))
				this.adapter.selectedRecords.add(this.record);
			else {
				Logger.warn("ListRecordAdapter",
						"<func: onClick> recordCopy is already added to listToBeDel, just return.");
			}
		} else {
			// Unchecking removes the record; removing one that is not selected changes nothing.
			this.adapter.selectedRecords.remove(this.record);
		}
		this.adapter.notifyDataSetChanged();

		adapter.activity.getHandler().sendEmptyMessage(
				16843009);
	}

}
