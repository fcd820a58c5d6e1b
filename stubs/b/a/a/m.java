// Stand-in for the FTP library's error-reply exception b.a.a.m (not served by any registry): the server
// refused a command; carries the reply code and text.
package b.a.a;

public class m extends Exception {
    private final int code;

    public m(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
