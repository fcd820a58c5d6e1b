// Stand-in for the FTP library's remote file entry (not served by any registry): name, type
// (0 file, 1 directory, 2 link, as commons-net FTPFile.getType()) and size, built by FtpClient.list().
package ftp;

public class FtpFile {
    private final String name;
    private final int type;
    private final long size;

    FtpFile(String name, int type, long size) {
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
}
