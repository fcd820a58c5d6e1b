/*
 * Shows a form for the FTP test case's parameters (server IP, port, user, password, transfer mode
 * and file path), filled from the case kept by TestCaseManager under FTP_CASE_ID. initData loads
 * that case, fills the fields and sets the mode view, and initViews then attaches the listeners.
 * onClick switches between download and upload mode, opens BhuFSExplorer to pick a file, restores
 * the case's data, or validates the form and writes a new FtpCfg back to the case before moving on
 * to FtpAct. validateInput stores the trimmed IP and port text in fields that the later steps
 * read.
 */
package com.telritra.btfimobilelite.ui.cases;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.ftp.FtpBriefRecord;
import com.telritra.btfimobilelite.entity.ftp.FtpCfg;
import com.telritra.btfimobilelite.ui.BaseActivity;
import com.telritra.btfimobilelite.webportal.TestCaseManager;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;
import com.telritra.btfimobilelite.util.BhuFSExplorer;
import com.telritra.btfimobilelite.util.StoragePaths;
import com.telritra.btfimobilelite.util.IpAddressUtil;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.TextUtil;
import com.telritra.btfimobilelite.util.ToastUtil;

public class FtpParamAct extends BaseActivity {
    /**
     * Key for every TestCaseManager.getCaseById call here, so loading, validating and saving all
     * act on the same case object.
     */
    private static final int FTP_CASE_ID = 258;
    /**
     * The two request codes tell onActivityResult which path, upload or download, the returned
     * "FileSelected" extra replaces.
     */
    private static final int REQUEST_UPLOAD_FILE = 1;
    private static final int REQUEST_DOWNLOAD_FILE = 2;

    private String downloadLabel;
    private String uploadLabel;
    /**
     * A new FtpCfg is built each time: with only server and login for the download browser, and
     * with every field on confirm.
     */
    private FtpCfg ftpRequest;
    private EditText ipInput;
    private EditText portInput;
    private EditText userInput;
    private EditText passwordInput;
    private TextView fileButton;
    private TextView uploadText;
    private TextView downloadText;
    private TextView dialogInfo;
    private Button confirmButton;
    private Button defaultButton;
    private ImageView ipFrame;
    private ImageView portFrame;
    private ImageView userFrame;
    private ImageView passwordFrame;
    private ImageView modeImage;
    Dialog dialog;
    /**
     * ipAddress and portText are written by validateInput and are only meaningful after it
     * returned null.
     */
    private String ipAddress;
    private String portText;
    /**
     * editTexts and frameImages are parallel: index 0 is IP, 1 port, 2 user, 3 password.
     * FtpFrameFocusListener gets that index.
     */
    private EditText[] editTexts = new EditText[4];
    ImageView[] frameImages = new ImageView[4];
    /**
     * The initial true is overwritten in initData from the stored config; the mode image toggles
     * it afterwards.
     */
    private boolean downloadMode = true;
    private boolean logEnabled = true;
    /**
     * Both paths are kept at once, so switching mode does not lose the other path; an empty path
     * blocks confirm in its mode.
     */
    private String downloadFile = "";
    private String uploadFile = "";

    /**
     * Copies a stored config into the widgets and path fields; it leaves downloadMode alone, so
     * callers set that themselves.
     */
    private void fillForm(FtpCfg request) {
        ipInput.setText(request.address);
        portInput.setText(new StringBuilder(String.valueOf(request.port)).toString());
        userInput.setText(request.userName);
        passwordInput.setText(request.password);
        downloadFile = request.downPath;
        uploadFile = request.uploadPath;
    }

