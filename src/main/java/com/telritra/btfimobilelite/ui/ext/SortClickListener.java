/*
 * Applies the sort option tapped in the menu. It hides the menu with a 200 ms slide, stores the
 * matching key, shows its label in the header and re-sorts the list.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.view.View;

import com.telritra.btfimobilelite.util.Logger;

class SortClickListener implements View.OnClickListener {
	final SelectApDialog owner;
	private final int index;

	SortClickListener(SelectApDialog owner, int index) {
		this.owner = owner;
		this.index = index;
	}

	public void onClick(View v) {
		owner.hideSortView(200);

		if (index >= SelectApDialog.sortKeys.length) {
			Logger.error("SelectApDialog",
					"<func: onClick> sort click on illgal index:"
							+ index);
		}

		owner.sortKey = SelectApDialog.sortKeys[index];

		owner.sortWayText.setText(owner.sortLabels[index]);

		Logger.d("SelectApDialog",
				"<func: onClick> sort click on " + owner.sortLabels[index]);

		owner.sortList();
	}
}
