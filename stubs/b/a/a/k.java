// Stand-in for the FTP library's transfer listener b.a.a.k (not served by any registry): a() started,
// a(int) bytes of one chunk transferred, b() failed, c() completed, d() aborted. Fired by b_2.
package b.a.a;

public interface k {
    void a();

    void a(int length);

    void b();

    void c();

    void d();
}
