/*
 * Runs the about screen: it shows the version name and lets the user check for an app update,
 * share a download link, or open the guide. A click on the update button shows a wait dialog and
 * asks ApkUpdater to check, or, with no connection, posts a delayed no-network message. Update
 * results come back through handleMessage; those sent with what set to the button id carry their
 * outcome in arg1 and go to handleUpdateMsg. refreshVersionView switches the version icon and
 * button label from the service's version info on resume and after check results.
 */
package com.telritra.btfimobilelite.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.webportal.ApkUpdater;
import com.telritra.btfimobilelite.webportal.UpdateState;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.SharePicUtil;
import com.telritra.btfimobilelite.util.ToastUtil;

public class AboutAct extends BaseActivity{

	private LinearLayout info4Layout, info5Layout;
	private LayoutInflater inflater = null;
	private ImageButton versionButton;
	private TextView versionCodeView;
	Button updateButton;

	/**
	 * Dereferences updateButton, which initData assigns, so this relies on initData having run
	 * first.
	 */
	@Override
	protected void initViews() {
		updateButton.setOnTouchListener(new AboutTouchListener(this));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, or each lookup returns null.
		setContentView(R.layout.activity_about);
		versionButton = (ImageButton) findViewById(R.id.ibtn_version);
		versionButton.setOnClickListener(this);
		updateButton = (Button) findViewById(R.id.btn_update);
		updateButton.setOnClickListener(this);
		info4Layout = (LinearLayout) findViewById(R.id.about_info4);
		info4Layout.setClickable(true);
		info4Layout.setOnClickListener(this);
		info5Layout = (LinearLayout) findViewById(R.id.about_info5);
		info5Layout.setClickable(true);
		info5Layout.setOnClickListener(this);
		versionCodeView = (TextView)findViewById(R.id.tv_verison_code);
		// The version name is shown only when the service exists and has one; otherwise the text
		// from the layout stays.
		if (BhuMobileService.getInstance() != null
				&& BhuMobileService.getInstance().getVersionName() != null) {
			versionCodeView
					.setText(BhuMobileService.getInstance().getVersionName());
		}
		inflater = LayoutInflater.from(this);
	}



