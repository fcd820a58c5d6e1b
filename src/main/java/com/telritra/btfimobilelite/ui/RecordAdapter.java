/*
 * Adapts a list of test records to list rows and tracks which of them the user has selected. Each
 * row shows the test's date and time, two summary lines picked by test index, and a checkbox.
 * Selected rows are blue, unselected rows from today are light orange, and all others are black.
 * The selection list is read and edited by RecordCheckListener, selectAll and deleteSelected. Each
 * of them redraws the list and sends message 16843009 to the activity's handler. The records list
 * is held by reference, so deleting also removes entries from the caller's list.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.entity.coverage.CoverageBriefRecord;
import com.telritra.btfimobilelite.entity.ftp.FtpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.webportal.ColorPalette;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends BaseAdapter {

	final String tag = "ListRecordAdapter";

	LayoutInflater inflater = null;
	ListRecordAct activity = null;
	
	/**
	 * getCount, getItem and deleteSelected all work on this same list object that was passed in.
	 */
	List records = null;

	/**
	 * Membership is tested with the records' own equals, through contains and remove.
	 */
	List selectedRecords = null;

	public RecordAdapter(Context context, LayoutInflater inflater,
			List records) {
		
		this.inflater = inflater;
		// The context must be a ListRecordAct, or this cast throws ClassCastException.
		this.activity = (ListRecordAct) context;
		this.records = records;
		selectedRecords = new ArrayList();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids shift when records before it are deleted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled. Child views are looked up once, when the row is inflated, and kept in
		// a RecordHolder tag, so a reused row skips findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.project_text_record_layout, null);
			RecordHolder holder = new RecordHolder(this);

			holder.subtitleView = ((TextView) convertView
					.findViewById(R.id.tvProjectTime));
			holder.titleView = ((TextView) convertView
					.findViewById(R.id.tvProjectDate));
			holder.checkBox = ((CheckBox) convertView
					.findViewById(R.id.selectCheckbox));
			holder.sizeView = ((TextView) convertView
					.findViewById(R.id.tvCustom1stInfo));
			holder.timeView = ((TextView) convertView
					.findViewById(R.id.tvCustom2ndInfo));
			convertView.setTag(holder);
		}

		RecordHolder holder = (RecordHolder) convertView.getTag();

		// The date string is computed once and used twice: to compare with today's date and as the
		// title text.
		String castTimeStr = DateUtil.format("yyyy.MM.dd",
				((TestInfo) records.get(position)).testTimeMillis);
		// Selection takes precedence over the today highlight. Every branch sets the checkbox and
		// colors, because a recycled row may still carry the previous row's state.
		if (selectedRecords.contains(records.get(position))) {

			holder.subtitleView.setTextColor(ColorPalette.BLUE);
			holder.titleView.setTextColor(ColorPalette.BLUE);
			holder.sizeView.setTextColor(ColorPalette.BLUE);
			holder.timeView.setTextColor(ColorPalette.BLUE);

			//选中项 填充 checkbox
			holder.checkBox.setChecked(true);
		} else if (castTimeStr.equalsIgnoreCase(DateUtil.formatNow("yyyy.MM.dd"))) {

			holder.subtitleView.setTextColor(ColorPalette.LIGHT_ORANGE);
			holder.titleView.setTextColor(ColorPalette.LIGHT_ORANGE);
			holder.sizeView.setTextColor(ColorPalette.LIGHT_ORANGE);
			holder.timeView.setTextColor(ColorPalette.LIGHT_ORANGE);

			holder.checkBox.setChecked(false);
		} else {

			holder.subtitleView.setTextColor(Color.BLACK);
			holder.titleView.setTextColor(Color.BLACK);
			holder.sizeView.setTextColor(Color.BLACK);
			holder.timeView.setTextColor(Color.BLACK);

			holder.checkBox.setChecked(false);
		}

		holder.subtitleView.setText(DateUtil.format("HH:mm:ss",
				((TestInfo) records.get(position)).testTimeMillis));
		holder.titleView.setText(castTimeStr);

		bindRecordText((TestInfo) records.get(position), holder);

		// A new listener on each bind ties the checkbox to this position's record, not to
		// whichever record the recycled view showed last.
		holder.checkBox.setOnClickListener(new RecordCheckListener(this, 
				(TestInfo) records.get(position)));

		return convertView;
	}

	/**
	 * Picks the summary text by test index and casts the record to the matching brief type. For
	 * any other index, the two lines keep whatever text the row held before.
	 */
	void bindRecordText(TestInfo item, RecordHolder holder) {
		switch (item.testIndex) {
		case 258: {
			FtpBriefRecord tempFtpRecord = (FtpBriefRecord) item;
			holder.sizeView.setText(this.activity.getResources().getString(
					R.string.ftp_max_speed)
					+ "  " + formatSpeed(tempFtpRecord.ftpResult.maxSpeed));
			holder.timeView.setText(this.activity.getResources().getString(
					R.string.ftp_min_speed)
					+ "  " + formatSpeed(tempFtpRecord.ftpResult.minSpeed));
			break;
		}
		case 259: {
			HttpBriefRecord tempHttpRecord = (HttpBriefRecord) item;
			holder.sizeView.setText(this.activity.getResources().getString(
					R.string.test_success_times)
					+ "  " + tempHttpRecord.httpResult.successCount);
			holder.timeView.setText(this.activity.getResources().getString(
					R.string.test_failure_times)
					+ "  " + tempHttpRecord.httpResult.failedCount);
			break;
		}
		case 257: {
			PingBriefRecord tempPingRecord = (PingBriefRecord) item;
			holder.sizeView.setText(this.activity.getResources().getString(
					R.string.test_success_times)
					+ "  " + tempPingRecord.pingResult.successCount);
			holder.timeView.setText(this.activity.getResources().getString(
					R.string.test_failure_times)
					+ "  " + tempPingRecord.pingResult.failedCount);
			break;
		}
		// Index 769 shows the access point's SSID and BSSID instead of success and failure counts.
		case 769: {
			CoverageBriefRecord item1 = (CoverageBriefRecord) item;

			holder.sizeView.setText(item1.apInfo.wifi.ssid);
			holder.timeView.setText(item1.apInfo.wifi.bssid);

			break;
		}
		}
	}

	private String tempSpeedUnit = "(B/S)";

	/**
	 * Rounds to two decimals, then divides by 1024 at most twice, rounding again after each step.
	 * Example: 1536000 becomes 1500.0 after the first division; that is still above 1024, so the
	 * result is 1.46MB/S. The unit is written into the field on every call.
	 */
	private String formatSpeed(double speed) {
		speed = NumberFormats.roundTo(speed, 2, BigDecimal.ROUND_HALF_UP);
		tempSpeedUnit = "B/S";
		// The test is strictly greater than, so exactly 1024.0 stays in B/S.
		if (speed > 1024.0D) {
			tempSpeedUnit = "KB/S";
			speed = speed / 1024.0D;
			speed = NumberFormats.roundTo(speed, 2, BigDecimal.ROUND_HALF_UP);
			if (speed > 1024.0D) {
				tempSpeedUnit = "MB/S";
				speed = speed / 1024.0D;
				speed = NumberFormats.roundTo(speed, 2, BigDecimal.ROUND_HALF_UP);
			}
		}
		
		return speed + tempSpeedUnit;
	}

	public List getSelectedRecords() {
		return this.selectedRecords;
	}

	/**
	 * Both branches clear the selection first, so selecting all repeatedly never adds duplicates.
	 */
	public void selectAll(boolean isSelectAll) {
		
		Logger.info("ListRecordAdapter", "<func: selectAll> enter, isSelectAll:"
				+ isSelectAll);
		if (!isSelectAll) {
			selectedRecords.clear();
		} else {
			selectedRecords.clear();
			for (int i = 0; i < records.size(); i++) {
				selectedRecords.add(records.get(i));
			}
		}
		notifyDataSetChanged();

		// Tells the activity the selection changed, using message code 16843009.
		activity.getHandler().sendEmptyMessage(
				16843009);
	}

	public void deleteSelected() {
		Logger.info("ListRecordAdapter", "<func: delete> enter, delSize:"
				+ selectedRecords.size());
		// With nothing selected, the method returns before touching files, redrawing or notifying.
		if (selectedRecords.size() == 0) {
			return;
		}
		
		// Each selected record's case id is passed to FileUtil.deleteFile, and the record is
		// removed from the shared list. The selection is emptied afterwards.
		for (int i = 0; i < selectedRecords.size(); i++) {
			FileUtil.deleteFile(
					((TestInfo) selectedRecords.get(i)).caseId);

			records.remove(selectedRecords.get(i));
		}
		selectedRecords.clear();
		notifyDataSetChanged();
		activity.getHandler().sendEmptyMessage(16843009);
	}

}
