/*
 * Caches one list row's name text and divider, plus the item shown, which getView sets on every
 * bind.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;
import android.widget.TextView;

/**
 * APScan Activity 自定义类
 */
class ApScanViewHolder {
	public ApScanItem item;
	public TextView nameText;
	public View divider;
	final ApScanAct activity;
	
	ApScanViewHolder(ApScanAct act) {
		activity = act;
		item = null;
	}
}
