// Stand-in for the FTP library's data-transfer exception b.a.a.j (not served by any registry): the data
// connection failed during a download or upload.
package b.a.a;

public class j extends Exception {
    public j(Throwable cause) {
        super(cause);
    }
}
