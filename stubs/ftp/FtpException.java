// Stand-in for the FTP library's error-reply exception (not served by any registry): the server
// refused a command; carries the reply code and text.
package ftp;

public class FtpException extends Exception {
    private final int code;

    public FtpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
