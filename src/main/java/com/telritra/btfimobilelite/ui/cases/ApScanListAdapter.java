/*
 * Feeds the scan list from a List whose elements getView casts to ApScanItem. A row view is
 * inflated, and its holder and touch listener are created, only when convertView is null. A
 * recycled row only has its SSID, color and item rewritten.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;

import java.util.List;

/**
 * APScan Activity 自定义类
 */
class ApScanListAdapter extends BaseAdapter {
	List items;
	final ApScanAct activity;
	
	ApScanListAdapter(ApScanAct act, List items) {
		activity = act;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position doubles as the id, so ids move whenever items is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.inflater.inflate(R.layout.apscan_name_list, null);

			ApScanViewHolder holder = new ApScanViewHolder(activity);
			holder.nameText = (TextView) convertView.findViewById(R.id.text1);
			holder.divider = convertView.findViewById(R.id.line1);
			convertView.setTag(holder);
			convertView.setOnTouchListener(new ApScanItemTouchListener(this));
		}
		ApScanViewHolder holder = (ApScanViewHolder) convertView.getTag();
		ApScanItem item = (ApScanItem) items.get(position);
		holder.nameText.setText(item.getSsid());
        holder.nameText.setTextColor(item.getColor());
		holder.divider.setBackgroundColor(item.getColor());
		// Stored on the holder so the item click listener finds the item a recycled row shows now.
		holder.item = item;
		return convertView;
	}
}
