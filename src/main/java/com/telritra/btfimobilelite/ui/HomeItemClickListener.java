/*
 * Maps a tap on the home screen's paged feature grid to a test case. Unsupported cases are
 * ignored; otherwise the case becomes the service's current case, and either a message dialog or
 * the case's tool screen is opened.
 */
package com.telritra.btfimobilelite.ui;

import android.view.View;
import android.widget.AdapterView;

import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.webportal.BaseCase;

class HomeItemClickListener implements AdapterView.OnItemClickListener {

	final HomeAct activity;

	HomeItemClickListener(HomeAct activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// each page of the grid holds 8 items
		int index = ScreenState.currentPage * 8
				+ position;
		// The grid position is relative to the visible page. On page 2, position 3 gives 2 * 8 + 3
		// = 19. An index outside featureList is ignored.
		if (index < 0 || index >= activity.featureList.size()) {
			return;
		}

		BaseCase currentCase = (BaseCase) activity.featureList.get(index);

		if (!currentCase.isSupported()) {
			return;
		}

		// Set before either branch, so both the dialog and the tool screen see this case as
		// current.
		activity.service.setCurrentCase(currentCase);

		if (currentCase.isBusy()) {
			activity.popupMsgDialog(currentCase);
		} else {
			activity.startToolActivity(currentCase);
		}
	}
}
