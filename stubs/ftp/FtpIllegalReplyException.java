// Stand-in for the FTP library's illegal-reply exception (not served by any registry): the
// server's reply could not be understood.
package ftp;

public class FtpIllegalReplyException extends Exception {
    public FtpIllegalReplyException(String message) {
        super(message);
    }
}
