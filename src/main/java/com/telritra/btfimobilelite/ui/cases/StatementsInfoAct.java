/*
 * Shows the exported statements spreadsheet held by StatementsManager, with its name, folder, size
 * in KB and modified time, and lets the user rename, move, delete or open it. lastModifyFile
 * follows the file through each rename and move, and fileBaseName, the name without ".xls", builds
 * the move target. Rename-over-existing and delete both need a second confirm within 1.5 seconds.
 * The rename and download dialogs are created once and reused, and their buttons feed the same
 * onClick. Opening hands the file to an outside viewer; when none exists, a download dialog is
 * offered.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.ui.FileManager;
import com.telritra.btfimobilelite.ui.ext.AutoRunTextView;
import com.telritra.btfimobilelite.ui.ext.ButtonExt;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.DateUtil;
import com.telritra.btfimobilelite.util.DialogHelper;
import com.telritra.btfimobilelite.util.FileUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.StatementsManager;

import java.io.File;

public class StatementsInfoAct
  extends BaseActivity
{
  private AutoRunTextView nameText;
  private AutoRunTextView pathText;
  private AutoRunTextView sizeText;
  private AutoRunTextView timeText;
  private Button modifyNameButton;
  private Button modifyPathButton;
  private ButtonExt deleteButton;
  private ButtonExt previewButton;
  private View modifyNameView;
  private Dialog modifyNameDialog;
  private EditText fileNameEdit;
  private Button modifyCancelButton;
  private Button modifyConfirmButton;
  private View downloadView;
  private Dialog downloadDialog;
  private Button downloadCancelButton;
  private Button downloadConfirmButton;
  /**
   * Shared holder read once in initData for the exported file.
   */
  private StatementsManager exportFileHolder;
  private File exportFile;
  /**
   * Current location of the spreadsheet, updated after each rename and move; delete, preview and
   * later moves act on it.
   */
  private File lastModifyFile;
  private String fileBaseName;
  /**
   * Set when the chosen new name already exists; a confirm within 1500 ms of lastOverwriteTime
   * then renames over it.
   */
  private boolean overwriteWarned = false;
  private long lastOverwriteTime = 0L;
  /**
   * Starts at 0, so the first delete press always only warns.
   */
  long lastDeleteClickTime;
  
  /**
   * The dialog is built on the first call only; later calls return it unchanged and ignore the
   * view passed in. Width is screen width minus 50, height a fixed 290.
   */
  private Dialog buildModifyNameDialog(View paramView)
  {
    if (this.modifyNameDialog == null)
    {
      this.modifyNameDialog = new Dialog(this, R.style.dialog);
      this.modifyNameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.modifyNameDialog.setCancelable(true);
      this.modifyNameDialog.setCanceledOnTouchOutside(false);
      this.modifyNameDialog.setContentView(paramView);
      WindowManager.LayoutParams localLayoutParams = this.modifyNameDialog.getWindow().getAttributes();
      localLayoutParams.width = (ScreenState.screenWidth - 50);
      localLayoutParams.height = 290;
      this.modifyNameDialog.getWindow().setAttributes(localLayoutParams);
    }
    return this.modifyNameDialog;
  }
  
  /**
   * Opens the FileManager screen at the statements folder; the chosen path comes back in
   * onActivityResult under this request code.
   */
  private void openFileManager(int paramInt)
  {
    Intent localIntent = new Intent(getApplicationContext(), FileManager.class);
    localIntent.putExtra("defaultPath", StoragePaths.statementsDir);
    localIntent.putExtra("isFileShow", false);
    localIntent.putExtra("operate", 5);
    startActivityForResult(localIntent, paramInt);
  }
  
  private void renameFile(String paramString)
  {
    // The new name always gets ".xls" and stays in the same folder, for example "report" becomes
    // parent/report.xls.
    File localFile = new File(this.lastModifyFile.getParent() + File.separator + paramString + ".xls");
    // On failure the dialog stays open, so the user can try another name.
    if (!this.lastModifyFile.renameTo(localFile))
    {
      Logger.error("StatementsInfoAct", "<func: renameFile> rename failure. ");
      ToastUtil.showToast(this, R.string.statements_info_file_name_error, Toast.LENGTH_SHORT);
    }
    else
    {
      ToastUtil.showToast(this, R.string.statements_info_modify_success, Toast.LENGTH_SHORT);
      dismissModifyNameDialog();
      this.nameText.setText(paramString + ".xls");
      this.fileBaseName = paramString;
      // Later moves and deletes act on the renamed file.
      this.lastModifyFile = localFile;
    }
  }
  
  private Dialog buildDownloadDialog(View paramView)
  {
    if (this.downloadDialog == null)
    {
      this.downloadDialog = new Dialog(this, R.style.dialog);
      this.downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.downloadDialog.setCancelable(true);
      this.downloadDialog.setCanceledOnTouchOutside(false);
      this.downloadDialog.setContentView(paramView);
      WindowManager.LayoutParams localLayoutParams = this.downloadDialog.getWindow().getAttributes();
      localLayoutParams.width = (ScreenState.screenWidth - 50);
      // Height is one third of the screen height.
      localLayoutParams.height = (ScreenState.screenHeight / 3);
      this.downloadDialog.getWindow().setAttributes(localLayoutParams);
    }
    return this.downloadDialog;
  }
  
  private void openExcelFile()
  {
    Intent localIntent = new Intent();
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    localIntent.setAction(Intent.ACTION_VIEW);
    // Either starts an outside viewer for the file with the Excel MIME type, or shows the download
    // dialog when no activity resolves or the start throws.
    Logger.info("StatementsInfoAct", "<func: openExcelFile> enter, file:" + this.lastModifyFile);
    if (this.lastModifyFile == null)
    {
      Logger.error("StatementsInfoAct", "<func: openExcelFile> mLastModifyFile is null. ");
    }
    else
    {
      localIntent.setDataAndType(Uri.fromFile(this.lastModifyFile), "application/vnd.ms-excel");
      // No app can open the sheet: offer to download a viewer instead
      if (getPackageManager().resolveActivity(localIntent, PackageManager.MATCH_DEFAULT_ONLY) == null)
      {
        Logger.error("StatementsInfoAct", "<func: openExcelFile> failed to open excel,no package.");
        DialogHelper.dismissWaitDialog();
        showDownloadDialog();
      }
      else
      {
        try
        {
          // The wait dialog is shown before the viewer starts; onResume or onStop closes it again.
          DialogHelper.showWaitDialog(this, getString(R.string.please_wait), false);
          startActivity(localIntent);
          overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
        }
        catch (Exception localException)
        {
          Logger.error("StatementsInfoAct", "<func: openExcelFile> failed to open excel, errorInfo:" + localException.toString());
          DialogHelper.dismissWaitDialog();
          showDownloadDialog();
        }
      }
    }
  }
  
  /**
   * Opens a fixed web address with ACTION_VIEW; a failure is only logged and nothing is shown to
   * the user.
   */
  private void openHtml()
  {
    Intent localIntent = new Intent();
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    localIntent.setAction(Intent.ACTION_VIEW);
    localIntent.setDataAndType(Uri.parse("https://apk.wdjcdn.com/a/3e/bb5084857c6d6da11396bb5f2405d3ea.apk"), "text/html");
    try
    {
      startActivity(localIntent);
      overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      Logger.error("StatementsInfoAct", "<func: openHtml> occurs exception. ");
    }
  }
  
  private void modifyFileName()
  {
    if (this.exportFile == null)
    {
      Logger.error("StatementsInfoAct", "<func: modifyFileName> mExportFile is null. ");
    }
    else
    {
      String str = this.fileNameEdit.getText().toString();
      // Whitespace-only names are rejected, but the untrimmed text is what becomes the name.
      if ("".equals(str.trim()))
      {
        ToastUtil.showToast(this, R.string.statements_info_file_name_null, Toast.LENGTH_SHORT);
      }
      else
      {
        File localFile = new File(this.lastModifyFile.getParent());
        if (localFile != null && localFile.exists() && localFile.isDirectory())
        {
          // A second confirm within 1.5 s after the warning overwrites the existing file
          if (this.overwriteWarned)
          {
            // The flag is cleared either way, so a late confirm scans the folder and warns again.
            long l = System.currentTimeMillis();
            this.overwriteWarned = false;
            // Warned at t = 1000 and confirmed at t = 2200: 1200 is at most 1500, so the rename
            // goes ahead over the existing file. Confirmed at t = 3000 instead, it falls through
            // to the scan.
            if (l - this.lastOverwriteTime <= 1500L)
            {
              renameFile(str);
              return;
            }
            this.lastOverwriteTime = l;
          }
          // The first file whose name matches the new name stops the rename and arms the overwrite
          // warning.
          for (File file : localFile.listFiles())
          {
            if (file.getName() != null && file.getName().equals(str + ".xls"))
            {
              this.overwriteWarned = true;
              this.lastOverwriteTime = System.currentTimeMillis();
              ToastUtil.showToast(this, R.string.statements_info_agin_coverage_file, Toast.LENGTH_SHORT);
              return;
            }
          }
          // No file with that name exists, so the rename runs at once.
          renameFile(str);
          return;
        }
        Logger.error("StatementsInfoAct", "<func: modifyFileName> parentFiles is null or not exists or is not directory. ");
      }
    }
  }
  
  private void showModifyNameDialog()
  {
    // The view is refilled with the current name each time, even though the dialog itself is
    // reused.
    buildModifyNameDialog(createModifyNameView()).show();
  }
  
  private void dismissModifyNameDialog()
  {
    if ((this.modifyNameDialog != null) && (this.modifyNameDialog.isShowing())) {
      this.modifyNameDialog.dismiss();
    }
  }
  
  private View createModifyNameView()
  {
    if (this.modifyNameView == null)
    {
      this.modifyNameView = LayoutInflater.from(this).inflate(R.layout.dialog_modify_name_dialog, null);
      this.fileNameEdit = ((EditText)this.modifyNameView.findViewById(R.id.report_info_modify_name_edit));
      this.modifyCancelButton = ((Button)this.modifyNameView.findViewById(R.id.modify_cancel));
      this.modifyConfirmButton = ((Button)this.modifyNameView.findViewById(R.id.modify_confirm));
      this.modifyCancelButton.setOnClickListener(this);
      this.modifyConfirmButton.setOnClickListener(this);
    }
    // Prefills the base name with the caret at its end. A missing file clears the field, but an
    // existing name without ".xls" leaves the previous text in place.
    if ((this.lastModifyFile != null) && (this.lastModifyFile.exists()))
    {
      String name = this.lastModifyFile.getName();
      if (name.endsWith(".xls"))
      {
        String baseName = name.substring(0, name.length() - ".xls".length());
        this.fileNameEdit.setText(baseName);
        Selection.setSelection(this.fileNameEdit.getEditableText(), baseName.length());
      }
    }
    else
    {
      this.fileNameEdit.setText("");
    }
    return this.modifyNameView;
  }
  
  private void showDownloadDialog()
  {
    buildDownloadDialog(createDownloadView()).show();
  }
  
  private void dismissDownloadDialog()
  {
    if ((this.downloadDialog != null) && (this.downloadDialog.isShowing())) {
      this.downloadDialog.dismiss();
    }
  }
  
  private View createDownloadView()
  {
    // Inflated once; its buttons are handled by the download cases in onClick.
    if (this.downloadView == null)
    {
      this.downloadView = LayoutInflater.from(this).inflate(R.layout.dialog_download_layout, null);
      this.downloadCancelButton = ((Button)this.downloadView.findViewById(R.id.download_cancel));
      this.downloadConfirmButton = ((Button)this.downloadView.findViewById(R.id.download_confirm));
      this.downloadCancelButton.setOnClickListener(this);
      this.downloadConfirmButton.setOnClickListener(this);
    }
    return this.downloadView;
  }
  
  @Override
  protected void initViews()
  {
    // Relies on the buttons found in initData, so it must run after it.
    this.modifyNameButton.setOnClickListener(this);
    this.modifyPathButton.setOnClickListener(this);
    this.deleteButton.setOnClickListener(this);
    this.previewButton.setOnClickListener(this);
  }
  
  @Override
  protected void initData(Bundle paramBundle)
  {
    setContentView(R.layout.activity_statements_info);
    this.nameText = ((AutoRunTextView)findViewById(R.id.report_info_name_et));
    this.pathText = ((AutoRunTextView)findViewById(R.id.report_info_path_et));
    this.sizeText = ((AutoRunTextView)findViewById(R.id.report_info_size));
    this.timeText = ((AutoRunTextView)findViewById(R.id.report_info_time));
    this.modifyNameButton = ((Button)findViewById(R.id.report_info_name_modify));
    this.modifyPathButton = ((Button)findViewById(R.id.report_info_path_modify));
    this.deleteButton = ((ButtonExt)findViewById(R.id.report_info_delete));
    this.previewButton = ((ButtonExt)findViewById(R.id.report_info_preview));
    this.exportFileHolder = StatementsManager.getInstance();
    this.exportFile = this.exportFileHolder.exportFile;
    if (this.exportFile != null)
    {
      this.lastModifyFile = this.exportFile;
      // For example, "data.xls" gives the base name "data", used later to build the move target.
      this.fileBaseName = this.exportFile.getName().substring(0, this.exportFile.getName().length() - ".xls".length());
      this.nameText.setText(this.exportFile.getName());
      this.pathText.setText(this.exportFile.getParent());
      // Integer division: 1500 bytes shows as "1KB" and anything under 1024 bytes as "0KB".
      this.sizeText.setText(this.exportFile.length() / 1024L + "KB");
      this.timeText.setText(DateUtil.format("yyyy-MM-dd HH:mm:ss", this.exportFile.lastModified()));
    }
    else
    {
      Logger.error("StatementsInfoAct", "<File: StatementsInfoAct  Func: initial>   mExportFile is null.");
    }
  }
  
  @Override
  public boolean handleMessage(Message paramMessage)
  {
    return false;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent paramIntent)
  {
    Logger.info("StatementsInfoAct", "<func: onActivityResult> resultCode:" + resultCode + " requestCode: " + requestCode);
    // onClick disabled this button when the picker opened; it is enabled again whatever the
    // result.
    if (this.modifyPathButton != null) {
      this.modifyPathButton.setEnabled(true);
    }
    // Only result code 1 from the picker counts as a chosen folder.
    if (resultCode != 1)
    {
      Logger.error("StatementsInfoAct", "<File: StatementsInfoAct  Func: onActivityResult> error resultCode : " + resultCode);
    }
    else if (paramIntent == null)
    {
      Logger.error("StatementsInfoAct", "<File: StatementsInfoAct  Func: onActivityResult> data == null.");
    }
    else
    {
      String str = paramIntent.getStringExtra("path");
      String targetPath;
      // For example, "/sdcard/x/" becomes "/sdcard/x/data.xls", and "/sdcard/x" gets the separator
      // added first, so both give the same path.
      if (str.endsWith(File.separator)) {
        targetPath = str + this.fileBaseName + ".xls";
      } else {
        targetPath = str + File.separator + this.fileBaseName + ".xls";
      }
      Logger.debug("StatementsInfoAct", "<File: StatementsInfoAct  Func: onActivityResult> from : " + this.lastModifyFile.getAbsolutePath());
      Logger.debug("StatementsInfoAct", "<File: StatementsInfoAct  Func: onActivityResult> to : " + targetPath);
      // Move the file by copying it to the chosen folder and deleting the old one
      if (!this.lastModifyFile.getAbsolutePath().equals(targetPath))
      {
        // This code treats a return of 0 from copyFile as success. A failed delete of the old copy
        // is only logged, and the screen still switches to the new path.
        if (FileUtil.copyFile(this.lastModifyFile.getAbsolutePath(), targetPath) == 0)
        {
          if (!FileUtil.deleteFile(this.lastModifyFile.getAbsolutePath())) {
            Logger.error("StatementsInfoAct", "<File: StatementsInfoAct  Func: onActivityResult> delete old file failure.");
          }
          this.lastModifyFile = new File(targetPath);
          this.pathText.setText(this.lastModifyFile.getParent());
          ToastUtil.showToast(this, R.string.statements_info_modify_success, Toast.LENGTH_SHORT);
        }
        else
        {
          ToastUtil.showToast(this, R.string.statements_info_modify_failure, Toast.LENGTH_SHORT);
        }
      }
    }
  }
  
  @Override
  public void onClick(View paramView)
  {
    switch (paramView.getId())
    {
    case R.id.report_info_name_modify:
      showModifyNameDialog();
      break;
    case R.id.report_info_path_modify:
      // The button stays disabled until onActivityResult, so the picker cannot be opened twice.
      openFileManager(1);
      paramView.setEnabled(false);
      break;
    case R.id.report_info_delete:
    {
      // The first press only warns; a second press within 1.5 s deletes
      long l = System.currentTimeMillis();
      // First press at t warns; a second press at t + 1000 deletes, while one at t + 2000 only
      // warns again and restarts the window.
      if (l - this.lastDeleteClickTime > 1500L)
      {
        ToastUtil.showToast(this, R.string.statements_info_agin_delete_file, Toast.LENGTH_SHORT);
        this.lastDeleteClickTime = l;
        break;
      }
      if (!FileUtil.deleteFile(this.lastModifyFile.getAbsolutePath()))
      {
        Logger.error("StatementsInfoAct", "<func: onClick> delete failure. ");
        ToastUtil.showToast(this, R.string.statements_info_delete_failure, Toast.LENGTH_SHORT);
        break;
      }
      ToastUtil.showToast(this, R.string.statements_info_delete_success, Toast.LENGTH_SHORT);
      // The file is gone, so the screen is left at once.
      super.onBackPressed();
      break;
    }
    case R.id.report_info_preview:
      openExcelFile();
      break;
    case R.id.download_cancel:
      dismissDownloadDialog();
      break;
    case R.id.download_confirm:
      // The dialog is closed before the web address is opened.
      dismissDownloadDialog();
      openHtml();
      break;
    case R.id.modify_cancel:
      dismissModifyNameDialog();
      break;
    case R.id.modify_confirm:
      modifyFileName();
      break;
    default:
      break;
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    // Closes the wait dialog that openExcelFile shows, once the user comes back from the viewer.
    DialogHelper.dismissWaitDialog();
  }
  
  @Override
  protected void onStop()
  {
    super.onStop();
    // Also closes the wait dialog when the screen stops, so it is not left open while the viewer
    // is in front.
    DialogHelper.dismissWaitDialog();
  }
}
