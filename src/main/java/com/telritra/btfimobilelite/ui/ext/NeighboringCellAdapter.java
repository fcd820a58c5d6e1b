/*
 * Shows neighbouring cells from the telephony API as rows of cell id, location area code and
 * signal in dBm. Views are inflated only when no recycled row is offered, and the three text views
 * are looked up again on every bind.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.telephony.NeighboringCellInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;

import java.util.List;

public class NeighboringCellAdapter extends BaseAdapter {

	private Context context;
	private List cells;

	public NeighboringCellAdapter(Context context, List cells) {
		this.context = context;
		this.cells = cells;
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cells.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_cell_info, null);
		}

		TextView cellId = (TextView) convertView.findViewById(R.id.cell_id);
		TextView lac = (TextView) convertView.findViewById(R.id.lac);
		TextView rssi = (TextView) convertView.findViewById(R.id.rssi);

		cellId.setText(""+((NeighboringCellInfo)this.cells.get(position)).getCid());
        lac.setText("" + ((NeighboringCellInfo)this.cells.get(position)).getLac());
        // Converts the ASU value to dBm.
        int rssiDbm = ((NeighboringCellInfo)this.cells.get(position)).getRssi() * 2 - 113;
        rssi.setText(rssiDbm + " " + "dBm");

		return convertView;
	}
}
