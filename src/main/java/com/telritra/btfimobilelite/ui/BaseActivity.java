/*
 * Base class for the app's screens. On create it links each screen to the shared BhuMobileService:
 * it stores the service, gives the screen a Handler that routes messages to the subclass's
 * handleMessage, registers the screen as the service's current one, and then calls initData before
 * initViews. Every screen except InitAct is also added to the service's activities list on create
 * and removed on destroy. On resume the screen becomes the service's current one again. On stop,
 * pending handler messages are dropped. It also offers a screen-dim wake lock and a guard against
 * repeated clicks.
 */
package com.telritra.btfimobilelite.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.util.Logger;

import java.util.List;

public abstract class BaseActivity extends Activity implements
		Handler.Callback, View.OnClickListener {

	/**
	 * Null whenever no lock is held by this screen; openWakeLock only creates a lock while this is
	 * null, so repeated calls do not stack locks.
	 */
	PowerManager.WakeLock wakeLock;
	protected BhuMobileService service;
	public Handler handler;
	/**
	 * Starts at 0, so the first click is always accepted because the current time is far more than
	 * 1500 ms past the epoch.
	 */
	private long lastClickTime = 0;
	
	public Handler getHandler() {
		return handler;
	}

	protected abstract void initViews();

	protected abstract void initData(Bundle savedInstanceState);

	/**
	 * The lock is tagged with the subclass's canonical name, so each screen's lock can be told
	 * apart. It keeps the screen on, though dimmed, until closeWakeLock is called.
	 */
	public void openWakeLock() {
		Logger.debug("BaseAct", "<func:enteropenWakeLock()>  enter.");
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE); // 获取PowerManager实例
			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK, // 电源管理锁的属性，该属性指示保持屏幕开启，但是允许键盘背光熄灭
					this.getClass().getCanonicalName()); // 获取对象PowerManager.WakeLock
			wakeLock.acquire(); // 请求电源锁
			Logger.debug("BaseAct", "<func:openWakeLock()> enter.\tmWakeLock.acquire(); ");
		}
	}

	/**
	 * Clearing the field lets the next openWakeLock create and acquire a fresh lock.
	 */
	public void closeWakeLock() {
		Logger.debug("BaseAct", "<func:closeWakeLock()> enter");
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();// 如果没用，则释放电源管理锁
			wakeLock = null;
			Logger.debug("BaseAct",
					"<func:closeWakeLock()> enter. mWakeLock !=null and mWakeLock.release()");
		}

	}
	
	/**
	 * Returns true and restarts the timer only when at least 1500 ms have passed since the last
	 * accepted click. For example, clicks at 10000, 11000 and 11600 ms give true, false, true. The
	 * rejected click at 11000 does not reset the timer, so 11600 is measured from 10000.
	 */
	public boolean checkClickInterval() {
		boolean result = false;
		
		long passed = System.currentTimeMillis() - lastClickTime;
		if (passed < 1500) {
			Logger.debug("BaseAct",
					"<func:closeWakeLock()> enter. time interval is less than 1500");			
		} else {
			lastClickTime = System.currentTimeMillis();
			result = true;
		}
		
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applied right after super finishes the screen, so the closing animation replaces the
		// default one.
		overridePendingTransition(R.anim.finish_activity_enter,
				R.anim.finish_activity_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens start their test and load threads in initData, and those post to the service's
		// current screen, so the service, the handler and the registration come before it.
		service = BhuMobileService.getInstance();
		handler = new Handler(this);
		if (service != null)
			service.setActivity(this);
		this.initData(savedInstanceState);
		this.initViews();

        // InitAct is the one screen kept out of the service's list of open screens.
        if (!(this instanceof InitAct)) {
            BhuMobileService mobileService = BhuMobileService.getInstance();
            if (mobileService != null) {
                Logger.info("BaseAct", "< func : onCreate()> service != null.");
                List list = mobileService.activities;
                if (list != null) {
                    Logger.info("BaseAct", "< func : onCreate()> list != null.");
                    list.add(this);
                } else {
                    Logger.error("BaseAct", "< func : onCreate()> list == null.");
                }
            } else {
                Logger.error("BaseAct", "< func : onCreate()> service == null.");
            }
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Mirrors the registration in onCreate, so the list holds only screens that have not been
		// destroyed; removing a screen that was never added, such as InitAct, changes nothing.
		BhuMobileService mobileService = BhuMobileService.getInstance();
		if (mobileService != null) {
			Logger.info("BaseAct", "< func : onDestroy()> service != null.");
			List list = mobileService.activities;
			if (list != null) {
				Logger.info("BaseAct", "< func : onDestroy()> list != null.");
				list.remove(this);
			} else {
				Logger.error("BaseAct", "< func : onDestroy()> list == null.");
			}
		} else {
			Logger.error("BaseAct", "< func : onDestroy()> service == null.");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		analytics.Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		analytics.Analytics.onResume(this);
		
		// The service may not have existed when onCreate ran, so it is looked up again here;
		// registering again makes this screen the current one when the user comes back to it from
		// another screen.
		if (service == null)
			service = BhuMobileService.getInstance();
		if (service == null)
			Logger.error("BaseAct", "<func: onResume> service is null.");

		if (service != null)
			service.setActivity(this);

		if (handler == null)
			handler = new Handler(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A null token removes every pending message and runnable on this handler, so delayed
		// messages are not delivered while the screen is hidden.
		handler.removeCallbacksAndMessages(null);
	}
}
