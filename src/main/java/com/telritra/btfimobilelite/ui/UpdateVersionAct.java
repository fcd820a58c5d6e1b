/*
 * Hands a downloaded update APK to the system installer each time the screen resumes, then closes
 * itself. If ApkUpdater has no local file path, it shows a toast and closes instead.
 */
package com.telritra.btfimobilelite.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.util.Logger;
import com.telritra.btfimobilelite.util.ToastUtil;
import com.telritra.btfimobilelite.webportal.ApkUpdater;

import java.io.File;

public class UpdateVersionAct extends BaseActivity {

    private final String tag = "UpdateVersionAct";

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(tag, "<Func: onResume>enter.");
        String apkPath = ApkUpdater.getInstance().getLocalApkPath();
        // With no path there is nothing to install, so the screen closes at once, and the early
        // return keeps it from building the intent.
        if (null == apkPath) {
            ToastUtil.showToast(this, "安装文件不存在！", Toast.LENGTH_SHORT);
            finish();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The installer is started in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The APK MIME type on a file URI is what routes this view intent to the package
        // installer.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");

        startActivity(intent);
        // The screen finishes straight away, so it is not left behind the installer.
        finish();
        overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
    }
}
