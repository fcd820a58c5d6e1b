/*
 * Keeps SelectApDialog's searchText in step with the search box. afterTextChanged copies the whole
 * edited text first and then calls sortList, so the dialog already holds the new text when it
 * sorts. The other two callbacks are left empty.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the AP list by the search text as it is typed.
 */
class SearchTextWatcher implements TextWatcher {

	final SelectApDialog owner;

	SearchTextWatcher(SelectApDialog owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.searchText = s.toString();
		owner.sortList();
	}

}
