/*
 * Holds the views and the row data of a WifiInfoPopup, so the popup's update method can reach
 * them.
 */
package com.telritra.btfimobilelite.ui;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;

public class WifiPopupHolder {
	final WifiInfoPopup popup;
	
	public WifiPopupHolder(WifiInfoPopup popup) {
		this.popup =  popup;
	}
	
	/**
	 * The same list object the adapter displays; changing it changes the popup's rows.
	 */
	@SuppressWarnings("rawtypes")
	public List items;
	public SimpleAdapter adapter;
	public ImageView hideInfoButton;
	public TextView emptyText;
	public ListView wifiList;
};