    /**
     * In download mode the file browser needs a reachable server, so the form must validate and
     * Wi-Fi must be on and connected first; Wi-Fi being off is checked before its connection, so a
     * disabled radio gets the open-Wi-Fi message. Upload mode opens the browser with no extras.
     */
    private void onFileButtonClick() {
        if (downloadMode) {
            String error = validateInput();
            if (error != null) {
                ToastUtil.showToast(this, error, Toast.LENGTH_SHORT);
            } else if (!service.getWifiStatus().enabled) {
                // getWarnDialog must run before dialogInfo is used, because dialogInfo is only
                // assigned when the dialog is first built.
                Dialog warnDialog = getWarnDialog();
                dialogInfo.setText("\u3000" + getString(R.string.home_dialog_open_wifi_info));
                warnDialog.show();
            } else if (!service.getWifiStatus().connected) {
                Dialog warnDialog = getWarnDialog();
                dialogInfo.setText("\u3000" + getString(R.string.home_dialog_connect_wifi_info));
                warnDialog.show();
            } else {
                try {
                    // browse the files on the FTP server to pick the download file
                    Intent intent = new Intent(this, BhuFSExplorer.class);
                    ftpRequest = new FtpCfg();
                    ftpRequest.address = ipAddress;
                    // validateInput has already parsed portText, so this parse succeeds; the catch
                    // turns any other exception from building or starting the intent into a
                    // parameter-error toast.
                    ftpRequest.port = Integer.parseInt(portText);
                    ftpRequest.userName = userInput.getText().toString();
                    ftpRequest.password = passwordInput.getText().toString();
                    intent.putExtra("FtpRequest", ftpRequest);
                    startActivityForResult(intent, REQUEST_DOWNLOAD_FILE);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(this, getString(R.string.param_check_mistake), Toast.LENGTH_LONG);
                }
            }
        } else {
            Intent intent = new Intent(this, BhuFSExplorer.class);
            Logger.d("FtpParamAct", "<func: onClick> this:" + this);
            startActivityForResult(intent, REQUEST_UPLOAD_FILE);
        }
    }

    /**
     * The button text is the mode label followed by that mode's path, so with no file chosen only
     * the label is shown; the active mode's caption turns blue and the other gray.
     */
    private void updateModeView() {
        if (downloadMode) {
            modeImage.setImageResource(R.drawable.ftp_download);
            fileButton.setText(new StringBuilder(String.valueOf(downloadLabel)).append(downloadFile).toString());
            fileButton.setBackgroundResource(R.drawable.btn_params_download_selector);
            downloadText.setTextColor(getResources().getColor(R.color.bhu_blue));
            uploadText.setTextColor(getResources().getColor(R.color.bhu_gray));
        } else {
            modeImage.setImageResource(R.drawable.ftp_upload);
            fileButton.setText(new StringBuilder(String.valueOf(uploadLabel)).append(uploadFile).toString());
            fileButton.setBackgroundResource(R.drawable.btn_params_upload_selector);
            uploadText.setTextColor(getResources().getColor(R.color.bhu_blue));
            downloadText.setTextColor(getResources().getColor(R.color.bhu_gray));
        }
    }

    /**
     * Puts each caret after the existing text, e.g. a port field holding "21" gets its caret at
     * index 2; it needs editTexts to be filled.
     */
    private void moveCursorsToEnd() {
        for (int i = 0; i < editTexts.length; i++) {
            Editable editableText = editTexts[i].getEditableText();
            Selection.setSelection(editableText, editableText.length());
        }
    }

    /**
     * Returns only the first error message, in the order IP, empty port, bad port, yet marks the
     * frame red for each bad field it sees. For example, an empty IP with port "70000" gives the
     * IP-empty message and red frames for both IP and port.
     */
    private String validateInput() {
        String error = null;
        ipAddress = ipInput.getText().toString().trim();
        if (TextUtil.isEmpty(ipAddress)) {
            error = getString(R.string.param_check_ip_null);
            ipFrame.setImageResource(R.drawable.param_frame_bg_error);
        } else if (!IpAddressUtil.isValidIp(ipAddress)) {
            ipFrame.setImageResource(R.drawable.param_frame_bg_error);
            error = getString(R.string.param_check_ip_correct);
        }
        portText = portInput.getText().toString().trim();
        // The error == null guard keeps an earlier IP message; an empty port gets no red frame
        // here, but the parse below then throws and the catch marks it.
        if (TextUtil.isEmpty(portText) && error == null) {
            error = getString(R.string.param_check_port_null);
        }
        try {
            int port = Integer.parseInt(portText);
            // The accepted range is 0 to 65535; text that is not a number, such as "abc", throws
            // and gets the same port message in the catch.
            if (port > 65535 || port < 0) {
                portFrame.setImageResource(R.drawable.param_frame_bg_error);
                if (error == null) {
                    error = getString(R.string.param_check_port_correct);
                }
            }
        } catch (Exception e) {
            portFrame.setImageResource(R.drawable.param_frame_bg_error);
            if (error == null) {
                error = getString(R.string.param_check_port_correct);
            }
        }
        return error;
    }

