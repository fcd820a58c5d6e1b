/*
 * Plays the activity's beep sound over and over on a background thread, sleeping beepIntervalMs
 * between rounds and staying silent while soundEnabled is off. Both fields are read again each
 * round, so a change takes effect at the next beep.
 */
package com.telritra.btfimobilelite.ui.cases;

import com.telritra.btfimobilelite.util.Logger;

/**
 * AP Locate Activity 自定义类
 */
class ApLocateBeepThread extends Thread {
	final ApLocateAct activity;
	
	ApLocateBeepThread(ApLocateAct act) {
		activity = act;
	}

	/**
	 * Volatile so a stopPlaying call from another thread is seen here. A stop during the sleep
	 * ends the loop once that sleep finishes.
	 */
	volatile boolean playing = true;
	
	public void stopPlaying() {
		playing = false;
	}
	
	@Override
	public void run() {
		Logger.info("ApLocateAct", "<File: ApLocateAct  Func: BeepThread.run> run start.    isPlaying : " + playing + "  mIsSoundOn : " + activity.soundEnabled);
		while (playing) {
			if (activity.soundEnabled) {
				if (activity.soundPool.play(activity.soundId, 
						1,1,1,0,1f) == 0) {
					Logger.error("ApLocateAct", "<File: ApLocateAct  Func: BeepThread.run> play failed.");
				}
			}
			try {
				Logger.debug("ApLocateAct", "<File: ApLocateAct  Func: BeepThread.run> interval : " + activity.beepIntervalMs);
				Thread.sleep(activity.beepIntervalMs);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
