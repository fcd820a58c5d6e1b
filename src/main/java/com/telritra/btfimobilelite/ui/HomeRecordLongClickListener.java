package com.telritra.btfimobilelite.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.webportal.BaseCase;

/**
 * A long press on a record-keeping tile opens that case's record list.
 */
class HomeRecordLongClickListener implements AdapterView.OnItemLongClickListener {

	final HomeAct activity;

	HomeRecordLongClickListener(HomeAct activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// same index as HomeItemClickListener: each page of the grid holds 8 items
		int index = ScreenState.currentPage * 8
				+ position;
		if (index < 0 || index >= activity.featureList.size()) {
			return false;
		}

		BaseCase currentCase = (BaseCase) activity.featureList.get(index);
		// Only the cases that keep records (isBusy) have a record list.
		if (!currentCase.isBusy()) {
			return false;
		}

		Intent intent = new Intent(activity, ListRecordAct.class);
		intent.putExtra("com.telritra.btfimobilelite.ui.HomeAct.record", currentCase.getCaseId());
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.start_activity_enter,
				R.anim.start_activity_exit);
		return true;
	}
}
