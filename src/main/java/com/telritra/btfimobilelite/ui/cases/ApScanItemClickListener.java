/*
 * Turns a tap on a scan list row into a message for the activity's handler. The row's view holder,
 * filled in by the list adapter, supplies the ApScanItem. Its ScanResult is wrapped in a
 * ScanResultInfo and sent with code 1537. A row without an item or a result is only logged.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.util.Logger;

/**
 * APScan Activity 自定义类
 */
class ApScanItemClickListener implements AdapterView.OnItemClickListener {
	final ApScanAct activity;
	
	ApScanItemClickListener(ApScanAct act) {
		activity = act;
	}
	
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		ApScanViewHolder holder = (ApScanViewHolder) arg1.getTag();
		if ((null != holder.item) && (null != holder.item.getScanResult())) {
			Logger.info("ApScanAct", "<func: onItemClick> ssid:"
					+ holder.item.getScanResult().SSID
					+ " bssid:" + holder.item.getScanResult().BSSID);
			
			Message msg = new Message();
			msg.what = 1537;
			msg.obj = new ScanResultInfo(holder.item.getScanResult());
			
			activity.getHandler().sendMessage(msg);
		} else {
			Logger.warn("ApScanAct", "<func: onItemClick> scan result is null, just return.");
		}
	}
}
