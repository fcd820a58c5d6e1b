/*
 * Shows a coverage recording case: an image with plotted dots, a slide-in list of the same points,
 * and the SSID and BSSID of the chosen AP. On first window focus it either starts a live run or
 * loads a named record, and the case then reports through handleMessage, which sets the image and
 * refills the shared point list. Wi-Fi scan messages keep selectedApSignal current for the chosen
 * AP. Leaving a live run starts a background save and exits only when the save-done message
 * arrives.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.coverage.CoverageBriefRecord;
import com.telritra.btfimobilelite.entity.coverage.DotView;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.ext.CoveragePointAdapter;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.webportal.CoverageInCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CoverageInAct extends BaseActivity {


	private Bitmap bitmap;
	/**
	 * Shared by dotView and pointAdapter, so one refill updates both the drawing and the list.
	 */
	private List pointList; 
	private ImageView dotListToggle;
	private BhuMobileService service4;
	private TextView ssidText;
	private TextView bssidText;
	private Button deleteOneButton;
	private Button deleteAllButton;
	private ListView pointInfoList;
	
	private CoveragePointAdapter pointAdapter;
	private CoverageBriefRecord coverageResult;
	public CoverageInCase recordTask;
	public DotView dotView;
	
	public boolean initialized = false;
	
	/**
	 * Applied to the list on each refresh: always-scroll after new points arrive, disabled after
	 * the user selects a point.
	 */
	private int transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;
	private boolean dotListShown = false;
	
	/**
	 * True when a saved record was loaded; then back skips saving and the delete buttons are
	 * hidden.
	 */
	public boolean fromRecord = false;
	
	// 连续缺失的扫描次数
	int missingScanCount = 0;
	// 被选中ap的信号强度
	public int selectedApSignal = -120;

	// 此布局的最左边的布局
	View leftView;
	
	private boolean firstFocus = true;
	
	
	/**
	 * Example: with the counter at 0, misses one to five return the last level while the counter
	 * climbs to 5, and the sixth consecutive miss returns -120; any match resets the counter. SSID
	 * must match exactly, BSSID ignoring case.
	 */
	private int getSelectedApSignal(List scanned) {
		ApConnectionInfo apInfo = coverageResult.apInfo.wifi;
		for (Iterator iterator = scanned.iterator(); iterator.hasNext();) {
			ScanResult scanResult = (ScanResult) iterator.next();
			if(scanResult.SSID.equals(apInfo.ssid) && scanResult.BSSID.equalsIgnoreCase(apInfo.bssid)) {
				missingScanCount = 0;
				return scanResult.level;
			}
		}
		// 如果所选AP信号连续缺失5次以上，则显示没信号
		if(missingScanCount >= 5) {
			Logger.warn("CoverageInAct", "<File: CoverageInAct  Func: getSelectedApSignal>" +
					" ap not seen times over 5, return -120.");
			return -120;
		}else { 
			missingScanCount++;
			return selectedApSignal;
		}
		
	}
	
	/**
	 * Moves leftView sideways by a fraction of its own width over 300 ms; callers use -0.6 to
	 * reveal the list and 0.6 to hide it, and the listener is given the end position.
	 */
	private void slideLeftView(float from, float to) {
		Animation tAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, from,
				Animation.RELATIVE_TO_SELF, to,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		tAnimation.setDuration(300);
		// 保持位移动画执行完成后的状态
		tAnimation.setFillAfter(true);
		tAnimation.setAnimationListener(new CoverageInAnimationListener(this, to));
		leftView.startAnimation(tAnimation);
		
	}
	
	/**
	 * Disables auto-scroll before refreshing so highlighting a point does not jump the list to its
	 * end.
	 */
	public void selectPoint(int position) {
		Logger.debug("CoverageInAct", "<File: CoverageInAct  Func: performClick>" + 
				" position : " + position);
		transcriptMode = ListView.TRANSCRIPT_MODE_DISABLED;
		refreshList();
		dotView.setSelectedOrder(position);
		dotView.invalidate();
		
	}
	
	private void refreshList() {
		// The mode is set before notifying so it governs this refresh.
		pointInfoList.setTranscriptMode(transcriptMode);
		pointAdapter.notifyDataSetChanged();
	}

	/**
	 * Needs the views already found by initData, or these calls reach null fields.
	 */
	@Override
	protected void initViews() {
		dotListToggle.setOnClickListener(this);
		deleteOneButton.setOnClickListener(this);
		deleteAllButton.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_coveragein);
		
		service4 = BhuMobileService.getInstance();
		// The id passed here is the same value handleMessage accepts as msg.what in its second
		// switch.
		recordTask = (CoverageInCase) TestCaseManager.getInstance()
				.getCaseById(769);
		coverageResult = (CoverageBriefRecord) recordTask.getData();
		
		leftView = findViewById(R.id.coverage_left_view);
		dotListToggle = (ImageView) findViewById(R.id.show_dot_list);
		dotView = (DotView) findViewById(R.id.dot_view);
		ssidText = (TextView) findViewById(R.id.cover_right_ssid);
		bssidText = (TextView) findViewById(R.id.cover_right_bssid);
		deleteOneButton = (Button) findViewById(R.id.delete_one);
		deleteAllButton = (Button) findViewById(R.id.delete_all);
		pointInfoList = (ListView) findViewById(R.id.point_info_list);
		// 点列表
		pointList = new ArrayList();
		// 为了点列表与绘图点保持一致
		dotView.dots = pointList;
		pointAdapter = new CoveragePointAdapter(this, pointList);
		pointInfoList.setAdapter(pointAdapter);
		pointInfoList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
		
		// wifi scan results
		case 286327043:
			// A null payload ends handling here and returns false, skipping the second switch; a
			// payload that is not a List is ignored.
			if(msg.obj == null) {
				Logger.error("CoverageInAct", "<File: CoverageInAct  Func: handleMessage>" + 
						" handle scan result but msg.obj is null.");
				return false;
			}
			if(msg.obj instanceof List) {
				selectedApSignal = getSelectedApSignal((List)msg.obj);
			}
			break;
		// data saved before leaving
		case 2049:
			// Calls the base back handling directly, so this class's override and its save are not
			// run again.
			DialogHelper.dismissWaitDialog();
			super.onBackPressed();
			break;
		default:
			break;
		}
	
		
		switch (msg.what) {
		// coverage case messages
		case 769:
			// arg1 1793 fills the AP labels, closes the wait dialog and, when the payload is a
			// Bitmap, gives it to dotView; 1794 copies the case's dots into the shared list.
			switch(msg.arg1) {
			case 1793:
				ApConnectionInfo apInfo = coverageResult.apInfo.wifi;
				ssidText.setText(apInfo.ssid);
				bssidText.setText(apInfo.bssid);
				DialogHelper.dismissWaitDialog();
				Object obj = msg.obj;
				if(obj == null || !(obj instanceof Bitmap)) {
					break;
				}
				bitmap = (Bitmap) obj;
				if(dotView == null || bitmap == null) {
					Logger.error("CoverageInAct", "handle Msg mDV is null. "  + " or "
							+ " mBitmap == null" );
					return true;
				}
				dotView.setBitmap(bitmap);
				break;
			case 1794:
				// 重置选择的点，防止画前一个点
				dotView.setSelectedOrder(-1);
				dotView.invalidate();
				List dots = recordTask.getDots();
				// 更新点列表
				synchronized (dots) {
					pointList.clear();
					pointList.addAll(dots);
					transcriptMode = ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL;

					pointAdapter.clearSelection();
					refreshList();
				}
				break;
			}
			break;

		}
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// With the list open, back only slides it closed.
		if(dotListShown){
			slideLeftView(0.0f, 0.6f);
			dotListShown = false;
			return;
		}
		dotView.setEnabled(false);
		if(!fromRecord){
			Logger.info("CoverageInAct", "<File: CoverageInAct  Func: onBackPressed> setContinueScan false.");
			// Marks the current case as not stored before the save starts; a missing service or
			// case is only logged and the save still runs.
			if(service4 != null && service4.getCurrentCase() != null) {
				service4.getCurrentCase().setStored(false);
			}else {
				Logger.error("CoverageInAct", "<File: CoverageInAct  Func: onBackPressed>" +
						" mService : " + service4);
			}
			DialogHelper.showWaitDialog(getApplicationContext(), 
					getString(R.string.coveragein_saving_data), false);
			// The activity is left in the 2049 branch of handleMessage, not here.
			new CoverageInSaveThread(this).start();
		}else {
			super.onBackPressed();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_dot_list:
			if(dotListShown){
				slideLeftView(0.0f, 0.6f);
				dotListShown = false;
			}else {
				slideLeftView(0.0f, -0.6f);
				dotListShown = true;
			}
			break;
		case R.id.delete_one:
			// Removes only the last dot, e.g. with 4 dots index 3 goes and a selection of 3 is
			// cleared; the visible list changes only when the 1794 message refills pointList.
			int size = recordTask.getDots().size();
			if(size > 0){
				recordTask.getDots().remove(size - 1);
				if(dotView.getSelectedOrder() == (size -1 ))
					dotView.setSelectedOrder(-1);
				recordTask.sendReportDone();
			}
			break;
		case R.id.delete_all:
			// After clearing, control falls into the default branch, which does nothing.
			recordTask.getDots().clear();
			dotView.setSelectedOrder(-1);
			recordTask.sendReportDone();
		default:
			break;
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once, on the first gain of focus. An absent or empty key_load_record starts a live
		// run that draws into dotView with a fresh test time; a name loads that record and hides
		// both delete buttons.
		if(firstFocus && hasFocus) {
			DialogHelper.showWaitDialog(getApplicationContext(), 
					getString(R.string.please_wait), false);
			String recordName = getIntent().getStringExtra("key_load_record");
			if(recordName == null || recordName.length() <= 0 ) {
				recordTask.dotView = dotView;
				fromRecord = false;
				coverageResult.testTimeMillis = System.currentTimeMillis();
				recordTask.runCase(fromRecord, null);
			}else {
				deleteAllButton.setVisibility(View.GONE);
				deleteOneButton.setVisibility(View.GONE);
				fromRecord = true;
				recordTask.runCase(fromRecord, recordName);
			}
			firstFocus = false;
		}
	}
}
