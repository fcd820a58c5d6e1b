/*
 * An Activity that browses a directory tree and hands a chosen file path back to its caller
 * through setResult. Each directory becomes a sorted list of maps with Name, Size, Image,
 * Directory (0 for folders, 1 for files) and Path keys, shown by a SimpleAdapter. Tapping a folder
 * lists it; tapping a file returns its Path. Without an FtpRequest extra it lists local folders
 * under rootPath. With one, it starts FtpDownloadTask and navigates through RemoteListTask
 * threads, and buildRemoteEntries builds the same map shape from FtpFile arrays.
 */
package com.telritra.btfimobilelite.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;
import com.telritra.btfimobilelite.entity.ftp.FtpCfg;
import com.telritra.btfimobilelite.ui.ext.scrolllayout.ScreenState;

import ftp.FtpClient;
import ftp.FtpException;
import ftp.FtpFile;
import ftp.FtpIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class BhuFSExplorer extends Activity implements AdapterView.OnItemClickListener {
    SimpleAdapter fileAdapter;
    String currentPath = "";
    RemoteLoader remoteLoader;
    FtpClient ftpClient;
    ListView fileListView = null;
    private Button returnToParentButton = null;
    private Button returnToRootButton = null;
    List fileEntries = null;
    TextView pathTitle = null;
    private String rootPath = StoragePaths.defaultRootPath; //默认起始目录
    private String fileEndFilter = "";
    private FtpCfg ftpRequest; //ftp 傳輸項
    private int groupPosition;

    private String formatFileSize(long length) {
        // Joins the scaled number and its unit from NumberFormats into one label.
        return new StringBuilder(String.valueOf(NumberFormats.scaleBytes(length))).append(NumberFormats.sizeUnit(length)).toString();
    }

    List buildRemoteEntries(FtpFile[] entries) throws FtpException, FtpIllegalReplyException, IOException {
        // A null listing yields null rather than an empty list.
        if (entries == null)
            return null;

        // currentPath follows the server's working directory, so Path values and later navigation
        // use it.
        currentPath = ftpClient.currentDirectory();
        List list = new ArrayList(entries.length);
        String name = null;
        for (FtpFile entry : entries) {
            Map fileMap = new HashMap();
            name = entry.getName();
            // Names starting with a dot are skipped, for files and folders alike.
            if (name.startsWith("."))
                continue;
            // An entry whose type is 1 is listed as a directory. Directories skip the suffix filter
            // and are always shown.
            if (entry.getType() == 1) {
                fileMap.put("Image", R.drawable.directory);
                fileMap.put("Directory", Integer.valueOf(0));
                fileMap.put("Size", "");
            } else {
                // An empty filter shows every file. With FileEnd ".txt", log.txt is kept and
                // log.csv is skipped.
                if (!fileEndFilter.isEmpty() && !name.endsWith(fileEndFilter))
                    continue;
                fileMap.put("Image", R.drawable.file_doc);
                fileMap.put("Directory", Integer.valueOf(1));
                fileMap.put("Size", formatFileSize(entry.getSize()));
            }
            fileMap.put("Name", name);
            // Avoids a doubled separator: "/" plus a.txt gives /a.txt, while "/pub" plus a.txt
            // gives /pub/a.txt.
            if (currentPath.endsWith("/")) {
                fileMap.put("Path", currentPath + entry.getName());
            } else {
                fileMap.put("Path", currentPath + File.separator + entry.getName());
            }

            list.add(fileMap);
        }

        // Remote entries are ordered by the same comparator as local listings.
        Collections.sort(list, new LocalEntryComparator(this));

        return list;
    }

    final void goToParent() {
        if (ftpRequest != null) {
            // Remote mode passes null to RemoteListTask, which decides what directory that means.
            loadRemoteList(null);
        } else {
            File curFile = new File(currentPath);
            Logger.info("BhuFSExplorer", "<Func: goToParent> current file path:" + currentPath);
            // The exact string match means rootPath must be in absolute form for the root check to
            // hold.
            if (curFile.getAbsolutePath().equals(rootPath)) {
                ToastUtil.showToast(this, getString(R.string.root_path_info), Toast.LENGTH_SHORT);
            } else {
                File parent = curFile.getParentFile();
                // A path with no parent leaves currentPath as it is, and that same folder is
                // listed again; otherwise /sdcard/a/b becomes /sdcard/a.
                if (parent != null)
                    currentPath = parent.getAbsolutePath();
                refreshListItems(currentPath);
            }
        }
    }

    private void startFtpDownload(FtpCfg request) {
        FtpDownloadTask ftpDownloadTask = new FtpDownloadTask(this, request);
        ftpDownloadTask.start();
    }

    private void returnSelectedFile(String filePath) {
        Intent intent = new Intent();
        intent.putExtra("FileSelected", filePath);
        // The key spelling matches the one read in onCreate, so groupPosition returns to the
        // caller unchanged.
        intent.putExtra("gropPosition", groupPosition);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    final void goToRoot() {
        if (ftpRequest != null) {
            loadRemoteList(File.separator); //远程模式始终返回根目录
        } else {
            Logger.info("BhuFSExplorer", "<Func: goToRoot> has been called. root:" + rootPath);
            // Unlike goToParent, this comparison ignores case.
            if (currentPath.equalsIgnoreCase(rootPath)) {
                ToastUtil.showToast(this, getString(R.string.root_path_info), Toast.LENGTH_SHORT);
            } else {
                currentPath = rootPath;
                refreshListItems(currentPath);
            }
        }
    }

    private void refreshListItems(String path) {
        Logger.info("BhuFSExplorer", "<File: BhuFSExplorer  Func: refreshListItems()> enter; path is " + path);
        fileEntries = listLocalFiles(path);
        if (fileEntries != null) {
            // A new adapter is built for each listing. The list scrolls back to the top, and the
            // title shows the file_path string followed by the path.
            fileAdapter = new SimpleAdapter(this, fileEntries, R.layout.item_file_explorer, new String[]{"Name", "Size", "Image"}, new int[]{R.id.tvFileName, R.id.tvFileSize, R.id.ivIcon});
            fileListView.setAdapter(fileAdapter);
            fileListView.setOnItemClickListener(this);
            fileListView.setSelection(0);
            pathTitle.setText((new StringBuilder(String.valueOf(getString(R.string.file_path)))).append(path).toString());
        } else {
            Logger.warn("BhuFSExplorer", "<func: refreshListItems>the path:" + path + " is illegal.");
            ToastUtil.showToast(this, getString(R.string.illegal_path), Toast.LENGTH_SHORT);
            finish(); //目录非法则关闭页面
        }
    }

    private List listLocalFiles(String path) {
        File src = new File(path);
        File[] temp = src.listFiles();
        // File.listFiles returns null when the path is not a readable directory.
        if (temp == null) {
            return null;
        } else {
            List entries = new ArrayList(temp.length);
            String fileName = null;
            Map item = null;
            for (File file : temp) {
                item = new HashMap();
                fileName = file.getName();
                if (fileName.startsWith(".")) continue; //忽略隐藏文件
                if (file.isDirectory()) {
                    item.put("Image", R.drawable.directory);
                    item.put("Directory", 0);
                    item.put("Size", "");
                } else {
                    if (!fileEndFilter.isEmpty() && !file.getName().endsWith(fileEndFilter))
                        continue;
                    item.put("Image", R.drawable.file_doc);
                    item.put("Directory", 1);
                    item.put("Size", formatFileSize(file.length()));
                }
                item.put("Name", file.getName());
                item.put("Path", file.getAbsolutePath()); //项目的绝对路劲
                entries.add(item);
            }
            Collections.sort(entries, new LocalEntryComparator(this));
            return entries;
        }
    }

    private void loadRemoteList(String path) {
        // Each call starts a new thread, keeping FTP work off the UI thread.
        Runnable task = new RemoteListTask(this, path);
        new Thread(task).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_explorer);
        View bg = findViewById(R.id.fsexprot_background);
        // The panel is sized from ScreenState, which initScreenMetrics must already have filled. A
        // 1080x1920 screen gives 1030 by 1440 px.
        int x = ScreenState.screenWidth - 50;
        int y = (int) ((ScreenState.screenHeight / 4.0) * 3.0);
        bg.setLayoutParams(new FrameLayout.LayoutParams(x, y)); //设置frameLayout 布局大小

        Intent intent = getIntent();
        if (intent.hasExtra("FileEnd"))
            fileEndFilter = intent.getStringExtra("FileEnd");
        if (intent.hasExtra("RootPath"))
            rootPath = intent.getStringExtra("RootPath");
        // Extras are read first, so a RootPath extra also becomes the starting folder.
        currentPath = rootPath;

        fileListView = (ListView) findViewById(R.id.lvFile);
        returnToParentButton = (Button) findViewById(R.id.btnReturnToParent);
        returnToParentButton.setOnClickListener(new ReturnButtonClickListener(this));
        returnToRootButton = (Button) findViewById(R.id.btnReturnToRoot);
        returnToRootButton.setOnClickListener(new ReturnButtonClickListener(this));
        pathTitle = (TextView) findViewById(R.id.tvTitle);
        remoteLoader = new RemoteLoader(this);

        groupPosition = intent.getIntExtra("gropPosition", 0);
        Object extra = intent.getExtra("FtpRequest");
        if (extra != null) {
            Logger.info("BhuFSExplorer", "<func: onCreate> open ftp download file!");
            ftpRequest = (FtpCfg) extra;
            // In remote mode no local listing is loaded. The wait dialog gets the application
            // context, which DialogHelper shows as a system-alert window.
            DialogHelper.showWaitDialog(getApplicationContext(), getString(R.string.connect_server_wait), false);
            startFtpDownload(ftpRequest);
        } else {
            Logger.info("BhuFSExplorer", "<File: BhuFSExplorer  Func: onCreate()> enter; strCurrPath is " + currentPath);
            refreshListItems(currentPath);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Log.i("BhuFSExplorer", "<func: onItemClick> item has been clicked, position:" + position);
        if (fileEntries == null) {
            return;
        }

        // currentPath takes the tapped Path before branching, so it ends up naming either the new
        // folder or the returned file.
        currentPath = (String) ((Map) fileEntries.get(position)).get("Path");

        if (((Integer) ((Map) fileEntries.get(position)).get("Directory")).intValue() == 0) {
            if (ftpRequest != null) {
                loadRemoteList(currentPath);
            } else {
                refreshListItems(currentPath);
            }
        } else {
            returnSelectedFile(currentPath);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time focus returns, the same screen-based size is applied again.
        if (hasFocus) {
            View bg = findViewById(R.id.fsexprot_background);
            int x = ScreenState.screenWidth - 50;
            int y = (int) ((ScreenState.screenHeight / 4.0) * 3.0);
            bg.setLayoutParams(new FrameLayout.LayoutParams(x, y)); //设置背景布局大小
        }
    }


}
