/*
 * Checks a server for a newer build of the app, downloads it and hands installation to
 * UpdateVersionAct, with dialogs and a status-bar notification keeping the user informed.
 * checkUpdate starts UpdateCheckRunnable on a new thread. getServerApkInfo fetches a version
 * properties file through download and parses it into an ApkInfo, and compareVersion ranks that
 * ApkInfo against the installed package. showUpdateDialog offers the update, and the listener
 * classes in this package react to its buttons. They either download the package or pass an
 * already downloaded file with a matching MD5 to updateApk. One shared instance, reached through
 * getInstance, holds the views, the HTTP objects and the current UpdateState.
 */
package com.telritra.btfimobilelite.webportal;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.WiFiOverLookApplication;
import com.telritra.btfimobilelite.control.BhuMobileService;
import com.telritra.btfimobilelite.entity.ApkInfo;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.UpdateVersionAct;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApkUpdater {
	/**
	 * getServerApkInfo fills these from the properties file and then combines them into
	 * serverApkInfo.
	 */
	private int serverVersionCode;
	private String serverVersionName;
	private String apkMd5;
	private String apkPath;
	private boolean forceUpdate;
	private String apkDescription;
	private List featureContents;

	private ApkInfo serverApkInfo;

	/**
	 * Static and set only in the constructor when the service exists; while it is null,
	 * createUpdateDialog returns null and showUpdateDialog gives up.
	 */
	private static LayoutInflater inflater;
	/**
	 * Each view is inflated once and reused; every create call detaches it from the previous
	 * dialog before attaching it to a new Dialog.
	 */
	private View updateDialogView;
	private View progressDialogView;

	private ListView featureList;
	private TextView featureText;
	private Button cancelButton;
	private Button updateNowButton;
	TextView downloadText;
	/**
	 * Package-visible because UpdateNotNowListener reads whether it is ticked.
	 */
	CheckBox saveCancelCheckBox;
	ProgressBar downloadProgressBar;
	String statusText;
	/**
	 * Running byte count of the current download, reset to 0 before each file write.
	 */
	int downloadedBytes;

	Notification notification;
	NotificationManager notificationManager;
	/**
	 * When true, showUpdateDialog always shows the dialog and hides the checkbox, checkUpdate
	 * reports a missing network, and UpdateNotNowListener skips storing the checkbox choice.
	 */
	boolean backgroundUpdate = false;
	/**
	 * checkUpdate sets it to STATE_CHECKING, or to STATE_WAIT_FOR_NETWORK when offline; a failed
	 * download or parse sets it back to STATE_NONE; getState reads it.
	 */
	UpdateState state = UpdateState.STATE_NONE;

	Dialog updateDialog;
	Dialog progressDialog;
	/**
	 * Static HTTP objects that each download call replaces, so they only ever hold the most recent
	 * request.
	 */
	private static HttpResponse httpResponse;
	private static HttpEntity httpEntity;
	private static HttpClient httpClient;
	private static HttpGet httpGet;
	/**
	 * Package-visible so that UpdateDismissListener can clear it; the next getInstance call then
	 * builds a fresh updater.
	 */
	static ApkUpdater instance;

	static final String TAG = "UpdateVersion";

	/**
	 * The installed package whose versionName and versionCode compareVersion reads.
	 */
	private final String packageName = "com.telritra.btfimobilelite";

	/**
	 * The notification manager and the inflater both come from the running service; when the
	 * service is absent, both stay unset.
	 */
	private ApkUpdater() {
		BhuMobileService service = BhuMobileService.getInstance();
		if(null != service){
			notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
			inflater = LayoutInflater.from(BhuMobileService.getInstance().getApplicationContext());
		}
	}

	/**
	 * Each listener keeps this updater and reaches back into its dialog and fields; the cancel
	 * button gets exitListener or skipListener in showUpdateDialog.
	 */
	private View.OnClickListener exitListener = new UpdateDismissListener(this);
	private View.OnClickListener skipListener = new UpdateNotNowListener(this);
	private View.OnClickListener updateNowListener = new UpdateClickListener(this);
	private DialogInterface.OnCancelListener cancelListener = new CancelUpdateListener(this);
	/**
	 * Receives the progress messages that download sends during a forced update.
	 */
	private Handler downloadHandler = new UpdateProgressHandler(this);

	/**
	 * Creates the shared instance lazily, on the first call or after UpdateDismissListener has
	 * cleared it.
	 */
	public static ApkUpdater getInstance() {
		if (null == instance) {
			instance = new ApkUpdater();
		}
		return instance;
	}

	/**
	 * Binds each map's "title" and "content" entries to the two text views of an
	 * item_feature_content row. It needs featureList, which createUpdateDialog sets; a null list
	 * leaves any earlier adapter in place.
	 */
	private void setFeatureContent(List featureContentList) {
		Logger.d(TAG, "<Func: setFeatureContent>enter.");
		if (null == featureContentList) {
			Logger.d(TAG, "<Func: setFeatureContent>apk featureContentMap is null");
			return;
		} else {
			String from[] = {"title", "content" };
			int to[] = {R.id.tv_item_feature_title, R.id.tv_item_feature_content };
			SimpleAdapter mapAdapter = new SimpleAdapter(BhuMobileService.getInstance().getActivity(), featureContentList, R.layout.item_feature_content, from, to);
			featureList.setAdapter(mapAdapter);
		}
	}

	/**
	 * Builds a new Dialog around the reused view on every call, dismissing the previous one first.
	 * It sizes the dialog from the screen: a 1080 by 1920 screen gives a window 1030 wide and 1440
	 * high (1920 - 480).
	 */
	private Dialog createUpdateDialog() {
		Logger.d(TAG, "<Func: getUpdateDialog>enter.");
		if (null == updateDialogView) {
			if (null == inflater) {
				return null;
			}
			updateDialogView = inflater.inflate(R.layout.dialog_apk_feature, null);
			featureText = (TextView) updateDialogView.findViewById(R.id.tv_apk_feature);
			featureList = (ListView) updateDialogView.findViewById(R.id.lv_apk_feature);
			cancelButton = (Button) updateDialogView.findViewById(R.id.btn_update_cancel);
			updateNowButton = (Button) updateDialogView.findViewById(R.id.btn_update_now);
			saveCancelCheckBox = (CheckBox) updateDialogView.findViewById(R.id.cb_save_cancel);

			// Only the update-now listener is fixed here, because the cancel button's listener
			// depends on forceUpdate.
			updateNowButton.setOnClickListener(updateNowListener);

		} else {
			// A view can have only one parent, so it must leave the old dialog before
			// setContentView can reuse it.
			ViewParent parent = updateDialogView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(updateDialogView);
			}
		}

		if (null != updateDialog) {
			updateDialog.dismiss();
			updateDialog = null;
		}
		updateDialog = new Dialog(BhuMobileService.getInstance().getActivity(), R.style.dialog);
		// On Android, requestWindowFeature has to be called before setContentView.
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setCancelable(true);
		// Back press cancels the dialog and runs CancelUpdateListener, which exits the app for a
		// forced update; a touch outside the dialog does nothing.
		updateDialog.setOnCancelListener(cancelListener);
		updateDialog.setCanceledOnTouchOutside(false);
		updateDialog.setContentView(updateDialogView);
		Window window = updateDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ScreenState.screenWidth - 50;
		params.height = ScreenState.screenHeight - ScreenState.screenHeight / 4;
		window.setAttributes(params);
		return updateDialog;
	}

	/**
	 * Uses the same reuse pattern as createUpdateDialog, but this dialog cannot be cancelled and
	 * is a quarter of the screen high (1920 gives 480).
	 */
	final Dialog createProgressDialog() {
		Logger.d(TAG, "<Func: getProgressDialog>enter.");
		if (null == progressDialogView) {
			progressDialogView = inflater.inflate(R.layout.dialog_download_progress, null);
			downloadText = (TextView) progressDialogView.findViewById(R.id.tv_download_apk);
			downloadProgressBar = (ProgressBar) progressDialogView.findViewById(R.id.pb_download_apk);
		} else {
			ViewParent parent = progressDialogView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(progressDialogView);
			}
		}

		if (null != progressDialog) {
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new Dialog(BhuMobileService.getInstance().getActivity(), R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setContentView(progressDialogView);
		Window window = progressDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = ScreenState.screenWidth - 50;
		params.height = ScreenState.screenHeight / 4;
		window.setAttributes(params);

		return progressDialog;
	}

	/**
	 * Posts an ongoing notification, which the user cannot swipe away, with id 0 and a custom
	 * layout. download later updates the same Notification object and re-posts it under id 0,
	 * replacing this one; tapping it opens UpdateVersionAct.
	 */
	private void startNotification() {
		Logger.d(TAG, "<Func: startNotification>enter.");
		String statusBarText = WiFiOverLookApplication.getInstance().getString(R.string.update_download_start);
		long when = System.currentTimeMillis();
		notification = new Notification(R.drawable.bhu_icon, statusBarText, when);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		Context context = BhuMobileService.getInstance().getActivity();
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_notification_layout);
		String fileName = "WIFI OverLook";
		contentView.setTextViewText(R.id.fileName, fileName);
		notification.contentView = contentView;

		Intent intent = new Intent(context, UpdateVersionAct.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

		notification.contentIntent = contentIntent;
		notificationManager.notify(0, notification);
	}

	/**
	 * Returns 4611 when there is nothing to compare, 4610 when the server version is newer and
	 * 4609 otherwise. Differing names are compared as decimals, so "1.10" against "1.2" parses as
	 * 1.1 against 1.2 and gives 4609. Equal names, or names that cannot be parsed, fall back to
	 * version codes: current 12 against new 13 gives 4610.
	 */
	public int compareVersion(ApkInfo info) {
		int result;
		if (null == info) {
			Logger.info(TAG, "<Func: compareVerCode> new version info is null, just return.");
			result = 4611;
			return result;
		}
		Logger.info(TAG, "<Func: compareVerCode> enter.");
		String newVerName;
		int newVerCode;
		String currVerName = null;
		PackageInfo packageInfo = null;
		int currVerCode = 0;

		try {
			packageInfo = BhuMobileService.getInstance().getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.info(TAG, "<func: compareVerCode> error, reason:" + e.toString());
			e.printStackTrace();
		}

		currVerName = packageInfo.versionName;
		currVerCode = packageInfo.versionCode;
		newVerName = info.newVersionName;
		newVerCode = info.newVersionCode;

		// An empty server name also counts as nothing to compare.
		if (currVerName == null || newVerName == null || newVerName.equals("")) {
			Logger.d(TAG, "<Func: compareVerCode>one or both of them are null, just return.");
			result = 4611;
			return result;
		}
		Logger.d(TAG, "<Func: compareVerCode>currVerName is " + currVerName + ", currVerCode is " + currVerCode + "; newVerName is " + newVerName + ", newVerCode is " + newVerCode);
		if (!currVerName.equals(newVerName)) {
			try {
				double currVersion = Double.parseDouble(currVerName);
				double newVersion = Double.parseDouble(newVerName);
				if (newVersion > currVersion) {
					result = 4610;
				} else {
					result = 4609;
				}
			} catch (NumberFormatException e) {
				// names such as 1.0.1 or 2.0b are not numbers: the version codes decide
				result = newVerCode > currVerCode ? 4610 : 4609;
			}

		} else if (newVerCode > currVerCode) {
			result = 4610;
		} else {
			result = 4609;
		}
		return result;
	}

	/**
	 * Compares getFileMd5's lowercase hex with md5 case-sensitively. It gives 4626 for a missing
	 * file, 4625 for a mismatch and 4624 for a match.
	 */
	public int checkDownloadResult(File file, String md5) {
		int resultCode = 0;
		Logger.d(TAG, "<Func: checkDownloadResult>enter. md5Code" + md5);
		if (file == null || !file.exists()) {
			resultCode = 4626;
		} else {
			String localMd5 = getFileMd5(file.getAbsolutePath());
			Logger.d(TAG, "<Func: checkDownloadResult>actualMd5 is " + localMd5);
			if (!localMd5.equals(md5)) {
				resultCode = 4625;
			} else {
				resultCode = 4624;
			}
		}
		return resultCode;
	}

	/**
	 * Saves uri into StoragePaths.downloadDir under the uri's last path segment and returns the
	 * file. It returns null when offline, when there is no content stream, or on any exception.
	 * Failures are reported by posting 4608 or 4626 to the current activity's handler one second
	 * later, never by throwing. Progress is reported only for names containing the fixed marker.
	 */
	public File download(String uri) {
		Logger.d(TAG, "<Func: download>downdload uri is " + uri);
		NetworkInfo.State networkState = BhuMobileService.getInstance().getNetworkState();
		File destfile = null;
		if (null != networkState && (networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING)) {
			String trimUri = uri.trim();
			String[] tempNameArray = null;
			String destFileName = null;
			// For a/b/app.apk, the segment app.apk becomes the local file name.
			tempNameArray = trimUri.split("/");
			destFileName = tempNameArray[tempNameArray.length - 1];

			// A forced update reports progress to the in-app dialog through downloadHandler;
			// otherwise a status-bar notification is started and updated.
			boolean downloadUpdateApk = BhuMobileService.getInstance().getVersionInfo().forcedUpdate;

			if (destFileName.contains("WiFiOverLook") && downloadUpdateApk == false) {
				startNotification();
			}
			try {

				httpGet = new HttpGet(trimUri);
				HttpParams httpParams = new BasicHttpParams();
				// A 15-second limit applies both to connecting and to each wait for data.
				HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
				HttpConnectionParams.setSoTimeout(httpParams, 15000);
				httpClient = new DefaultHttpClient(httpParams);
				httpResponse = httpClient.execute(httpGet);
				httpEntity = httpResponse.getEntity();
				long length = httpEntity.getContentLength();
				Log.d(TAG, "<Func: download> length is " + length);
				InputStream instream = httpEntity.getContent();

				if (null != instream) {
					destfile = new File(StoragePaths.downloadDir, destFileName);
					Logger.d(TAG, "<Func: download>destfile name is " + destfile.getAbsolutePath());
					if (destfile != null && !destfile.exists()) {
						File parentfile = new File(StoragePaths.downloadDir);
						Logger.d(TAG, "<Func: download> parent file:" + parentfile.getAbsolutePath());
						if (parentfile != null && !parentfile.exists()) {
							boolean result = parentfile.mkdirs();
							Logger.d(TAG, "<Func: download> mkdirs:" + result);
						}
						destfile.createNewFile();
					}

					// FileOutputStream truncates, so a leftover file with the same name is
					// overwritten.
					FileOutputStream outstream = new FileOutputStream(destfile);
					byte buffer[] = new byte[1024];
					int ch = 0;
					downloadedBytes = 0;
					int progress = 0;
					int downloadCount = 0;

					while ((ch = instream.read(buffer)) != -1) {
						outstream.write(buffer, 0, ch);
						downloadedBytes += ch;
						if (destFileName.contains("WiFiOverLook")) {
							// Multiplying by 100L keeps the product in long, so files over about
							// 21 MB do not overflow int. The first chunk always reports and sets
							// downloadCount to 5. Because 10 is subtracted, the next report waits
							// until the percentage reaches 15, then 20, and so on in steps of 5.
							int currProgress = (int) (downloadedBytes * 100L / length - 10);
							if (downloadUpdateApk == true) {
								if (downloadCount == 0 || currProgress >= downloadCount) {
									Logger.d(TAG, "<Func: download>curr precent is " + currProgress + ", downloadCount is " + downloadCount);
									downloadCount += 5;
									progress = (int) (downloadedBytes * 100L / length);
									Logger.d(TAG, "<Func: download>progress is " + progress);
									Message msg = new Message();
									// arg1 carries the full percentage, without the 10 subtracted.
									msg.what = 73728;
									msg.arg1 = progress;
									downloadHandler.sendMessage(msg);
								}
							} else {
								if (downloadCount == 0 || currProgress >= downloadCount) {
									Logger.d(TAG, "<Func: download>curr precent is " + currProgress + ", downloadCount is " + downloadCount);
									downloadCount += 5;
									progress = (int) (downloadedBytes * 100L / length);
									Logger.d(TAG, "<Func: download>progress is " + progress);
									// Re-posting under id 0 replaces the notification shown so
									// far.
									RemoteViews contentView = notification.contentView;
									contentView.setTextViewText(R.id.rate, progress + "%");
									contentView.setProgressBar(R.id.progress, 100, progress, false);
									notification.contentView = contentView;
									notificationManager.notify(0, notification);
								}
							}
						}
					}

					outstream.flush();
					if (null != outstream) {
						outstream.close();
						outstream = null;
					}
					if (null != instream) {
						instream.close();
						instream = null;
					}
					Logger.d(TAG, "<Func: download>download file successfully!.");
				} else {
					destfile = null;
				}

			} catch (Exception e) {
				destfile = null;
				BhuMobileService.getInstance().getActivity().getHandler().sendEmptyMessageDelayed(4626, 1000);
				state = UpdateState.STATE_NONE;
				Logger.info(TAG, "<Func: download>download file failed. the downlaod exception is :" + e.toString());
				e.printStackTrace();
			}
		} else {
			// When offline, schedules 4608 after one second and returns null.
			BhuMobileService.getInstance().getActivity().getHandler().sendEmptyMessageDelayed(4608, 1000);
		}
		return destfile;
	}

	public void setBackgroundUpdate(boolean backgroundUpdate) {
		this.backgroundUpdate = backgroundUpdate;
	}

	public UpdateState getState() {
		return state;
	}

	/**
	 * Reads the file through MD5 in 1 KB chunks and renders the 16-byte digest as 32 lowercase hex
	 * characters. It returns null if the file cannot be opened or read.
	 */
	public String getFileMd5(String file) {
		Logger.d(TAG, "<Func: getFileMD5Str>enter. File name is : " + file);
		MessageDigest digest = null;
		InputStream in = null;
		byte buffer[] = new byte[1024];
		int len = 0;
		try {
			in = new FileInputStream(file);
			digest = MessageDigest.getInstance("MD5");
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			in.close();

			byte[] bits = digest.digest();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bits.length; i++) {
				// Integer.toHexString drops leading zeros, so the byte 0x0a comes out as "a"; the
				// padding restores "0a" so every byte takes two characters.
				if (Integer.toHexString(0xFF & bits[i]).length() == 1)
					sb.append("0").append(Integer.toHexString(0xFF & bits[i]));
				else
					sb.append(Integer.toHexString(0xFF & bits[i]));
			}
			return sb.toString();
		} catch (Exception e) {
			Logger.d(TAG, "<Func: getFileMD5Value>get md5 failed, the reason is : " + e.toString());
		}
		return null;
	}

	/**
	 * Fills the dialog from the service's stored version info: name 2.1 with code 30 gives the
	 * line "v2.1Build30", followed by the feature list. forceUpdate decides how cancel behaves,
	 * and the button reads install when a matching package is already downloaded, download
	 * otherwise.
	 */
	public void showUpdateDialog(boolean forceUpdate) {
		Logger.d(TAG, "<Func: showUpdateDialog> enter.");
		DialogHelper.dismissWaitDialog();
		if (null == createUpdateDialog()) {
			Logger.d(TAG, "<Func: showUpdateDialog>get update dialog failed.just return.");
			return;
		}
		ApkInfo apkInfo = BhuMobileService.getInstance().getVersionInfo();
		if (null == apkInfo) {
			Logger.info(TAG, "<Func: showUpdateDialog>version info is null, return.");
			return;
		}
		String versionString = "v" + apkInfo.newVersionName + "Build" + apkInfo.newVersionCode;
		String updateTipInfo = WiFiOverLookApplication.getInstance().getString(R.string.update_can_be_updated_to_version);
		updateTipInfo += versionString;
		featureText.setText(updateTipInfo);
		setFeatureContent(apkInfo.briefList);

		if (forceUpdate) {
			// forced update: hide the checkbox and exit on cancel.
			saveCancelCheckBox.setVisibility(View.GONE);
			cancelButton.setOnClickListener(exitListener);
		} else {
			if (backgroundUpdate == false) {
				saveCancelCheckBox.setVisibility(View.VISIBLE);
			} else {
				saveCancelCheckBox.setVisibility(View.GONE);
			}

			cancelButton.setOnClickListener(skipListener);
		}

		String apkPath = getLocalApkPath();
		if (null == apkPath) {
			updateNowButton.setText(R.string.update_download);
		} else {
			updateNowButton.setText(R.string.update_install);
		}

		// The dialog stays hidden only for a non-background check of a non-forced update whose
		// showUpdateInBegin is false; UpdateNotNowListener stores that value when the user ticks
		// the checkbox.
		boolean showUserDialog = false;
		if (null != apkInfo && (false == apkInfo.forcedUpdate && false == apkInfo.showUpdateInBegin)) {
			showUserDialog = true;
		}

		if (backgroundUpdate == true || showUserDialog == false) {
			updateDialog.show();
		}
	}

	/**
	 * The check itself runs on a new thread, so this method returns at once.
	 */
	public void checkUpdate() {
		Logger.d(TAG, "<Func: checkUpdate>enter.");
		state = UpdateState.STATE_CHECKING;
		long currTime = System.currentTimeMillis();
		if (NetworkInfo.State.CONNECTED == BhuMobileService.getInstance().getNetworkState()) {
			Thread t = new Thread(new UpdateCheckRunnable(this));
			t.start();
		} else {
			state = UpdateState.STATE_WAIT_FOR_NETWORK;
			BaseActivity activity = BhuMobileService.getInstance().getActivity();
			if (null != activity) {
				if (backgroundUpdate == true) {
					// Aims for 4608 to arrive about one second after the call began: if 30 ms have
					// passed, the delay is 970 ms, and past one second it is 0.
					long delayTime = System.currentTimeMillis() - currTime > 1000 ? 0 : (currTime + 1000) - System.currentTimeMillis();
					activity.getHandler().sendEmptyMessageDelayed(4608, delayTime);
				}
			}
		}
	}

	/**
	 * Returns false for a null path, and false with a toast for a missing file. Otherwise it opens
	 * UpdateVersionAct with custom transition animations and returns true. The path is only
	 * checked for existence; it is not put into the intent.
	 */
	public boolean updateApk(String apkFilePath) {
		Logger.d(TAG, "<Func: updateApk>apkFilePath is " + apkFilePath);
		if ((null != progressDialog) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (null == apkFilePath) {
			return false;
		}
		File updateFile = new File(apkFilePath);
		BaseActivity activity = BhuMobileService.getInstance().getActivity();
		if (null == updateFile || !updateFile.exists()) {
			String notExistStr = WiFiOverLookApplication.getInstance().getString(R.string.update_file_does_not_exist);
			ToastUtil.showToast(activity, notExistStr, Toast.LENGTH_SHORT);
			return false;
		}
		DialogHelper.dismissWaitDialog();
		Log.d(TAG, "<Func: updateApk>filePath is " + apkFilePath);
		
		Intent intent=null;
		intent=new Intent();
		intent.setClass(activity, UpdateVersionAct.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
		return true;

	}

	/**
	 * Goes through download, so the usual offline and error messages apply. It reads versionName,
	 * versionCode, apkInfo, up to ten feature pairs, forceUpdate, apkPath and md5. A missing file
	 * returns null; a read error clears serverApkInfo and sets the state back to STATE_NONE.
	 */
	public ApkInfo getServerApkInfo() {
		Log.i(TAG, "<Func: getServerApkInfo>enter.");
		File connectFile;
		Properties versionInfos = null;
		connectFile = download("https://updates.example/wifioverlook/apkVersion.properties");
		if (null == connectFile || false == connectFile.exists()) {
			Logger.d(TAG, "<Func: getServerApkInfo>apkInfo file is null or does not exist");
			return null;
		}
		versionInfos = new Properties();
		try {
			FileInputStream in = new FileInputStream(connectFile);
			versionInfos.load(in);
			in.close();
			// version info is stored as follow:
			// 1. apk version name
			// 2. apk version code
			// 3. brief info for this apk released
			// 4. whether force update, value if 'true' or 'false'
			// 5. path of the apk
			// 6. md5 code for the new apk file.
			serverVersionName = versionInfos.getProperty("versionName");

			// A missing or empty versionCode leaves serverVersionCode at its earlier value, which
			// is 0 on first use.
			String versionCodeStr = versionInfos.getProperty("versionCode");
			if (null != versionCodeStr && !versionCodeStr.equals("")) {
				serverVersionCode = Integer.parseInt(versionCodeStr);
			}
			apkDescription = versionInfos.getProperty("apkInfo");
			if (null != apkDescription) {
				// Properties.load reads the stream as ISO-8859-1, one char per byte, so turning
				// the chars back into bytes and decoding them as GBK recovers text that was stored
				// in GBK.
				String isoStr = new String(apkDescription.getBytes("ISO-8859-1"), "gbk");
				apkDescription = isoStr;
			}

			featureContents = new ArrayList();
			// A pair is kept only when its title exists, and a title without content gives a map
			// with only "title". Gaps are allowed: title_1 and title_3 give two entries.
			for (int i = 0; i < 10; i++) {
				String key1 = "title_" + (i + 1);
				String key2 = "content_" + (i + 1);
				Map featureContentMap = null;
				String featureTitle = versionInfos.getProperty(key1);
				if (null != featureTitle) {
					featureContentMap = new HashMap();
					String titleIsoStr = new String(featureTitle.getBytes("ISO-8859-1"), "gbk");
					featureTitle = titleIsoStr;
					featureContentMap.put("title", featureTitle);
				}

				String featureContent = versionInfos.getProperty(key2);
				if (null != featureContent) {
					if (null != featureContentMap) {
						String contentIsoStr = new String(featureContent.getBytes("ISO-8859-1"), "gbk");
						featureContent = contentIsoStr;
						featureContentMap.put("content", featureContent);
					}
				}
				if (null != featureContentMap) {
					featureContents.add(featureContentMap);
				}
			}

			// Boolean.parseBoolean gives false for a missing value and for anything other than a
			// case-insensitive "true".
			forceUpdate = Boolean.parseBoolean(versionInfos.getProperty("forceUpdate"));
			apkPath = versionInfos.getProperty("apkPath");
			apkMd5 = versionInfos.getProperty("md5");
			serverApkInfo = new ApkInfo(serverVersionName, serverVersionCode, forceUpdate, apkPath, apkMd5, featureContents);
			Logger.d(TAG, "<Func: getServerApkInfo>server apk info is : " + serverApkInfo.toString());
		} catch (IOException e) {
			serverApkInfo = null;
			state = UpdateState.STATE_NONE;
			Logger.info(TAG, "<Func: getServerApkInfo>failed to get apk info from server, because that : " + e.toString());
		}
		return serverApkInfo;
	}

	/**
	 * get the local apk file path.
	 * 
	 * @return path of a local apk file whose md5 matches the server's, or
	 *         null if there is none.
	 * */
	public String getLocalApkPath() {
		Logger.d(TAG, "<Func: getApkFileName>enter.");
		File destDir = new File(StoragePaths.downloadDir);
		if (null == destDir || !destDir.isDirectory()) {
			return null;
		}
		// Every candidate is hashed in full, and the unspecified order of listFiles decides which
		// of several matches is returned.
		File[] fileArr = destDir.listFiles();
		String fileName;
		String fileMd5;
		for (int i = 0; i < fileArr.length; i++) {
			fileName = fileArr[i].getAbsolutePath();
			if (fileName.contains(".apk")) {
				fileMd5 = getFileMd5(fileName);
				if (fileMd5.equals(BhuMobileService.getInstance().getVersionInfo().newVersionMd5)) {
					return fileName;
				}
			}
		}
		return null;

	}

	/**
	 * Returns the dialog from the last createProgressDialog call, or null before the first one.
	 */
	public Dialog getProgressDialog() {
		return progressDialog;
	}
}
