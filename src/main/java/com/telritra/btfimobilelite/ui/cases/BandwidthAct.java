/*
 * Runs the bandwidth test case fetched from TestCaseManager and mirrors its progress on screen.
 * initData prepares the case, binds the views to its result object and starts it; the case then
 * reports through handleMessage, whose what and arg1 pick which updater runs. Progress is built
 * from stages of progressWeight percent: a ping stage, then one stage per HTTP probe result, and
 * the final result sets 100. A popup with Wi-Fi details is built lazily and refreshed on Wi-Fi
 * state and signal messages, and pausing the activity stops the case.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.TestParams;
import com.telritra.btfimobilelite.entity.onestep.TestConfig;
import com.telritra.btfimobilelite.entity.http.HttpBriefRecord;
import com.telritra.btfimobilelite.entity.http.HttpResult;
import com.telritra.btfimobilelite.entity.ping.PingBriefRecord;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.WifiInfoPopup;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.NumberFormats;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.BandwidthTestCase;
import com.telritra.btfimobilelite.webportal.TestCaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BandwidthAct extends BaseActivity{
	
	final String tag = "BandwidthAct";
	
	/**
	 * Percent of the bar given to each stage: the ping stage fills 0 to 24, and each stored HTTP
	 * probe result adds another 24.
	 */
	int progressWeight = 24;
	
	Button controlButton = null;
	ProgressBar progressBar = null;
	TextView percentText = null;
	TextView ipAddrText = null;
	TextView middleInfoText = null;
	TextView aboveInfoText = null;
	TextView bottomInfoText = null;
	TextView failureTagText = null;
	TextView failureCountText = null;
	TextView successTagText = null;
	TextView successCountText = null;
	
	
	/**
	 * Holds the three per-probe time views in binding order; updateHttpResult writes probe result
	 * n into entry n.
	 */
	ArrayList timeTextViews = null;
	RelativeLayout resultLayout = null;
	ImageView resultImage = null;
	TextView resultText = null;
	
	BandwidthTestCase bandwidthTask = null;
	/**
	 * Fetched once in initData; the updaters read its probeResults and sequence again each time a
	 * message arrives.
	 */
	TestConfig bandwidthResult = null;
	WifiInfoPopup configPopup;
	
	ImageView showConfigIcon;
	
	/**
	 * Time of the last back press that only showed the warning toast; it starts at 0, so the first
	 * press while the test runs always warns.
	 */
	private long lastBackPressTime = 0;
    

	/**
	 * Refreshes the Wi-Fi popup only while it is showing, reading the Wi-Fi status on each call
	 * and passing a freshly built info list.
	 */
	private void updateInfo(){
		Logger.debug(tag, "<Func: updateInfo> updateInfo enter.");
		TestParams testParam = BhuMobileService.getInstance().getWifiStatus();
		if(configPopup != null && configPopup.isShowing()){
			configPopup.updateWifiState(testParam.enabled, testParam.connected, buildInfoList());			
		}
	}

	/**
	 * Patches just the fourth row of the popup list with the signal level instead of rebuilding
	 * the list, so it assumes that row holds the signal; lists with fewer than four rows are left
	 * alone.
	 */
	private void updateRssi(){
		Logger.debug(tag, "<Func: updateRssi> updateRssi start.");
		if(configPopup != null && configPopup.isShowing()){
			List list = configPopup.getHolder().items;
			TestParams testParam = BhuMobileService.getInstance().getWifiStatus();
			if(testParam.connectionInfo != null){
				ApConnectionInfo info = testParam.connectionInfo;
				if(list.size() > 3){
					((Map)list.get(3)).put("Value", info.signalLevel + " " + "dBm");
					configPopup.getHolder().adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Creates the popup once and reuses it; the dismiss listener shows the config icon again,
	 * which onClick hides when the popup opens, so the two stay in step however the popup closes.
	 */
	private PopupWindow ensureConfigPopup(){
		if(configPopup == null){
			configPopup = new WifiInfoPopup(this);
			configPopup.setOnDismissListener(new OnDismissListener(){
				@Override
				public void onDismiss() {
					showConfigIcon.setVisibility(View.VISIBLE);
				}				
			});
		}
		return configPopup;
	}
	
	/**
	 * Left empty because every view is bound in bindViews, called from initData after the layout
	 * is set.
	 */
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_bandwidth);
		
		// The id passed here is the same value handleMessage accepts as msg.what in its third
		// group of cases.
		bandwidthTask = (BandwidthTestCase)TestCaseManager.getInstance().getCaseById(260);
		// Order matters. initExecution runs before getData so bandwidthResult is the fresh data.
		// bindViews reads bandwidthResult, and run comes last so its messages find the views
		// already bound.
		bandwidthTask.initExecution();
		bandwidthResult = (TestConfig)bandwidthTask.getData();
		bindViews();
	
		bandwidthTask.run(false,  null);
	}
	
	 /**
	  * Chooses one of three icons: Wi-Fi off wins over not connected, and only an enabled,
	  * connected state shows the config icon.
	  */
	 void updateWifiIcon(){
		TestParams testParam = service.getWifiStatus();
		if(!testParam.enabled)
			showConfigIcon.setImageResource(R.drawable.home_wifi_disabled);
		else if(!testParam.connected)
			showConfigIcon.setImageResource(R.drawable.home_network_disabled);
		else
			showConfigIcon.setImageResource(R.drawable.home_show_config);		
	}
	
	 /**
	  * Starts from the connection's own display rows, or an empty list when there is no connection
	  * or it yields null, and always appends a last Title/Value row holding the test time;
	  * updateRssi patches the same Value key.
	  */
	 List buildInfoList(){
		TestParams testParam = BhuMobileService.getInstance().getWifiStatus();
		List list = null;
		if(testParam.connectionInfo != null)
			list = testParam.connectionInfo.toDisplayList();
		if(list == null)
			list = new ArrayList();
		Map testMap = new HashMap();
		testMap.put("Title", getString(R.string.test_time));
		testMap.put("Value", DateUtil.format(bandwidthResult.testTimeMillis));
		list.add(testMap);
		return list;
	}

	/**
	 * Needs bandwidthResult set first, since the IP line reads its gateway; every delay and count
	 * label starts at zero until the first ping message.
	 */
	void bindViews(){
		 controlButton = (Button)findViewById(R.id.btnControl);
		 controlButton.setOnClickListener(this);
		 progressBar = (ProgressBar)findViewById(R.id.proBarPlay);
		 percentText = (TextView)findViewById(R.id.tvPercent);
		 percentText.setText(NumberFormats.getPercentString(0));
		 ipAddrText = (TextView)findViewById(R.id.tvIpAddr);
		 ipAddrText.setText("IP: " + bandwidthResult.apConnectionInfo.gateWay);
		 
		 middleInfoText = (TextView)findViewById(R.id.tvMiddleInfo);
		 middleInfoText.setText(getResources().getString(R.string.test_max_timecost)+NumberFormats.getTimeString(0));
		 aboveInfoText = (TextView)findViewById(R.id.tvAboveInfo);
		 aboveInfoText.setText(getResources().getString(R.string.test_min_timecost)+NumberFormats.getTimeString(0));
		 
		 bottomInfoText = (TextView)findViewById(R.id.tvBottomInfo);
		 bottomInfoText.setText(getResources().getString(R.string.test_avg_timecost) + NumberFormats.getTimeString(0));

		 failureTagText = (TextView)findViewById(R.id.tvRihtAboveTag);
		 failureTagText.setText(R.string.test_failure_times);
		 
		 failureCountText = (TextView)findViewById(R.id.tvRightAbove);
		 failureCountText.setText("0"+getResources().getText(R.string.test_times_unit));
		 
		 successTagText = (TextView)findViewById(R.id.tvRightBelowTag);
		 successTagText.setText(R.string.test_success_times);
		 
		 successCountText = (TextView)findViewById(R.id.tvRightBelow);
		 successCountText.setText("0"+getResources().getText(R.string.test_times_unit));
		 
		 // Only three entries exist, so only three probe results have a place; their order must
		 // follow the probe order.
		 timeTextViews = new ArrayList();
		 TextView tv = (TextView)findViewById(R.id.tvSinaTestTime);
		 timeTextViews.add(tv);
		 tv = (TextView)findViewById(R.id.tvBaiduTestTime);
		 timeTextViews.add(tv);
		 tv = (TextView)findViewById(R.id.tvQqTestTime);
		 timeTextViews.add(tv);
		
		 resultLayout = (RelativeLayout)findViewById(R.id.rlTestResult);		 
		 resultText = (TextView)findViewById(R.id.tvBandwidthResult);
		 
		 resultImage = (ImageView)findViewById(R.id.imageResult);
		 
		 showConfigIcon = (ImageView)findViewById(R.id.ivShowConfig);
		 showConfigIcon.setOnClickListener(this);
	 }
	 
	 @Override
		public boolean handleMessage(Message msg) {
			Logger.debug(tag, "<func: handleMessage> enter, what:" + msg.what + " arg1:" +  msg.arg1);
			switch(msg.what)
			{
				// wifi state changed
				case 286327041:
					updateWifiIcon();
					updateInfo();
					break;
				// signal strength changed
				case 286327042:
					updateRssi();
					break;
				// ping, http and bandwidth case messages
				case 257:
				case 259:
				case 260:
					// Any of the three case messages can carry the config icon id in arg1, which
					// makes the icon visible again.
					if(msg.arg1 == R.id.ivShowConfig)
						showConfigIcon.setVisibility(View.VISIBLE);
					// Ping messages with arg1 2 or 3 refresh delays, counts and ping-stage
					// progress; other arg1 values are ignored.
					if(msg.what == 257){
						switch(msg.arg1)
						{
							case 2:
							case 3:
								updatePingInfo();
								break;
							default:
								break;
						}
					}
					
					// For HTTP messages, arg1 2 only moves the bar, while arg1 3 first writes the
					// newest probe result and then moves the bar.
					if(msg.what == 259){
						switch(msg.arg1){
						case 2:
							updateHttpProgressBar();
							break;
						case 3:
							try {
								// Waits 30 ms on the thread running handleMessage before reading
								// the newest probe result.
								Thread.sleep(30);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							updateHttpResult();
							updateHttpProgressBar();
							break;
						default:
							break;
						}
					}
					
					// Only arg1 3 is acted on: it closes any wait dialog, such as the one onClick
					// opens on stop, and shows the final level.
					if(msg.what == 260){
						switch(msg.arg1){
						case 3:
							DialogHelper.dismissWaitDialog();
							updateBandWidthResult();
							break;
						default:
							break;
						}
					}					
					break;
				default:
					Logger.warn(tag, "<func: handleMessage> recv unknow msg, what:" + msg.what);
					break;
			}
			return false;
		}

	
	void updatePingInfo() {
		Logger.debug(tag, "<func: updatePingInfo> enter.");
		// Delays and counts come from the ping record held by uploadTest; progress compares the
		// ping times recorded so far with the configured count.
		PingBriefRecord record = (PingBriefRecord)bandwidthTask.uploadTest.getData();
		middleInfoText.setText(getResources().getString(R.string.test_max_timecost)+NumberFormats.getTimeString(record.pingResult.maxDelay));
		aboveInfoText.setText(getResources().getString(R.string.test_min_timecost)+NumberFormats.getTimeString(record.pingResult.minDelay));
		bottomInfoText.setText(getResources().getString(R.string.test_avg_timecost)+NumberFormats.getTimeString(record.pingResult.avrDelay));
		
		failureCountText.setText(""+record.pingResult.failedCount+getResources().getText(R.string.test_times_unit));
		successCountText.setText(""+record.pingResult.successCount+getResources().getText(R.string.test_times_unit));
		
		// Integer math, for example 5 of 10 pings gives 5*24/10 = 12 percent. testCount must be
		// nonzero.
		int pro = bandwidthTask.uploadTest.getTestTimeList().size()*progressWeight/record.pingCfg.testCount;
		
		percentText.setText(NumberFormats.getPercentString(pro));
		progressBar.setProgress(pro);		
	}
	
	void updateHttpProgressBar() {
		Logger.debug(tag, "<func: updateHttpProgressBar> enter.");
		HttpBriefRecord httpRecord = (HttpBriefRecord)bandwidthTask.downloadTest.getData();
		int pro = 0;
		// In state 0 the bar shows the ping stage plus one stage per stored probe result;
		// otherwise the running probe's share is added, e.g. 1 result and 2 of 4 reports gives 24
		// + 24*1 + 24*2/4 = 60, with the division done last, so testTime must be nonzero.
		if(bandwidthTask.downloadTest.getState() == 0 ) {
			pro = progressWeight + progressWeight * bandwidthResult.probeResults.size();
		}else {
			pro = progressWeight + progressWeight * bandwidthResult.probeResults.size()
					+ progressWeight * bandwidthTask.downloadTest.getReports().size()
					/ httpRecord.httpCfg.testTime;
		}
		percentText.setText(NumberFormats.getPercentString(pro));
		progressBar.setProgress(pro);
	}

	void updateHttpResult() {
		Logger.debug(tag, "<func: updateHttpResult> enter.");
		if(bandwidthResult.probeResults.size() <= 0) {
			Logger.info(tag, "<func: updateHttpResult> httpResult's size is 0, just return.");
			return;
		}
		// Only the newest result, at the last index, is written, into the time view with the same
		// index.
		int lastIndex = bandwidthResult.probeResults.size() -1;
		// A probe with no successes shows the no-connection text in red; otherwise its average
		// delay and the rate from its reserved field are shown as time / rate.
		if(((HttpResult)(bandwidthResult.probeResults.get(lastIndex))).successCount == 0) {
			((TextView)timeTextViews.get(lastIndex)).setText(
				getResources().getString(R.string.bandwidth_no_connection));
			((TextView)timeTextViews.get(lastIndex)).setTextColor(getResources().getColor(R.color.red));
		}else {
			((TextView)timeTextViews.get(lastIndex)).setText(
					NumberFormats.getTimeString(((HttpResult)(bandwidthResult.probeResults.get(lastIndex))).avrDelay)
					+ " / " + NumberFormats.formatRate(((HttpResult)(bandwidthResult.probeResults.get(lastIndex))).reserved));
		}
	}

	void updateBandWidthResult() {
		Logger.debug(tag, "<func: updateBandWidthResult> enter, bandwidthLevel:" +
				bandwidthResult.sequence);
		// Shows the result panel and disables the control button; nothing in this class enables it
		// again.
		resultLayout.setVisibility(View.VISIBLE);
		controlButton.setEnabled(false);
		// bandwidth level: -1 stopped, 0 none, 1 low, 2 mid, 3 high
		switch(bandwidthResult.sequence){
			case 0:
				resultText.setText(getResources().getString(R.string.bandwidth_no_connection));
				resultImage.setBackgroundResource(R.drawable.bandwidth_result_00);
				break;
			case 1:
				resultText.setText(getResources().getString(R.string.bandwidth_low_connection));
				resultImage.setBackgroundResource(R.drawable.bandwidth_result_01);
				break;
			case 2:
				resultText.setText(getResources().getString(R.string.bandwidth_mid_connection));
				resultImage.setBackgroundResource(R.drawable.bandwidth_result_02);
				break;
			case 3:
				resultText.setText(getResources().getString(R.string.bandwidth_high_connection));
				resultImage.setBackgroundResource(R.drawable.bandwidth_result_03);
				break;
			case -1:
				resultText.setText(getResources().getString(R.string.bandwidth_test_stop));
				resultImage.setBackgroundResource(R.drawable.bandwidth_result_00);
				break;
			// Unknown levels get the no-connection text but keep whatever image was set before.
			default:
		 		resultText.setText(getResources().getString(R.string.bandwidth_no_connection));
		 		break;
		}
		// A stopped test (-1) keeps its partial progress; every other level forces the bar to 100.
		if(bandwidthResult.sequence != -1) {
			progressBar.setProgress(100);
			percentText.setText(NumberFormats.getPercentString(100));
		}
	}

	@Override
	public void onBackPressed() {
		Logger.debug(tag, "<func: onBackPressed> enter.");
		// An open popup takes the back press and only closes.
		if(configPopup != null && configPopup.isShowing())
			configPopup.dismiss();
		else if(bandwidthTask.getState() == 1){
			// while the test runs, a second back press within 1.5 s leaves
			long leftTime = System.currentTimeMillis() - lastBackPressTime;
			// Example: a warning at time t, then a press at t+1200 ms gives 1200 <= 1500 and
			// leaves; a press at t+2000 ms warns again and restarts the window.
			if(leftTime <= 1500L){
				super.onBackPressed();
			}else {
				ToastUtil.showToast(this, R.string.quite_test_dialog_message, Toast.LENGTH_SHORT);
				lastBackPressTime = System.currentTimeMillis();
			}
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		Logger.info(tag, "<func: onClick> enter, id:"+v.getId());
		switch(v.getId()){
		case R.id.btnControl:
			// Stop is only sent while the case is in state 1; the button is disabled at once and
			// the wait dialog is left for the bandwidth message with arg1 3 to close.
			if(bandwidthTask.getState() == 1) {
				bandwidthTask.stop(false);
				controlButton.setEnabled(false);
				DialogHelper.showWaitDialog(this, getString(R.string.please_wait), true);
			}
			break;
		case R.id.ivShowConfig:
			ensureConfigPopup();
			if(configPopup != null){
				if(!configPopup.isShowing()){
					configPopup.showAtLocation(configPopup.getContentView(), Gravity.BOTTOM, 0, 0);			
					showConfigIcon.setVisibility(View.INVISIBLE);
					updateInfo();
				}else{
					configPopup.dismiss();
				}
			}
			break;
		// Clicks from any other view using this listener disable the control button.
		default:
			controlButton.setEnabled(false);
			break;
	    	}
	}

	@Override
	protected void onPause() {
		Logger.debug(tag, "<func: onPause> enter.");
		super.onPause();
		// Stops the case on every pause; onResume does not restart it, since run is called only
		// from initData.
		bandwidthTask.stop(false);
		closeWakeLock();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Brings the icon and an open popup up to date with the current Wi-Fi state, and takes the
		// wake lock that onPause released.
		updateWifiIcon();
		updateInfo();
		openWakeLock();
	}
}
