/*
 * Always closes the wait dialog first, whatever the result. On success it replaces the explorer's
 * entry list and adapter, rebinds the list view, scrolls to the top and shows currentPath in the
 * title. On failure it shows a timeout toast and finishes the explorer.
 */
package com.telritra.btfimobilelite.util;

import android.os.Handler;
import android.os.Message;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.telritra.btfimobilelite.R;

import java.util.List;

/**
 * Shows on the UI thread what the remote tasks post: what 0 carries the entry list of the current
 * remote directory; what 1 means the server could not be reached or listed, and closes the
 * explorer.
 */
class RemoteLoader extends Handler {
    final BhuFSExplorer explorer;

    RemoteLoader(BhuFSExplorer explorer) {
        this.explorer = explorer;
    }

    @Override
    public void handleMessage(Message msg) {
        DialogHelper.dismissWaitDialog();
        if (msg.what == 0) {
            explorer.fileEntries = (List) msg.obj;
            // Name, Size and Image map to the file name, size and icon views of each row, so every
            // entry needs those keys.
            explorer.fileAdapter = new SimpleAdapter(explorer, explorer.fileEntries, R.layout.item_file_explorer, new String[]{"Name", "Size", "Image"}, new int[]{R.id.tvFileName, R.id.tvFileSize, R.id.ivIcon});
            explorer.fileListView.setAdapter(explorer.fileAdapter);
            explorer.fileListView.setOnItemClickListener(explorer);
            explorer.fileListView.setSelection(0);
            explorer.pathTitle.setText(explorer.getString(R.string.file_path) + explorer.currentPath);
        } else {
            ToastUtil.showToast(explorer, explorer.getString(R.string.ftp_socket_timeout), Toast.LENGTH_SHORT);
            explorer.finish();
        }
    }
}
