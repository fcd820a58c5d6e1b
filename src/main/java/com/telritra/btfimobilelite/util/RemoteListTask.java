/*
 * Works on the explorer's existing ftpClient, so it needs FtpDownloadTask to have connected first.
 * With no client the call throws, and message 1 closes the explorer. It is a Runnable, so the
 * caller chooses where it runs, and success posts message 0 with buildRemoteEntries of the new
 * listing.
 */
package com.telritra.btfimobilelite.util;

/**
 * Changes the remote directory (null: one level up, otherwise the given path, "/" being the root)
 * and posts its listing to the explorer's RemoteLoader.
 */
class RemoteListTask implements Runnable {
    final BhuFSExplorer explorer;
    private final String path;

    RemoteListTask(BhuFSExplorer explorer, String path) {
        this.explorer = explorer;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            if (path == null) {
                explorer.ftpClient.changeDirectoryUp();
            } else {
                explorer.ftpClient.changeDirectory(path);
            }
            explorer.remoteLoader.obtainMessage(0, explorer.buildRemoteEntries(explorer.ftpClient.list())).sendToTarget();
        } catch (Exception e) {
            Logger.error("BhuFSExplorer", "<func: RemoteListTask> failed to list " + path + ", reason:" + e.toString());
            explorer.remoteLoader.obtainMessage(1).sendToTarget();
        }
    }
}
