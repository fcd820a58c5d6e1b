/*
 * Runs the home screen: a paged grid of test cases, a Wi-Fi status icon and popup, and app update
 * prompts. initData(Bundle) loads the layout and screen metrics, waits briefly for the service,
 * then splits its case list into pages of eight. The grids themselves are built on first window
 * focus, once the visible frame can be measured. Launching a case goes through checkFeatureAccess,
 * which stops with a prompt unless Wi-Fi is enabled or connected as the case needs. handleMessage
 * refreshes the Wi-Fi views and drives the update download and install.
 */
package com.telritra.btfimobilelite.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApConnectionInfo;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.entity.TestParams;
import com.telritra.btfimobilelite.ui.cases.ApLocateAct;
import com.telritra.btfimobilelite.ui.cases.ApScanAct;
import com.telritra.btfimobilelite.ui.cases.BandwidthAct;
import com.telritra.btfimobilelite.ui.cases.CoverageInParamAct;
import com.telritra.btfimobilelite.ui.cases.DataManagerAct;
import com.telritra.btfimobilelite.ui.cases.FtpParamAct;
import com.telritra.btfimobilelite.ui.cases.HttpParamAct;
import com.telritra.btfimobilelite.ui.cases.PingParamAct;
import com.telritra.btfimobilelite.ui.cases.WebParamAct;
import com.telritra.btfimobilelite.ui.cases.WirelessInfoAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.DragGridAdapter;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.DragGridView;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScrollLayout;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.ApkUpdater;
import com.telritra.btfimobilelite.webportal.BaseCase;
import com.telritra.btfimobilelite.webportal.WebPortalCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeAct extends BaseActivity {

	private static final String TAG_SUB_CLASS = "HomeAct";
	private ScrollLayout scrollLayout;
	private ImageView configInfoView;
	private ImageView settingButton;
	private ImageView indicatorView;
	private ImageView dataManagerButton;

	/**
	 * True until the window first gains focus. onWindowFocusChanged clears it and builds the
	 * grids, and onResume uses it to run the version check on the first resume.
	 */
	private boolean isFirstFocus = true;
	private WifiInfoPopup configPopup = null;

	/**
	 * Case ids, as Integer, filled in initData. Ids here need Wi-Fi enabled and ids in
	 * wifiConnectRequired need it connected; checkFeatureAccess looks them up by getCaseId.
	 */
	private List wifiOpenRequired = new ArrayList();
	private List wifiConnectRequired = new ArrayList();
	List featureList;
	/**
	 * One DragGridView per page, in page order. createGridPage reads back gridViews.get(pageNum),
	 * so pages must be created from 0 upwards.
	 */
	private List gridViews;
	/**
	 * The case list cut into pages of up to eight entries, each page a List.
	 */
	private List gridInfoPages;
	private LinearLayout.LayoutParams gridItemParams;

	/**
	 * Pixel size of one grid cell. initGridLayout sets it before any page is created.
	 */
	private int itemWidth;
	private int itemHeight;
	/**
	 * Time of the last back press that only showed the exit prompt. Starting at 0 makes the first
	 * press always prompt.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Built once by getWarnDialog. warnInfoText belongs to it, so that text can only be set after
	 * getWarnDialog has run.
	 */
	Dialog warnDialog;
	private TextView warnInfoText;
	Dialog msgDialog;
	private TextView msgTitleText;

	View.OnTouchListener touchListener = new HomeTouchListener(this);
	
	
	/**
	 * Maps each param case to its setup screen: 257 PingParamAct, 258 FtpParamAct, 261
	 * WebParamAct, 259 HttpParamAct, 769 CoverageInParamAct. A true result from checkFeatureAccess
	 * means a prompt is showing, so nothing starts.
	 */
	private void startParamActivity(BaseCase testCase) {
		if (checkFeatureAccess(testCase)) {
			return;
		}
		Intent intent = null;
		switch (testCase.getCaseId()) {
		case 257:
			intent = new Intent(this, PingParamAct.class);
			break;
		case 258:
			intent = new Intent(this, FtpParamAct.class);
			break;
		case 261:
			intent = new Intent(this, WebParamAct.class);
			break;
		case 259:
			intent = new Intent(this, HttpParamAct.class);
			break;
		case 769:
			intent = new Intent(this, CoverageInParamAct.class);
			break;
		}
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.start_activity_enter,
				R.anim.start_activity_exit);
	}

	
	/**
	 * Offers the two parts of a case that keeps records: its test and its record list. Built once
	 * and reused; both choices act on the service's current case, which the tap has just set.
	 */
	void popupMsgDialog(BaseCase testCase) {
		if (msgDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_home_case, null);
			msgTitleText = (TextView) view.findViewById(R.id.title);
			// Both buttons route to this activity's onClick, which dismisses the dialog before
			// acting.
			view.findViewById(R.id.home_case_start).setOnClickListener(this);
			view.findViewById(R.id.home_case_record).setOnClickListener(this);
			msgDialog = new Dialog(this, R.style.dialog);
			// The no-title feature has to be requested before setContentView.
			msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			msgDialog.setCanceledOnTouchOutside(true);
			msgDialog.setContentView(view);
		}
		msgTitleText.setText(testCase.getTitle());
		msgDialog.show();
	}

	private void bindGridListeners(DragGridView gridView) {
		gridView.setPageListener(new HomeScrollListener(this));
		gridView.setOnItemClickListener(new HomeItemClickListener(this));
	}

	/**
	 * Builds page pageNum as a two-column DragGridView. Its items fade in from transparent and
	 * grow from half size around their centres, each starting 0.4 × 300 = 120 ms after the
	 * previous one. Returns null when there are no pages; otherwise it appends the grid to
	 * gridViews, so callers must pass pageNum equal to gridViews.size().
	 */
	private LinearLayout createGridPage(int pageNum) {
		LinearLayout linearLayout = new LinearLayout(this);
		DragGridView dragGridView = new DragGridView(this);
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(300);
		scaleAnimation.setFillAfter(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		LayoutAnimationController controller = new LayoutAnimationController(
				animationSet);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		controller.setDelay(0.4f);
		dragGridView.setLayoutAnimation(controller);
		dragGridView.setNumColumns(2);
		dragGridView.setHorizontalSpacing(15);
		dragGridView.setVerticalSpacing(15);
		dragGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bindGridListeners(dragGridView);
		if (gridInfoPages.size() != 0) {
			dragGridView.setAdapter(new DragGridAdapter(this,
					(List) gridInfoPages.get(pageNum), itemWidth, itemHeight));
			gridViews.add(dragGridView);
			linearLayout.addView((View) gridViews.get(pageNum), gridItemParams);
		} else {
			Logger.error(TAG_SUB_CLASS,
					"<File: HomeAct  Func: getDragGridView> allDragGridInfoList.size() == 0. ");
			return null;
		}
		return linearLayout;
	}

	/**
	 * Returns true when a prompt was shown and the launch must stop. Connect-required cases are
	 * checked first: if not connected, the warn dialog shows portal or plain connect text. A
	 * connected WebPortalCase must also be on one of the two listed SSIDs, compared upper-cased,
	 * so a lower-case name passes; a null SSID or missing connection info gives a toast instead.
	 * Open-required cases then need Wi-Fi enabled. Example: case 1025 with Wi-Fi off shows the
	 * open-Wi-Fi text and returns true, while 1028 is in neither list and returns false.
	 */
	private boolean checkFeatureAccess(BaseCase testCase) {
		if (wifiConnectRequired.contains(testCase.getCaseId())) {
			if (!service.getWifiStatus().connected) {
				Dialog dialog = getWarnDialog();
				// Portal cases get their own wording but use the same dialog and buttons.
				if (testCase instanceof WebPortalCase){
					warnInfoText
					.setText(getString(R.string.home_dialog_portal_wifi_info));
				}else{				
					warnInfoText
					.setText(getString(R.string.home_dialog_connect_wifi_info));
				}
				dialog.show();
				return true;
			}else{
				if ((testCase instanceof WebPortalCase)) {
					if (service.getWifiStatus() != null
						&& service.getWifiStatus().connectionInfo != null) {
				
					String ssid = service.getWifiStatus().connectionInfo.ssid;
					if (ssid == null) {
						Toast.makeText(this,
								getString(R.string.web_cmcc_connect_info),
								Toast.LENGTH_LONG).show();
						return true;
					}
					if (!"CMCC".equals(ssid.toUpperCase())
							&& !"CMCC-EDU".equals(ssid.toUpperCase())) {
						Dialog dialog = getWarnDialog();
						warnInfoText
								.setText(getString(R.string.web_cmcc_connect_prompt));
						dialog.show();
						return true;
					}
				}else{
					Toast.makeText(this,
							getString(R.string.web_cmcc_connect_info),
							Toast.LENGTH_LONG).show();
					return true;
				}
			}
				
				
			}
		}

		if (wifiOpenRequired.contains(testCase.getCaseId()) && !service.getWifiStatus().enabled) {
			Dialog dialog = getWarnDialog();
			warnInfoText.setText(getString(R.string.home_dialog_open_wifi_info));
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Same gate as startParamActivity, for the tool screens: 1025 ApScanAct, 1026 ApLocateAct, 260
	 * BandwidthAct, 1028 WirelessInfoAct. Because 260 is also in wifiConnectRequired, bandwidth
	 * needs a connection, while 1028 opens with no Wi-Fi check.
	 */
	final void startToolActivity(BaseCase testCase) {
		if (checkFeatureAccess(testCase)) {
			return;
		}
		Intent intent = null;
		switch (testCase.getCaseId()) {
		case 1025:
			intent = new Intent(this, ApScanAct.class);
			break;
		case 1026:
			intent = new Intent(this, ApLocateAct.class);
			break;
		case 260:
			intent = new Intent(this, BandwidthAct.class);
			break;
		case 1028:
			intent = new Intent(this, WirelessInfoAct.class);
			break;
		}
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.start_activity_enter,
				R.anim.start_activity_exit);
	}

	/**
	 * Picks one of three icons. Disabled Wi-Fi takes precedence over not connected, so a disabled
	 * radio never shows the network icon. Does nothing while service is null.
	 */
	private void refreshConfigIcon() {
		if (service != null) {
			TestParams params = service.getWifiStatus();
			if (!params.enabled) {
				configInfoView
						.setImageResource(R.drawable.home_wifi_disabled);

			} else if (!params.connected) {
				configInfoView
						.setImageResource(R.drawable.home_network_disabled);
			} else {
				configInfoView.setImageResource(R.drawable.home_show_config);
			}
		}
	}

	/**
	 * Pushes the current Wi-Fi state into the popup only while it is showing; when connectionInfo
	 * is null the popup gets a null list. Returns early while the service singleton is
	 * unavailable.
	 */
	private void updateConfig() {
		Logger.debug(TAG_SUB_CLASS,
				"<File: HomeAct  Func: updateConfig> updateConfig start.");
		if (isServiceNull()) {
			return;
		}

		BhuMobileService bhuService = BhuMobileService.getInstance();
		if (bhuService == null) {
			return;
		}

		TestParams params = bhuService.getWifiStatus();
		if (configPopup != null && configPopup.isShowing()) {
			configPopup.updateWifiState(params.enabled, params.connected,
					params.connectionInfo != null ? params.connectionInfo
							.toDisplayList() : null);
		}
	}

	/**
	 * Updates only the signal row in place instead of rebuilding the popup. notifyDataSetChanged
	 * makes the list redraw the changed map, and the size check keeps a shorter list from
	 * throwing.
	 */
	private void updateRssi() {
		Logger.debug(TAG_SUB_CLASS,
				"<File: HomeAct  Func: updateRssi> updateRssi start.");
		if (isServiceNull()) {
			return;
		}

		BhuMobileService mobileService = BhuMobileService.getInstance();
		if (configPopup != null && configPopup.isShowing()) {
			List list = configPopup.getHolder().items;
			TestParams params = mobileService.getWifiStatus();
            if(params.connectionInfo == null){
                return;
            }
			ApConnectionInfo info = params.connectionInfo;
			// the fourth row of the popup shows the signal level
			if (list.size() > 3) {
				((Map) list.get(3)).put("Value", info.signalLevel + " dBm");
				configPopup.getHolder().adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Logs and returns true when the singleton is absent, as an early-out guard for the update
	 * methods.
	 */
	private boolean isServiceNull() {
		boolean ret = false;
		if (BhuMobileService.getInstance() == null) {
			ret = true;
			Logger.error(TAG_SUB_CLASS,
					"<File: HomeAct  Func: checkNull> mService is null.");
		}
		return ret;
	}

	/**
	 * Creates the popup on first use and keeps it for the activity's lifetime, so onClick,
	 * onBackPressed and the update methods all act on one instance.
	 */
	private PopupWindow getConfigPopup() {
		if (configPopup == null) {
			configPopup = new WifiInfoPopup(this);
			configPopup.setOnDismissListener(new HomeDismissListener(this));
		}
		return configPopup;
	}

	/**
	 * Back first closes an open Wi-Fi popup. Otherwise exiting needs two presses within 1500 ms. A
	 * press at 10000 ms prompts and records the time; one at 11200 ms (1200 apart) exits, but one
	 * at 12000 ms (2000 apart) prompts again and resets the clock.
	 */
	@Override
	public void onBackPressed() {
		if (configPopup != null && configPopup.isShowing()) {
			configPopup.dismiss();
		} else {
			long time = System.currentTimeMillis();
			if (time - lastBackPressTime > 1500) {
				ToastUtil.showToast(this, R.string.home_back_pressed_prompt,
						Toast.LENGTH_SHORT);
				lastBackPressTime = time;
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		// Toggles the popup. The icon is hidden while the popup shows, and handleMessage makes it
		// visible again on message 1282. updateConfig runs after showAtLocation because it only
		// updates a popup that is already showing.
		case R.id.home_show_config_info:
			getConfigPopup();
			if (configPopup != null) {
				if (!configPopup.isShowing()) {
					configPopup.showAtLocation(configPopup.getContentView(),
							Gravity.BOTTOM, 0, 0);
					configInfoView.setVisibility(View.INVISIBLE);
					updateConfig();
				} else {
					configPopup.dismiss();
				}
			}
			break;
		case R.id.home_setting:
			startActivity(new Intent(this, AboutAct.class));
			overridePendingTransition(R.anim.start_activity_enter,
					R.anim.start_activity_exit);
			break;
		case R.id.home_case_start:
			// Dismiss comes first so the dialog is not left over the next screen.
			// startParamActivity may still stop at a Wi-Fi prompt.
			msgDialog.dismiss();
			startParamActivity(service.getCurrentCase());
			break;
		case R.id.home_case_record:
			msgDialog.dismiss();
			Intent intent = new Intent(this, ListRecordAct.class);
			// The case id travels as an extra under this key, so the receiving screen must read
			// the same key.
			intent.putExtra("com.telritra.btfimobilelite.ui.HomeAct.record",
					service.getCurrentCase().getCaseId());
			startActivity(intent);
			overridePendingTransition(R.anim.start_activity_enter,
					R.anim.start_activity_exit);
			break;
		case R.id.home_data_manager:
			startActivity(new Intent(this, DataManagerAct.class));
			overridePendingTransition(R.anim.start_activity_enter,
					R.anim.start_activity_exit);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG_SUB_CLASS,
				"<File: HomeAct  Func: onDestroy> onDestroy . ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Grid adapters and icons are refreshed on every return to this screen, not only on
		// creation.
		notifyGridAdapters();
		refreshConfigIcon();
		updateConfig();

		updateSettingIcon();

		if (BhuMobileService.getInstance() != null) {
			ApkInfo info = BhuMobileService.getInstance().getVersionInfo();

			// On the first resume isFirstFocus is still true, since only the first window focus
			// clears it, so the version check runs then. Later resumes run it only while the
			// stored info marks a forced update.
			if ((info != null && info.forcedUpdate)
					|| (isFirstFocus)) {
				checkVersion();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Grid pages are built once, on first focus, because initGridLayout measures the window's
		// visible frame. Later focus changes do nothing.
		if (hasFocus && isFirstFocus) {
			isFirstFocus = false;
			initGridLayout();
		}
	}

	/**
	 * Marks the updater as not in background mode, then chooses an action. If at least 172800 ms
	 * have passed since lastCheckTime, it asks the updater to check. Within that span it shows the
	 * stored update dialog when a new version with a name is flagged, and otherwise checks again.
	 * With no stored info it does nothing.
	 */
	private void checkVersion() {
		Logger.debug(TAG_SUB_CLASS, "<Func: checkVersion>enter.");

		ApkUpdater.getInstance().setBackgroundUpdate(false);

		ApkInfo versionInfo = BhuMobileService.getInstance().getVersionInfo();
		if (versionInfo == null) {
			Logger.debug(TAG_SUB_CLASS, "<Func: onResume>version info is null.");
			return;
		}
		Logger.debug(TAG_SUB_CLASS, "<Func: checkVersion>version info is "
				+ versionInfo.toString());
		
		// Example: lastCheckTime 1000 and now 200000 give 199000, which is at least 172800, so a
		// fresh check starts.
		long interval = System.currentTimeMillis()
				- versionInfo.lastCheckTime;
		
		if (interval >= 172800L) {
			Logger.info(TAG_SUB_CLASS,
					"<Func: checkUpdate> start check thread, interval:"
							+ interval);
			ApkUpdater.getInstance().checkUpdate();
		} else {
			if (!versionInfo.newVersionEnabled
					|| versionInfo.newVersionName.equals("")) {
				Logger.debug(TAG_SUB_CLASS, "<Func: onResume>not show..");
				ApkUpdater.getInstance().checkUpdate();
			} else {
				boolean forcedUpdate = versionInfo.forcedUpdate;
				ApkUpdater.getInstance().showUpdateDialog(forcedUpdate);
			}
		}
	}

	/**
	 * Tells each page's adapter to redraw. Does nothing while gridViews is still null.
	 */
	private void notifyGridAdapters() {
		if (gridViews != null) {
			int size = gridViews.size();
			for (int i = 0; i < size; i++) {
				((DragGridAdapter) ((DragGridView) gridViews.get(i))
						.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	private void initData() {
		// Only the right margin scales with density: 70 × 2.0 gives 140 px.
		// The other margins are a fixed 30 px.
		gridItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		gridItemParams.leftMargin = 30;
		gridItemParams.rightMargin = (int) (70.0F * ScreenState.screenDensity);
		gridItemParams.topMargin = 30;
		gridItemParams.bottomMargin = 30;

		wifiOpenRequired
				.add(Integer
						.valueOf(1025));
		wifiOpenRequired
				.add(Integer
						.valueOf(1026));
		wifiOpenRequired
				.add(Integer
						.valueOf(769));
		wifiConnectRequired
				.add(Integer.valueOf(257));
		wifiConnectRequired
				.add(Integer.valueOf(258));
		wifiConnectRequired
				.add(Integer.valueOf(259));
		wifiConnectRequired
				.add(Integer
						.valueOf(260));
		wifiConnectRequired
				.add(Integer
						.valueOf(261));

		// wait for the service to come up, at most 8 tries
		int reTryTimes = 0;
		// Each pass that still finds service null fetches the singleton and then sleeps 100 ms.
		// This blocks for about 800 ms at most, and the next pass breaks once a fetch has
		// succeeded.
		do{
			if (service == null) {
				service = BhuMobileService.getInstance();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				break;
			}
		}while (++reTryTimes < 8);
			
		// Example: 11 cases give ceil(11 / 8.0) = 2 pages. Page 0 takes indices 0–7 and page 1
		// takes 8–10, because the end index is capped at gridSize. With no service nothing is
		// paged and gridViews stays null.
		if (service != null) {
			featureList = service.getCaseList();
			int gridSize = featureList.size();
			ScreenState.pageCount = ((int) Math.ceil(gridSize / 8.0));
			gridViews = new ArrayList();
			gridInfoPages = new ArrayList();
			for (int loop = 0; loop < ScreenState.pageCount; loop++) {
				List singleDataList = new ArrayList();
				int size = ((loop + 1) * 8 > gridSize) ? gridSize : ((loop + 1) * 8);
				int index = loop * 8;
				while (index < size) {
					singleDataList.add(featureList.get(index));
					index++;
				}
				gridInfoPages.add(singleDataList);
			}
			refreshConfigIcon();
		}
	}

	/**
	 * Fits two columns and four rows, eight items per page, into the visible frame. Width
	 * subtracts the 30 px left margin, the density-scaled right margin and the 15 px column gap;
	 * height subtracts 30 + 30 + 45. Example: a 1080 × 1800 frame at density 2.0 gives (1080 − 30
	 * − 140 − 15) / 2 = 447 px wide and (1800 − 105) / 4 = 423 px high.
	 */
	private void initGridLayout() {
		Rect rect = new Rect();
		Window window = getWindow();
		View contentView = window.getDecorView();
		contentView.getWindowVisibleDisplayFrame(rect);
		int width = rect.width();
		int height = rect.height();
		itemWidth = (int) ((width
				- 30 - (70.0F * ScreenState.screenDensity) - 15) / 2);
		itemHeight = ((height
				- 30
				- 30 - 45) / 4);
		for (int i = 0; i < ScreenState.pageCount; i++) {
			LinearLayout layout = createGridPage(i);
			// A null page is logged and skipped, so scrollLayout can end up with fewer pages than
			// pageCount.
			if (layout == null) {
				Logger.error(TAG_SUB_CLASS,
						"<File: HomeAct  Func: addDragGridView> getDragGridView(i) == null.");
			} else {
				scrollLayout.addView(layout);
			}
		}
	}

	/**
	 * Built once. Callers set warnInfoText after this returns, since that view exists only after
	 * the first call. Back can cancel the dialog but an outside touch cannot. Its size follows the
	 * screen: 1080 × 1920 gives a 1030 × 640 px window.
	 */
	private Dialog getWarnDialog() {
		if (warnDialog == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.dialog_home_warn, null);
			warnInfoText = (TextView) view.findViewById(R.id.home_dialog_info);
			Button closeButton = (Button) view.findViewById(R.id.warn_cancel);
			Button confirmButton = (Button) view.findViewById(R.id.warn_confirm);
			closeButton.setOnClickListener(new PopupCloseListener(this));
			confirmButton.setOnClickListener(new WifiSettingsClickListener(
					this));
			warnDialog = new Dialog(this, R.style.dialog);
			// The no-title feature has to be requested before setContentView.
			warnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			warnDialog.setCancelable(true);
			warnDialog.setCanceledOnTouchOutside(false);
			warnDialog.setContentView(view);
			WindowManager.LayoutParams layoutParams = warnDialog.getWindow()
					.getAttributes();
			layoutParams.width = (ScreenState.screenWidth - 50);
			layoutParams.height = (ScreenState.screenHeight / 3);
			warnDialog.getWindow().setAttributes(layoutParams);
		}
		return warnDialog;
	}

	@Override
	protected void initViews() {
		// Wires the views found in initData(Bundle), so that must have run first or these fields
		// are null.
		configInfoView.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		dataManagerButton.setOnClickListener(this);
		scrollLayout.setPageListener(new HomePageListener(this));
	}

	/**
	 * Only two indicator images exist, so every page other than 1 shows the first one.
	 */
	public void setIndicator(int page) {
		switch (page) {
		case 0:
			indicatorView.setImageResource(R.drawable.home_indicator_1);
			break;
		case 1:
			indicatorView.setImageResource(R.drawable.home_indicator_2);
			break;
		default:
			indicatorView.setImageResource(R.drawable.home_indicator_1);
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Logger.info(TAG_SUB_CLASS, "<func: initial> enter.");
		// The content view must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_home);
		scrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
		configInfoView = (ImageView) findViewById(R.id.home_show_config_info);
		settingButton = (ImageView) findViewById(R.id.home_setting);
		indicatorView = (ImageView) findViewById(R.id.home_indicator);
		dataManagerButton = (ImageView) findViewById(R.id.home_data_manager);
		// Screen metrics must be read before initData, which uses ScreenState.screenDensity.
		ScreenState.initScreenMetrics(this);
		initData();
	}

	/**
	 * Shows the badged about icon when the stored version info flags a new version. With no
	 * service the icon is left unchanged.
	 */
	void updateSettingIcon() {
		Logger.debug(TAG_SUB_CLASS,
				"<func: updateSettingImgAccordingToVersionInfo>enter.");
		if (BhuMobileService.getInstance() != null) {
			ApkInfo info = BhuMobileService.getInstance().getVersionInfo();
			if (info != null && info.newVersionEnabled) {
				settingButton
						.setImageResource(R.drawable.about_icon_with_new_white);
			} else {
				settingButton.setImageResource(R.drawable.about_icon_white);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Version info is read once up front for the download cases. 1282 and the two Wi-Fi codes
		// update the status views, 4610 carries an ApkInfo in obj and 4624 carries a file path
		// String. The method always returns false.
		Logger.debug(TAG_SUB_CLASS, "what : " + msg.what);
		ApkInfo info = null;
		if (BhuMobileService.getInstance() != null) {
			info = BhuMobileService.getInstance().getVersionInfo();
		}

		switch (msg.what) {
		case 1282:
			configInfoView.setVisibility(View.VISIBLE);
			break;
		case 286327041:
			refreshConfigIcon();
			updateConfig();
			break;
		case 286327042:
			updateRssi();
			break;
		case 73730:
			Dialog dialog = ApkUpdater.getInstance().getProgressDialog();
			if (dialog != null) {
				dialog.show();
			}
			break;
		case 4610:
			ApkInfo newInfo = (ApkInfo) msg.obj;
			// Uses the forced flag from the message's own info rather than the stored one, then
			// closes the wait dialog.
			ApkUpdater.getInstance().showUpdateDialog(
					newInfo.forcedUpdate);
			DialogHelper.dismissWaitDialog();
			break;
		case 4624:
			// A finished download installs at once when the update is forced; otherwise a toast
			// only reports it. With no version info nothing happens.
			if (info != null && info.forcedUpdate) {
				String dstFile = (String) msg.obj;
				ApkUpdater.getInstance().updateApk(dstFile);
			} else if (info != null && !info.forcedUpdate) {
				ToastUtil.showToast(this,
						getString(R.string.update_download_done),
						Toast.LENGTH_SHORT);
			}
			break;
		case 73731:
			// The start toast is skipped for forced updates.
			if (info != null && !info.forcedUpdate) {
				ToastUtil.showToast(this,
						getString(R.string.update_download_start),
						Toast.LENGTH_SHORT);
			}
			break;
		case 4625:
			Logger.error(TAG_SUB_CLASS,
					"<Func: handleMessage>verify md5 code failure.");
			ToastUtil.showToast(this,
					getString(R.string.update_md5_vertify_failed),
					Toast.LENGTH_SHORT);
			break;
		}
		return false;
	}

}
