/*
 * Holds a reference to the home screen as a DragGridListener and adds no behaviour of its own.
 */
package com.telritra.btfimobilelite.ui;

import com.telritra.btfimobilelite.ui.ext.scrolllayout.DragGridListener;

class HomeScrollListener implements DragGridListener {

	final HomeAct activity;
	
	HomeScrollListener(HomeAct activity) {
		this.activity = activity;
	}

}
