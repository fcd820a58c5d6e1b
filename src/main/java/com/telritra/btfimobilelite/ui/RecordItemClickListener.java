/*
 * Opens the detail screen for a tapped record. The record's test index picks the activity, its
 * case id is passed under key_load_record, and a custom enter and exit animation replaces the
 * default transition.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.TestInfo;
import com.telritra.btfimobilelite.ui.cases.CoverageInAct;
import com.telritra.btfimobilelite.ui.cases.FtpAct;
import com.telritra.btfimobilelite.ui.cases.HttpAct;
import com.telritra.btfimobilelite.ui.cases.PingAct;
import com.telritra.btfimobilelite.ui.cases.WebPortalAct;

/**
 * 
 * listrecord 记录点击 动画 
 */
public class RecordItemClickListener implements AdapterView.OnItemClickListener {

	final ListRecordAct activity;

	public RecordItemClickListener(ListRecordAct act) {
		this.activity = act;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The position indexes the adapter's record list directly, so recordAdapter must already
		// be set by the time an item can be clicked.
		TestInfo item = (TestInfo) activity.recordAdapter.getItem(position);

		Intent intent;
		// The test index picks the detail screen: 259 HTTP, 258 FTP, 261 web portal, 769 coverage;
		// every other index, 257 included, opens the ping screen.
		switch (item.testIndex) {
		case 259: {
			intent = new Intent(activity, HttpAct.class);
			break;
		}
		case 258: {
			intent = new Intent(activity, FtpAct.class);
			break;
		}
		case 261: {
			intent = new Intent(activity, WebPortalAct.class);
			break;
		}
		case 769: {
			intent = new Intent(activity, CoverageInAct.class);
			break;
		}
		default: {
			intent = new Intent(activity, PingAct.class);
			break;
		}
		}
		// The detail screen receives only the case id under this key, not the record object
		// itself.
		intent.putExtra(
				"key_load_record",
				item.caseId);
		activity.startActivity(intent);

		// This must follow startActivity to apply to the transition it starts.
		activity.overridePendingTransition(R.anim.start_activity_enter,
				R.anim.start_activity_exit);
	}
}
