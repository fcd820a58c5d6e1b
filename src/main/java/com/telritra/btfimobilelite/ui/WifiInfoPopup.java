/*
 * A full-width popup that shows Wi-Fi details as title and value rows. The constructor inflates
 * the layout, fills a WifiPopupHolder with its views and binds a SimpleAdapter to the holder's
 * items list. updateWifiState later shows either a message for Wi-Fi being off or not connected,
 * or refills that list and tells the adapter to redraw. The hide button dismisses the popup
 * through PopupDismissListener.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WifiInfoPopup extends PopupWindow {

	WifiPopupHolder holder = null;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public WifiInfoPopup(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.popup_home_config, null);

		holder = new WifiPopupHolder(this);
		holder.hideInfoButton = (ImageView) view
				.findViewById(R.id.home_config_hide_info);
		holder.hideInfoButton.setOnClickListener(new PopupDismissListener(this));
		holder.emptyText = (TextView) view
				.findViewById(R.id.home_config_wifi_not_available);
		holder.wifiList = (ListView) view.findViewById(R.id.wifi_info_list);
		// The adapter keeps this same list, so updateWifiState can refill it in place and only
		// needs to call notifyDataSetChanged.
		holder.items = new ArrayList();
		holder.adapter = new SimpleAdapter(context, holder.items,
				R.layout.popup_home_wifi_info_item, new String[] {
						"Title", "Value" }, new int[] {
						R.id.home_wifi_info_title,
						R.id.home_wifi_info_value });
		holder.wifiList.setAdapter(holder.adapter);

		// The holder is also stored as the view's tag; getHolder returns the same object.
		view.setTag(holder);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// The popup does not take focus but does accept touches outside it, so the screen behind
		// it stays usable.
		this.setFocusable(false);
		this.setOutsideTouchable(true);
		// A translucent black background sits behind the popup content.
		this.setBackgroundDrawable(new ColorDrawable(0xb2000000));
		this.setAnimationStyle(R.style.home_config_popup_animation);
	}

	public WifiPopupHolder getHolder() {
		return holder;
	}

	public void updateWifiState(boolean isEnabled, boolean isConnected,
			@SuppressWarnings("rawtypes") List listInfoIn) {
		Logger.info("BhuInfoPopupWindow", "<func: updateDisplay> enter, isEnabled:"
				+ isEnabled + " isConnected:" + isConnected);

		// Wi-Fi being off is checked before the connection, so a disabled radio always shows the
		// not-available text.
		if (!isEnabled) {
			holder.wifiList.setVisibility(View.GONE);
			holder.emptyText.setVisibility(View.VISIBLE);
			holder.emptyText.setText(this.getContentView().getContext()
					.getString(R.string.home_config_wifi_not_available));
		} else if (!isConnected) {
			holder.wifiList.setVisibility(View.GONE);
			holder.emptyText.setVisibility(View.VISIBLE);
			holder.emptyText
					.setText(this
							.getContentView()
							.getContext()
							.getString(R.string.home_config_network_not_available));
		} else {
			holder.wifiList.setVisibility(View.VISIBLE);
			holder.emptyText.setVisibility(View.GONE);

			// A null list leaves the rows from the last update on screen.
			if (listInfoIn != null) {
				@SuppressWarnings("unchecked")
				List<Map<String, String>> listInfo = listInfoIn;
				holder.items.clear();
				// Each map must hold "Title" and "Value" keys, which the adapter binds to the
				// row's two text views.
				for (int i = 0; i < listInfo.size(); i++) {
					holder.items.add(listInfo.get(i));
				}
				holder.adapter.notifyDataSetChanged();
			} else {
				Logger.warn("BhuInfoPopupWindow",
						"<func: updateDisplay> listInfoIn is null, just return.");
				return;
			}
		}
	}
}
