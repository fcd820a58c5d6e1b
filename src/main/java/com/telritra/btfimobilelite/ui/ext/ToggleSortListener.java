/*
 * A tap on the header toggles the sort menu: a visible menu slides away over 200 ms, otherwise it
 * slides in.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.view.View;

class ToggleSortListener implements View.OnClickListener {
	final SelectApDialog owner;

	ToggleSortListener(SelectApDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		if (owner.sortView.getVisibility() == View.VISIBLE)
			owner.hideSortView(200);
		else
			owner.showSortView();
	}
}
