/*
 * Runs on its own thread and makes the explorer's ftpClient a new client as its first step, so
 * RemoteListTask uses this connection afterwards. The UI learns the outcome only through
 * remoteLoader messages. Message 0 carries the built entries, and message 1 follows any failure in
 * connecting, logging in or listing.
 */
package com.telritra.btfimobilelite.util;

import com.telritra.btfimobilelite.entity.ftp.FtpCfg;

import ftp.FtpClient;

/**
 * Connects and logs in to the server of the request (anonymous when no user is given), keeps the
 * client in the explorer and posts the listing of the start directory to its RemoteLoader. It
 * downloads nothing: it opens the server for choosing the file to download.
 */
class FtpDownloadTask extends Thread {
    final BhuFSExplorer explorer;
    private final FtpCfg request;

    FtpDownloadTask(BhuFSExplorer explorer, FtpCfg request) {
        this.explorer = explorer;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            explorer.ftpClient = new FtpClient();
            explorer.ftpClient.connect(request.address, request.port);
            if (!TextUtil.isEmpty(request.userName)) {
                explorer.ftpClient.login(request.userName, request.password);
            } else {
                explorer.ftpClient.login("anonymous", "ftp4j");
            }
            explorer.ftpClient.setType(2);
            explorer.remoteLoader.obtainMessage(0, explorer.buildRemoteEntries(explorer.ftpClient.list())).sendToTarget();
        } catch (Exception e) {
            Logger.error("BhuFSExplorer", "<func: FtpDownloadTask> failed to open " + request.address + ":" + request.port + ", reason:" + e.toString());
            explorer.remoteLoader.obtainMessage(1).sendToTarget();
        }
    }
}
