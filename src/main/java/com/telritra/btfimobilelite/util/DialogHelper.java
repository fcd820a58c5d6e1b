/*
 * Static helpers that build custom dialogs without title bars for warnings, errors and waiting.
 * Each kind keeps its latest dialog in a static field; this is how duplicates are avoided and how
 * dismissWaitDialog finds the dialog to close. When non-null, confirmText and cancelText replace
 * the button labels of warn and error dialogs. Warn and error dialogs are sized from ScreenState,
 * so initScreenMetrics must have run first.
 */
package com.telritra.btfimobilelite.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;

public class DialogHelper {
    /**
     * Null means the layout's own labels are kept.
     */
    static String cancelText;
    static String confirmText;
    static Dialog warnDialog; //通用确认对话框
    static Dialog errorDialog;
    private static TextView waitMessage;
    private static Dialog waitDialog;
    private static View waitView;

    public static Dialog showWarnDialog(Context context, String title, String message, View.OnClickListener onConfirmListener,
                                        View.OnClickListener onCancelListener) {
        // A new dialog is built on every call; an earlier one still showing is dismissed first.
        if (warnDialog != null && warnDialog.isShowing())
            warnDialog.dismiss();
        warnDialog = new Dialog(context, R.style.dialog);
        warnDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        warnDialog.setCancelable(true);
        warnDialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_home_warn, null);
        Button btnConfirm = (Button) view.findViewById(R.id.warn_confirm);
        Button btnCancel = (Button) view.findViewById(R.id.warn_cancel);
        TextView tvMsg = (TextView) view.findViewById(R.id.home_dialog_info);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);

        if (confirmText != null)
            btnConfirm.setText(confirmText);
        if (cancelText != null)
            btnCancel.setText(cancelText);

        tvTitle.setText(title);
        tvMsg.setText(message);
        // Nothing here dismisses the dialog on a button press; that is left to the supplied
        // listeners or to back and outside touches.
        btnConfirm.setOnClickListener(onConfirmListener);
        btnCancel.setOnClickListener(onCancelListener);

        if (warnDialog != null && !warnDialog.isShowing())
            warnDialog.show();

        warnDialog.setContentView(view);
        android.view.WindowManager.LayoutParams params = warnDialog.getWindow().getAttributes();
        // Width is screen width minus 50 px and height a third of the screen, so 1080x1920 gives
        // 1030 by 640.
        params.width = ScreenState.screenWidth - 50;
        params.height = ScreenState.screenHeight / 3;
        warnDialog.getWindow().setAttributes(params);
        return warnDialog;
    }

    public static Dialog showErrorDialog(Context context, String title, String message, View.OnClickListener listener, boolean cancelable) {
        if (context != null) {
            // While an error dialog is still showing, the call returns null instead of making a
            // second one; a null context also returns null.
            if (errorDialog == null || !errorDialog.isShowing()) {
                errorDialog = new Dialog(context, R.style.dialog);
                errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                errorDialog.setCancelable(cancelable);
                errorDialog.setCanceledOnTouchOutside(cancelable);
                View view = LayoutInflater.from(context).inflate(R.layout.dialog_error_exit, null);
                Button btnConfirm = (Button) view.findViewById(R.id.warn_confirm);
                Button btnCancel = (Button) view.findViewById(R.id.warn_cancel);
                TextView tvMsg = (TextView) view.findViewById(R.id.home_dialog_info);
                TextView tvTitle = (TextView) view.findViewById(R.id.title);

                if (confirmText != null)
                    btnConfirm.setText(confirmText);
                if (cancelText != null)
                    btnCancel.setText(cancelText);

                tvTitle.setText(title);
                tvMsg.setText(message);
                // Only the confirm button gets a listener. This method never calls show(), so the
                // caller must show the returned dialog.
                btnConfirm.setOnClickListener(listener);
                errorDialog.setContentView(view);
                android.view.WindowManager.LayoutParams params = errorDialog.getWindow().getAttributes();
                params.width = ScreenState.screenWidth - 50;
                params.height = ScreenState.screenHeight / 3;
                errorDialog.getWindow().setAttributes(params);
                return errorDialog;
            }

            return null;
        } else {
            return null;
        }
    }

    public static void dismissWaitDialog() {
        // Does nothing if no wait dialog was ever made or it is already hidden.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public static void showWaitDialog(Context context, String msg, boolean clickable) {
        // Closing the previous one first keeps at most one wait dialog on screen.
        dismissWaitDialog();
        waitView = View.inflate(context, R.layout.wait_progress_layout, null);
        waitMessage = (TextView) waitView.findViewById(R.id.txt_msg_progress);
        waitDialog = new Dialog(context, R.style.dialog);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The system-alert window type does not rely on an Activity window token, which lets
        // callers pass an application context.
        waitDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // clickable only governs the back key; touches outside never cancel it.
        waitDialog.setCancelable(clickable);
        waitDialog.setCanceledOnTouchOutside(false);

        waitMessage.setText(msg);
        // Fixed height of 80 px, with the width wrapping the content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 80);

        waitDialog.setContentView(waitView, params);
        waitDialog.show();
    }
}
