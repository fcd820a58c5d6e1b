/*
 * Caches a case row's icon, title and record-count views, stored as the row's tag by
 * CaseListAdapter.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.widget.ImageView;
import android.widget.TextView;

class CaseViewHolder {
	
	final CaseListAdapter adapter;
	
	CaseViewHolder(CaseListAdapter adapter){
		this.adapter = adapter;
	}
	
	public ImageView icon;
	public TextView nameView;
	public TextView recordView;
}
