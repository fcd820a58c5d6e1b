/*
 * Shows a dialog of Wi-Fi scan results from which the user picks one access point. The content
 * view and the dialog are built on the first show and reused afterwards. refreshList copies the
 * caller's raw ScanResult list into displayedResults, reusing a per-BSSID cache for company names,
 * and filters the entries by the search text. sortList orders that list with ApComparator and
 * redraws the adapter. Package listeners change sortKey, searchText and the sort menu through
 * package-private fields. A pick dismisses the dialog and posts the chosen entry to the activity
 * handler.
 */
package com.telritra.btfimobilelite.ui.ext;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.ScanResultInfo;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SelectApDialog {

	/**
	 * Parallel to sortKeys and sortTextViews: index i holds the label, key and view of one sort
	 * option.
	 */
	final String[] sortLabels = { "SSID", "Signal", "CHAN", "MAC" };
	final static SortKey[] sortKeys = { SortKey.SSID, SortKey.SIGNAL,
			SortKey.CHANNEL, SortKey.MAC };
	/**
	 * Signal is the default, so a fresh dialog lists the strongest first.
	 */
	SortKey sortKey = SortKey.SIGNAL;

	private BaseActivity activity;
	private Dialog dialog;
	ApScanAdapter adapter;

	/**
	 * The adapter is given this list, so refreshList clears and refills it in place rather than
	 * replacing it.
	 */
	List displayedResults;
	/**
	 * Raw ScanResult objects passed in by the caller; the dismiss listener clears this list.
	 */
	List scanResults;
	/**
	 * Maps an uppercase BSSID to the first ScanResultInfo built for it, so the company value
	 * survives rescans.
	 */
	private HashMap resultCache;
	private ListView apListView;
	private LinearLayout progressBar;

	private TextView[] sortTextViews = new TextView[4];
	private RelativeLayout sortToggleView = null;
	private View dialogView;
	View sortView;
	TextView sortWayText = null;
	EditText searchEdit;
	String searchText;

	public SelectApDialog(BaseActivity activity, List scanResults) {
		this.activity = activity;

		this.scanResults = scanResults;

		displayedResults = new ArrayList();

		resultCache = new HashMap();
	}

	private Dialog buildDialog(View contentView) {
		// Built once; later calls return the same dialog with its first content view.
		if (dialog == null) {
			dialog = new Dialog(activity,
					R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			// The back key dismisses the dialog; outside touches don't.
			dialog.setCanceledOnTouchOutside(false);

			dialog.setContentView(contentView);
			dialog.setOnDismissListener(new DismissListener(this));

			WindowManager.LayoutParams layoutParams = dialog.getWindow()
					.getAttributes();
			// Width is the screen width less 50 pixels; height is six sevenths of the screen, e.g.
			// 1920 gives 1645.
			layoutParams.width = ScreenState.screenWidth - 50;
			layoutParams.height = ScreenState.screenHeight * 6 / 7;
			dialog.getWindow().setAttributes(layoutParams);
		}

		return dialog;
	}

	private void bindSortViews(TextView sortViews[]) {
		for (int i = 0; i < sortViews.length; ++i) {
			// Each label gets its own index, which SortClickListener maps through sortKeys.
			sortViews[i].setOnClickListener(new SortClickListener(this, i));
			sortViews[i].setOnTouchListener(new SortTouchListener(this));

		}

	}

	private View createContentView() {
		// Inflated once; the lookups below set the fields that setLoading, the sort menu and the
		// dismiss listener rely on.
		if (null == dialogView) {
			dialogView = LayoutInflater.from(activity).inflate(
					R.layout.dialog_locate_selectap, null);

			apListView = (ListView) dialogView
					.findViewById(R.id.locate_selectap_lv);
			progressBar = (LinearLayout) dialogView
					.findViewById(R.id.scan_ap_pb);

			sortToggleView = (RelativeLayout) dialogView
					.findViewById(R.id.rlSortViewToClick);

			sortWayText = (TextView) dialogView.findViewById(R.id.tvSortWay);

			View.OnClickListener listener = new ToggleSortListener(this);
			sortToggleView.setOnClickListener(listener);

			// INIT EDIT_TEXT
			searchEdit = (EditText) dialogView
					.findViewById(R.id.select_ap_search);

			searchEdit.addTextChangedListener(new SearchTextWatcher(this));

			// The adapter receives displayedResults, which refreshList refills in place.
			adapter = new ApScanAdapter(this, displayedResults);
			apListView.setAdapter(adapter);

			sortView = dialogView.findViewById(R.id.locate_sort_view);
			sortTextViews[0] = (TextView) sortView
					.findViewById(R.id.locate_sort_essid);
			sortTextViews[1] = (TextView) sortView
					.findViewById(R.id.locate_sort_signal);
			sortTextViews[2] = (TextView) sortView
					.findViewById(R.id.locate_sort_channel);
			sortTextViews[3] = (TextView) sortView
					.findViewById(R.id.locate_sort_mac);

			bindSortViews(sortTextViews);

		}

		return dialogView;
	}

	/**
	 * Acts only while the view is not VISIBLE. It slides the view down from one height above
	 * and marks the current key in bhu_blue.
	 */
	final void showSortView() {
		if (sortView.getVisibility() != View.VISIBLE) {

			Animation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, 0.0F,
					Animation.RELATIVE_TO_SELF, -1.0F,
					Animation.RELATIVE_TO_SELF, 0.0F);
			animation.setDuration(200);
			sortView.startAnimation(animation);

			// The highlighted label follows sortKey; SIGNAL falls to default.
			switch (sortKey) {
			case SSID:
				sortTextViews[0].setTextColor(activity.getResources().getColor(
						R.color.bhu_blue));
				sortTextViews[1].setTextColor(Color.BLACK);
				sortTextViews[2].setTextColor(Color.BLACK);
				sortTextViews[3].setTextColor(Color.BLACK);
				break;
			case CHANNEL:
				sortTextViews[0].setTextColor(Color.BLACK);
				sortTextViews[1].setTextColor(Color.BLACK);
				sortTextViews[2].setTextColor(activity.getResources().getColor(
						R.color.bhu_blue));
				sortTextViews[3].setTextColor(Color.BLACK);
				break;
			case MAC:
				sortTextViews[0].setTextColor(Color.BLACK);
				sortTextViews[1].setTextColor(Color.BLACK);
				sortTextViews[2].setTextColor(Color.BLACK);
				sortTextViews[3].setTextColor(activity.getResources().getColor(
						R.color.bhu_blue));
				break;
			default:
				sortTextViews[0].setTextColor(Color.BLACK);
				sortTextViews[1].setTextColor(activity.getResources().getColor(
						R.color.bhu_blue));
				sortTextViews[2].setTextColor(Color.BLACK);
				sortTextViews[3].setTextColor(Color.BLACK);
				break;
			}

			sortView.setVisibility(View.VISIBLE);
		}
	}

	public Context getContext() {
		return activity;
	}

	/**
	 * With a duration above zero the menu slides up over that time; zero, as on dismiss, hides it
	 * at once. Nothing happens when it is already GONE.
	 */
	public void hideSortView(long duration) {
		if (sortView.getVisibility() != View.GONE) {

			if (duration > 0) {
				Animation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, 0.0F,
						Animation.RELATIVE_TO_SELF, -1.0F);
				animation.setDuration(duration);
				sortView.startAnimation(animation);

			}

			sortView.setVisibility(View.GONE);
		}
	}

	public void onApSelected(ScanResultInfo entry) {
		// Dismissing also triggers DismissListener, which clears the scan list; the chosen entry
		// travels separately as message 1537.
		dialog.dismiss();
		android.os.Message msg = new android.os.Message();
		msg.what = 1537;
		msg.obj = entry;
		activity.getHandler().sendMessage(msg);
	}

	/**
	 * true shows the list and hides the progress bar, false does the reverse; before the content
	 * view exists it does nothing.
	 */
	public void setLoading(boolean showList) {
		if (apListView == null || progressBar == null) {
			return;
		}

		if (showList) {
			apListView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			apListView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True, with an error logged, until show has built both the dialog and the adapter.
	 */
	public boolean isDialogMissing() {
		boolean missing = false;

		if (dialog == null || adapter == null) {
			missing = true;
			Logger.error("SelectApDialog",
					"<File: SelectApDialog  Func: checkNull> handle scan result but mApListDialog is null.");
		}

		return missing;
	}

	public boolean isShowing() {
		// False before the first show, when no dialog exists.
		return dialog != null ? dialog.isShowing() : false;
	}

	public void refreshList() {
		if (scanResults == null) {
			return;
		}

		displayedResults.clear();

		// Each raw result yields a fresh entry; a cached one only lends its company, so ssid,
		// level and frequency stay current.
		for (int i = 0; i < scanResults.size(); ++i) {
			ScanResultInfo ln = (ScanResultInfo) resultCache
					.get(((ScanResult) scanResults.get(i)).BSSID.toUpperCase());

			if (ln != null) {
				displayedResults.add(new ScanResultInfo(
						(ScanResult) scanResults.get(i), ln.company));

			} else {
				ln = new ScanResultInfo((ScanResult) scanResults.get(i));

				displayedResults.add(ln);
				// Keyed by uppercase BSSID to match the lookup above, so case differences don't
				// create duplicates.
				resultCache.put(ln.bssid.toUpperCase(), ln);
			}
		}

		if (searchText != null) {
			// Trimmed and case-insensitive: search text " Home " matches ssid "MyHOME".
			String keyword = searchText.trim().toLowerCase();

			if (!keyword.equals("")) {
				// Walks backwards so removing index i doesn't shift the entries not yet checked.
				for (int i = displayedResults.size() - 1; i >= 0; --i) {
					ScanResultInfo ln = (ScanResultInfo) displayedResults
							.get(i);

					// an entry is only dropped when all three fields are present and none matches
					if ((ln.ssid != null && !ln.ssid.toLowerCase().contains(
							keyword))
							&& (ln.bssid != null && !ln.bssid.toLowerCase()
									.contains(keyword))
							&& (ln.company != null && !(ln.company.toLowerCase()
									.contains(keyword)))) {
						this.displayedResults.remove(i);
					}
				}
			}
		}
	}

	public void sortList() {
		// Skipped while the adapter reports a touch; the refresh below waits too, and the list
		// stays unchanged.
		if (adapter.isTouching()) {
			return;
		}

		refreshList();
		Collections.sort(displayedResults, new ApComparator(this));
		adapter.notifyDataSetChanged();
	}

	public void show() {
		// Both builders are lazy, so later shows reuse the same view and dialog.
		buildDialog(createContentView()).show();
	}

}
