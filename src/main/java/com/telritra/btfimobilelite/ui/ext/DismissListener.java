/*
 * Resets the access-point dialog on dismiss: it empties the scan list, shows the progress view,
 * hides the sort menu at once and clears the search.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

	final SelectApDialog owner;
	
	DismissListener(SelectApDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		owner.scanResults.clear();
		owner.adapter.notifyDataSetChanged();
		owner.setLoading(false);

		owner.hideSortView(0);

		owner.searchText = null;
		owner.searchEdit.setText("");
	}

}
