/*
 * Keeps the activity's soundEnabled flag, which the beep thread reads each round, in step with a
 * switch. Sound can only be turned on once an AP is selected. Otherwise a toast asks the user to
 * pick one and the switch is set back.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.widget.CompoundButton;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.ToastUtil;

/**
 * AP Locate Activity 自定义类
 */
class ApLocateSoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final ApLocateAct activity;
	
	ApLocateSoundSwitchListener(ApLocateAct act) {
		activity = act;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (activity.apSelected) {
				activity.soundEnabled = true;
			} else {
				ToastUtil.showToast(activity, activity.getString(R.string.locate_please_selected_ap), Toast.LENGTH_SHORT);
				// Unchecking fires this listener again with isChecked false, which clears
				// soundEnabled and logs. The return skips logging the refused change.
				buttonView.setChecked(false);
				return;
			}
		} else {
			activity.soundEnabled = false;
		}
		Logger.info("ApLocateAct", "<File: ApLocateAct  Func: OnCheckedChangeListener> mIsSoundOn : " + activity.soundEnabled);
	}
}
