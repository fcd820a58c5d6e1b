/*
 * Caches the child views of one record row for RecordAdapter, so a recycled row can be refilled
 * without looking them up again.
 */
package com.telritra.btfimobilelite.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class RecordHolder {
	final RecordAdapter adapter;
	RecordHolder(RecordAdapter adapter) {
		this.adapter = adapter;
	}
	
	public TextView titleView = null;
	public TextView subtitleView = null;
	public TextView sizeView = null;
	public TextView timeView = null;
	public CheckBox checkBox = null;
}
