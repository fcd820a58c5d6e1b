// Stand-in for the FTP library's aborted-transfer exception b.a.a.a_2 (not served by any registry): the
// transfer was stopped by b_2.b(boolean).
package b.a.a;

public class a_2 extends Exception {
    public a_2() {
        super("transfer aborted");
    }
}
