// Stand-in for the FTP library's illegal-reply exception b.a.a.o (not served by any registry): the
// server's reply could not be understood.
package b.a.a;

public class o extends Exception {
    public o(String message) {
        super(message);
    }
}
