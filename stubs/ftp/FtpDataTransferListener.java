// Stand-in for the FTP library's transfer listener (not served by any registry): started(), transferred(int)
// bytes of one chunk, failed(), completed(), aborted(). Fired by FtpClient.
package ftp;

public interface FtpDataTransferListener {
    void started();

    void transferred(int length);

    void failed();

    void completed();

    void aborted();
}
