// Stand-in for the FTP library's aborted-transfer exception (not served by any registry): the transfer
// was stopped by FtpClient.abortCurrentDataTransfer(boolean).
package ftp;

public class FtpAbortedException extends Exception {
    public FtpAbortedException() {
        super("transfer aborted");
    }
}