	/**
	 * Shows the "new version" icon and the update-now label when the version info marks a new
	 * version enabled, otherwise the normal icon and the check-update label; with no service or no
	 * version info, the view is left unchanged.
	 */
	private void refreshVersionView() {
		if (BhuMobileService.getInstance() != null && BhuMobileService.getInstance().getVersionInfo() != null) {
			if (BhuMobileService.getInstance().getVersionInfo().newVersionEnabled) {
				versionButton.setImageResource(R.drawable.about_version_new);
				updateButton.setText(R.string.about_update_now);
			} else {
				versionButton.setImageResource(R.drawable.about_version);
				updateButton.setText(R.string.about_check_update);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshVersionView();
	}

	/**
	 * Handles check results sent with what equal to R.id.btn_update; the outcome is in arg1. Every
	 * outcome except "new version exists" dismisses the wait dialog at once. That one leaves the
	 * dialog up until message 258 arrives 1500 ms later.
	 */
	private void handleUpdateMsg(Message msg) {
		Logger.d("AboutAct", "<Func: handleUpdateMsg>msg what is " + msg.arg1);
		switch (msg.arg1) {
		case 4609: // already the newest version
			DialogHelper.dismissWaitDialog();
			ToastUtil.showToast(this, getString(R.string.update_it_has_been_newest_version),
					Toast.LENGTH_SHORT);
			refreshVersionView();
			break;
		case 4610: // a new version exists, show the update dialog shortly
			handler.sendEmptyMessageDelayed(258, 1500);
			break;
		case 4611: // new version info is broken
			DialogHelper.dismissWaitDialog();
			ToastUtil.showToast(this,
					getString(R.string.update_info_error_of_new_version), Toast.LENGTH_SHORT);
			break;
		default:
			DialogHelper.dismissWaitDialog();
			ToastUtil.showToast(this,
					getString(R.string.update_default_error_of_checking_version), Toast.LENGTH_SHORT);
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Logger.d("AboutAct", "<Fun: handleMessage>msg what is : " + msg.what);
		// Read once per message and may be null; the download cases below check it before use.
		ApkInfo apkInfo = BhuMobileService.getInstance().getVersionInfo();
		switch (msg.what) {
		case 4626: // download failed
			DialogHelper.dismissWaitDialog();
			ToastUtil.showToast(this, getString(R.string.update_download_failed),
					Toast.LENGTH_SHORT);
			break;
		case 4624: // download done
			// A forced update installs straight away from the file path carried in msg.obj, a
			// non-forced one only shows a toast, and with no version info nothing happens.
			if(apkInfo!=null && apkInfo.forcedUpdate){
				String filePath = (String) msg.obj;
				ApkUpdater.getInstance().updateApk(filePath);
			}
			else if(apkInfo!=null && !apkInfo.forcedUpdate){
				ToastUtil.showToast(this, getString(R.string.update_download_done), Toast.LENGTH_SHORT);
			}
			break;
		case 4625: // md5 check failed
			Logger.error("AboutAct", "<Func: handleMessage>verify md5 code failure.");
			ToastUtil.showToast(this, getString(R.string.update_md5_vertify_failed), Toast.LENGTH_SHORT);
			break;
		case 4608: // no network
			DialogHelper.dismissWaitDialog();
			ToastUtil.showToast(this, getString(R.string.update_no_networks), Toast.LENGTH_SHORT);
			break;
		case 258: // show the update dialog
			DialogHelper.dismissWaitDialog();
			// The forcedUpdate flag is passed to the dialog, then the icon and label are
			// refreshed, since the version info may now mark a new version.
			ApkUpdater.getInstance().showUpdateDialog(apkInfo.forcedUpdate);
			refreshVersionView();
			break;
		case 73731: // download started
			if(apkInfo!=null && !apkInfo.forcedUpdate){
				ToastUtil.showToast(this, getString(R.string.update_download_start), Toast.LENGTH_SHORT);
			}
			break;
		case 73730: // show the download progress
			Dialog progressDialog = ApkUpdater.getInstance()
					.getProgressDialog();
			if (progressDialog != null) {
				progressDialog.show();
			}
			break;
		case 257: // dismiss the wait dialog
			DialogHelper.dismissWaitDialog();
			break;
		// Update check results use the button's resource id as their what value, which keeps them
		// apart from the numeric codes above.
		case R.id.btn_update:
		    handleUpdateMsg(msg);
		    break;
		default:
		    Logger.error("AboutAct", "<Func: handleMessage>recv an unknown msg.");
			break;
		}
		// Returns false for every message, including those handled above.
		return false;
	}

	@Override
	public void onClick(View v) {
		Logger.d("AboutAct", "<Func: onClick>view id is " + v.getId());
		switch (v.getId()) {
		case R.id.ibtn_version:
			break;
		case R.id.btn_update:
			// The wait dialog goes up before the network test, so the no-network path posts 4608
			// after 1000 ms, and that message dismisses the dialog with a toast.
			DialogHelper.showWaitDialog(this, WiFiOverLookApplication.getInstance().getString(R.string.please_wait), true);
			ApkUpdater.getInstance().setBackgroundUpdate(true);
			// A click while a check is already running starts no second check.
			if (ApkUpdater.getInstance().getState() != UpdateState.STATE_CHECKING) {
				NetworkInfo.State cur = BhuMobileService.getInstance().getNetworkState();
				if (NetworkInfo.State.CONNECTED.equals(cur)) {
					ApkUpdater.getInstance().checkUpdate();
				} else {
					handler.sendEmptyMessageDelayed(4608, 1000);
				}
			}
			break;
		case R.id.about_info4:
			// Shares a text made of the download prompt string followed by a fixed download link.
			SharePicUtil.getInstance().shareText(this,getString(R.string.share_share_wifioverlook_to),getString(R.string.share_click_here_to_download_wifioverlook) + "http://www.wandoujia.com/apps/com.telritra.btfimobilelite");
			break;
		case R.id.about_info5:
			// Opens the guide screen with the app's own enter and exit animations.
			startActivity(new Intent(this, GuideActivity.class));
			this.overridePendingTransition(R.anim.start_activity_enter,
					R.anim.start_activity_exit);
			break;
		default:
			Logger.d("AboutAct", "<Func: onClick>unknown click action.");
			break;
		}
	}
}
