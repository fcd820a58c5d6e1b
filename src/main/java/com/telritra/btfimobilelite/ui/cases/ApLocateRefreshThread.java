package com.telritra.btfimobilelite.ui.cases;

/**
 * AP Locate Activity 自定义类
 */
class ApLocateRefreshThread extends Thread {
	final ApLocateAct activity;
	
	ApLocateRefreshThread(ApLocateAct act) {
		activity = act;
	}
	
	@Override
	public void run() {
		while (activity.active) {
			// refreshRunning stays true while active holds and is cleared once the loop exits.
			activity.refreshRunning = true;
			try {
				Thread.sleep(1000l);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			activity.handler.sendEmptyMessage(1281);
		}
		activity.refreshRunning = false;
	}
}
