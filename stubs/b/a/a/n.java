// Stand-in for the FTP library's remote file entry b.a.a.n (not served by any registry): name, type
// (0 file, 1 directory, 2 link, as commons-net FTPFile.getType()) and size, built by b_2.list().
package b.a.a;

public class n {
    private final String name;
    private final int type;
    private final long size;

    n(String name, int type, long size) {
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String a() {
        return name;
    }

    public int b() {
        return type;
    }

    public long c() {
        return size;
    }
}
