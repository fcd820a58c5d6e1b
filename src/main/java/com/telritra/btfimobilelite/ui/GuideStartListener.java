/*
 * Leaves the guide for the home screen with the app's start animation, finishing the guide so that
 * Back does not return to it.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Intent;
import android.view.View;

import com.telritra.btfimobilelite.R;

class GuideStartListener implements View.OnClickListener {
	final GuideActivity activity;

	GuideStartListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity,HomeAct.class);
		activity.startActivity(intent);
		activity.finish();
		// Called after startActivity and finish, so this animation replaces the default
		// transition.
		activity.overridePendingTransition(R.anim.start_activity_enter,
				R.anim.start_activity_exit);
	}
}
