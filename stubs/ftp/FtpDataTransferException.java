// Stand-in for the FTP library's data-transfer exception (not served by any registry): the data
// connection failed during a download or upload.
package ftp;

public class FtpDataTransferException extends Exception {
    public FtpDataTransferException(Throwable cause) {
        super(cause);
    }
}
