/*
 * Splash screen that waits for the background service before choosing the next screen. onResume
 * registers a receiver for the INIT_ACTION broadcast, then either starts the service or, if it
 * already runs, schedules message 1 after 2500 ms. Message 1 opens the guide when arg1 == 1 and
 * HomeAct otherwise. It then turns Wi-Fi on if it is off and finishes this activity.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;

public class InitAct extends BaseActivity {
	private final String logTag = "InitAct";
	InitReceiver initReceiver = null;
	IntentFilter initFilter;
	long startTime;
	long waitStartTime;
	boolean navigated = false;

	@Override
	protected void initViews() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		setContentView(R.layout.activity_init);
		
		initReceiver = new InitReceiver(this);
		initFilter = new IntentFilter("com.telritra.btfimobilelite.INIT_ACTION");
		startTime = System.currentTimeMillis();
	}


	@Override
	public void onClick(View view) {
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// arg1 == 1 marks a first start. Only then is the guide shown, and it receives the
			// flag as the first_started extra.
			boolean isFirstStarted = msg.arg1 == 1;
	
			if (isFirstStarted) {
				Intent guideIntent = new Intent(InitAct.this,
						GuideActivity.class);
				guideIntent.putExtra("first_started", isFirstStarted);
				startActivity(guideIntent);
			} else {
				startActivity(new Intent(this, HomeAct.class));
			}
		
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
			if (wifiManager != null && !wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(true);
			}
			finish();
			overridePendingTransition(R.anim.start_activity_enter,
					R.anim.start_activity_exit);
			break;
		}
		
		return false;
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on each resume and unregistered in onStop, using the receiver and filter
		// built in initData.
		registerReceiver(initReceiver, initFilter);

		BhuMobileService service = BhuMobileService.getInstance();
		Logger.info(logTag, "<func: initial> enter, service:" + service);
		if (service == null) {
			Logger.info(logTag, "<func: initial> start service now.");
			startService(new Intent(InitAct.this, BhuMobileService.class));
		} else if (!handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1, 2500L);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (initReceiver != null) {
			unregisterReceiver(initReceiver);
		}
	}
}