    /**
     * Built once on first use and cached in dialog; later calls reuse the same views, and callers
     * change only the message text.
     */
    private Dialog getWarnDialog() {
        if (dialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_home_warn, null);
            dialogInfo = (TextView) view.findViewById(R.id.home_dialog_info);
            Button cancelButton = (Button) view.findViewById(R.id.warn_cancel);
            Button okButton = (Button) view.findViewById(R.id.warn_confirm);
            cancelButton.setOnClickListener(new FtpDialogDismissClickListener(this));
            okButton.setOnClickListener(new FtpWifiSettingsClickListener(this));
            dialog = new Dialog(this, R.style.dialog);
            // The feature has to be requested before
            // setContentView().
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(view);
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // Sized from ScreenState: on a 1080x1920 screen the window is 1030 by 640 pixels.
            attributes.width = ScreenState.screenWidth - 50;
            attributes.height = ScreenState.screenHeight / 3;
            dialog.getWindow().setAttributes(attributes);
        }
        return dialog;
    }

    @Override
    protected void initViews() {
        // editTexts must already be filled by initData(), or the loop below fails on null
        // entries.
        confirmButton.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        modeImage.setOnClickListener(this);
        // Each listener gets its field's index so it can find the matching frame in frameImages.
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].setOnFocusChangeListener(new FtpFrameFocusListener(this, i));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.param_ftp);
        // Runs validate with the path StoragePaths.CASE_DIR plus "FtpCase" before the case data is
        // read below; the confirm path later passes the same path to processText.
        TestCaseManager.getInstance().getCaseById(FTP_CASE_ID)
                .validate(new StringBuilder(String.valueOf(StoragePaths.CASE_DIR)).append("FtpCase").toString());
        // The case data is cast to FtpBriefRecord, so this case must hold that type.
        FtpBriefRecord caseCfg = (FtpBriefRecord) TestCaseManager.getInstance().getCaseById(FTP_CASE_ID).getData();
        downloadMode = caseCfg.ftpCfg.isFtpDownload;
        uploadText = (TextView) findViewById(R.id.ftp_upload_text);
        downloadText = (TextView) findViewById(R.id.ftp_download_text);
        modeImage = (ImageView) findViewById(R.id.ftp_model);
        ipInput = (EditText) findViewById(R.id.ftp_param_ip);
        portInput = (EditText) findViewById(R.id.ftp_param_port);
        userInput = (EditText) findViewById(R.id.param_user);
        passwordInput = (EditText) findViewById(R.id.param_password_edt);
        fileButton = (TextView) findViewById(R.id.ftp_param_file_ope_btn);
        confirmButton = (Button) findViewById(R.id.ftp_param_confirm);
        defaultButton = (Button) findViewById(R.id.ftp_param_default);
        ipFrame = (ImageView) findViewById(R.id.ftp_param_view1);
        portFrame = (ImageView) findViewById(R.id.ftp_param_view2);
        userFrame = (ImageView) findViewById(R.id.ftp_param_view3);
        passwordFrame = (ImageView) findViewById(R.id.ftp_param_view4);
        // These assignments must come before initViews, which walks editTexts, and before
        // moveCursorsToEnd.
        frameImages[0] = ipFrame;
        frameImages[1] = portFrame;
        frameImages[2] = userFrame;
        frameImages[3] = passwordFrame;
        editTexts[0] = ipInput;
        editTexts[1] = portInput;
        editTexts[2] = userInput;
        editTexts[3] = passwordInput;
        // The labels are read before updateModeView, which puts them in front of the file path.
        downloadLabel = getString(R.string.param_ftp_download_file);
        uploadLabel = getString(R.string.param_ftp_upwnload_file);
        // fillForm sets the paths that updateModeView displays, so it has to run first.
        fillForm(caseCfg.ftpCfg);
        updateModeView();
        moveCursorsToEnd();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false reports that no message is handled here.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (logEnabled) {
            Logger.d("FtpParamAct",
                    "<File: FtpParamAct  Func: onActivityResult> retrive activity result.  requestCode : " + resultCode);
        }
        // A cancelled or failed pick leaves the earlier path and button text unchanged.
        if (resultCode == RESULT_OK) {
            if (logEnabled) {
                Logger.d("FtpParamAct",
                        "<File: FtpParamAct  Func: onActivityResult> retrive activity result.  resultCode == Activity.RESULT_OK.");
            }
            if (requestCode == REQUEST_UPLOAD_FILE) {
                uploadFile = data.getStringExtra("FileSelected");
                fileButton.setText(new StringBuilder(String.valueOf(uploadLabel)).append(uploadFile).toString());
            } else if (requestCode == REQUEST_DOWNLOAD_FILE) {
                downloadFile = data.getStringExtra("FileSelected");
                fileButton.setText(new StringBuilder(String.valueOf(downloadLabel)).append(downloadFile).toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks only take effect when the base class's checkClickInterval() returns true.
        if (checkClickInterval()) {
            switch (view.getId()) {
                case R.id.ftp_param_file_ope_btn:
                    onFileButtonClick();
                    break;
                case R.id.ftp_model:
                    // Toggling only switches the view; both stored paths stay as they are.
                    downloadMode = !downloadMode;
                    updateModeView();
                    break;
                case R.id.ftp_param_confirm:
                    {
                        // Confirm checks the server fields first and then only the path for the
                        // current mode, so an empty upload path does not block a download.
                        String error = validateInput();
                        if (error != null) {
                            ToastUtil.showToast(this, error, Toast.LENGTH_SHORT);
                            break;
                        }
                        if (downloadMode && TextUtil.isEmpty(downloadFile)) {
                            ToastUtil.showToast(this, getString(R.string.param_download_fileaddress_null), Toast.LENGTH_SHORT);
                            break;
                        }
                        if (!downloadMode && TextUtil.isEmpty(uploadFile)) {
                            ToastUtil.showToast(this, getString(R.string.param_upload_fileaddress_null), Toast.LENGTH_SHORT);
                            break;
                        }
                        // Both paths are saved whatever the mode, so the path for the other mode
                        // is kept in the case too.
                        ftpRequest = new FtpCfg();
                        ftpRequest.address = ipAddress;
                        ftpRequest.port = Integer.parseInt(portText);
                        ftpRequest.userName = userInput.getText().toString();
                        ftpRequest.password = passwordInput.getText().toString();
                        ftpRequest.isFtpDownload = downloadMode;
                        ftpRequest.uploadPath = uploadFile;
                        ftpRequest.downPath = downloadFile;
                        // The config is handed to process before processText is called with the
                        // case-file path used by validate in initData.
                        TestCaseManager.getInstance().getCaseById(FTP_CASE_ID).process(ftpRequest);
                        TestCaseManager.getInstance().getCaseById(FTP_CASE_ID)
                                .processText(new StringBuilder(String.valueOf(StoragePaths.CASE_DIR)).append("FtpCase")
                                .toString());
                        startActivity(new Intent(this, FtpAct.class));
                        // finish() removes this screen, so going back from FtpAct does not return
                        // to the form; the transition override comes after starting and finishing.
                        finish();
                        overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
                        break;
                    }
                case R.id.ftp_param_default:
                    {
                        // reload the stored case parameters
                        FtpBriefRecord caseCfg = (FtpBriefRecord) TestCaseManager.getInstance().getCaseById(FTP_CASE_ID).getData();
                        downloadMode = caseCfg.ftpCfg.isFtpDownload;
                        fillForm(caseCfg.ftpCfg);
                        updateModeView();
                        moveCursorsToEnd();
                        break;
                    }
                default:
                    break;
            }
        }
    }
}
