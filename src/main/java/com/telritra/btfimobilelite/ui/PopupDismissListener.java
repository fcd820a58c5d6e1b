/*
 * Closes the given Wi-Fi info popup when the view this listener is set on is clicked.
 */
package com.telritra.btfimobilelite.ui;

import android.view.View;

class PopupDismissListener implements View.OnClickListener{
	
	final WifiInfoPopup popup;
	
	PopupDismissListener(WifiInfoPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {		
		popup.dismiss();
	}

}
