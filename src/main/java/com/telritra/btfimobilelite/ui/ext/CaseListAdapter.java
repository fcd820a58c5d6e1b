/*
 * Binds a list of BaseCase tests to rows showing an icon chosen by case id, a count/retry pair and
 * an optional title. counts is read with the same index as cases, so both lists need matching
 * order and length. One position is tracked as selected and drawn white on dark blue;
 * getSelectedCase returns the case at that position, and each bound row carries its BaseCase under
 * the tag_basecase view tag.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.webportal.ColorPalette;

import java.util.List;

public class CaseListAdapter extends BaseAdapter {

	private Context context;
	private List cases;
	private List counts;
	/**
	 * Starts at 0, so getSelectedCase on an empty case list throws IndexOutOfBoundsException.
	 */
	private int selectedPosition = 0;
    private SparseIntArray iconMap;
    private boolean showTitle = false;

	public CaseListAdapter(Context context, List cases, List counts) {
		this.context = context;
		this.cases = cases;
		this.counts = counts;

        initIcons();
	}

    // Maps case ids to their title icons.
    private void initIcons(){
        iconMap = new SparseIntArray();
        iconMap.put(257, R.drawable.ping_title_icon);
        iconMap.put(258, R.drawable.ftp_title_icon);
        iconMap.put(259, R.drawable.http_title_icon);
        iconMap.put(769, R.drawable.coverage_title_icon);
        iconMap.put(261, R.drawable.portal_title_p);
    }

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Rows pick up a new selection or title setting only when they are next bound in getView.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

    public void setShowTitle(boolean showTitle){
        this.showTitle = showTitle;
    }

	public BaseCase getSelectedCase() {
		return (BaseCase) this.cases.get(selectedPosition);
	}

	@Override
	public int getCount() {
		return cases.size();
	}

	@Override
	public Object getItem(int position) {
		return this.cases.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_data_manager_case, null);

			// On API level 10 and lower a selector drawable is set when the row is first inflated.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				convertView
						.setBackgroundResource(R.drawable.list_view_selector_1);
			}

			CaseViewHolder holder = new CaseViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.test_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.test_name);
			holder.recordView = (TextView) convertView
					.findViewById(R.id.test_record);
			convertView.setTag(holder);
		}

		BaseCase baseCase = (BaseCase) cases.get(position);


		CaseViewHolder holder = (CaseViewHolder) convertView.getTag();
		// SparseIntArray.get returns 0 for a case id that is not in iconMap.
		holder.icon.setImageResource(iconMap.get(baseCase.getCaseId()));
        String prefix = String.valueOf(counts.get(position));
        String suffix = String.valueOf(baseCase.getRetryCount());
        // Each side is capped for display: a count of 150 with 3 retries shows as "99+/3".
        prefix = ((Integer)counts.get(position)) > 99? "99+" : prefix;
        suffix = baseCase.getRetryCount() > 99? "99+" : suffix;
		holder.recordView.setText(prefix + "/" + suffix);

        int txtColor = Color.BLACK;
        // Colours are set on every bind so a recycled row drops the selection look of its previous
        // position.
        if(selectedPosition == position){
            txtColor = Color.WHITE;
            convertView.setBackgroundColor(ColorPalette.DARK_BLUE);
        }else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        if(showTitle){
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(baseCase.getTitle());
            holder.nameView.setTextColor(txtColor);
        }else{
            holder.nameView.setVisibility(View.GONE);
        }

        holder.recordView.setTextColor(txtColor);
        convertView.setTag(R.id.tag_basecase, baseCase);

		return convertView;
	}
}
