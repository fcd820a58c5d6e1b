// Stand-in for the FTP library's client (not served by any registry): connect, login, transfer type,
// remote size, download/upload firing the FtpDataTransferListener, abort, disconnect, current directory,
// and for the file explorer change directory / up / list. The work is done by commons-net's FTPClient in
// passive mode.
package ftp;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FtpClient {
    private final FTPClient client = new FTPClient();
    private int type = 0;
    private volatile Closeable dataStream;
    private volatile boolean aborted;

    private FtpException reply() {
        return new FtpException(client.getReplyCode(), client.getReplyString());
    }

    /** Connects; the reply lines of the greeting are returned. */
    public String[] connect(String host, int port) throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        client.connect(host, port);
        if (!FTPReply.isPositiveCompletion(client.getReplyCode())) {
            FtpException e = reply();
            client.disconnect();
            throw e;
        }
        client.enterLocalPassiveMode();
        return client.getReplyStrings();
    }

    /** Logs in. */
    public void login(String user, String password) throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        if (!client.login(user, password))
            throw reply();
    }

    /** Transfer type: 1 text, 0 (auto) and 2 binary. */
    public void setType(int type) {
        this.type = type;
    }

    /** Size of a remote file. */
    public long fileSize(String path) throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        client.setFileType(FTP.BINARY_FILE_TYPE);
        String size = client.getSize(path);
        if (size == null)
            throw reply();
        try {
            return Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            throw new FtpIllegalReplyException("bad SIZE reply: " + size);
        }
    }

    /** Downloads remote into local. */
    public void download(String remote, File local, FtpDataTransferListener listener) throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException, FtpDataTransferException, FtpAbortedException {
        // In this stub, type 0 is sent as binary, the same as 2. The library's client, on its auto
        // type, picks text or binary by the file's extension.
        client.setFileType(type == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
        InputStream in = client.retrieveFileStream(remote);
        if (in == null)
            throw reply();
        OutputStream out;
        try {
            out = new FileOutputStream(local);
        } catch (IOException e) {
            in.close();
            client.completePendingCommand();
            throw e;
        }
        copy(in, in, out, listener);
    }

    /** Uploads the file into the current remote directory under its own name. */
    public void upload(File file, FtpDataTransferListener listener) throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException, FtpDataTransferException, FtpAbortedException {
        client.setFileType(type == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
        InputStream in = new FileInputStream(file);
        OutputStream out = client.storeFileStream(file.getName());
        if (out == null) {
            in.close();
            throw reply();
        }
        copy(out, in, out, listener);
    }

    private void copy(Closeable data, InputStream in, OutputStream out, FtpDataTransferListener listener) throws IOException, FtpException, FtpDataTransferException, FtpAbortedException {
        aborted = false;
        dataStream = data;
        if (listener != null)
            listener.started();
        try {
            byte[] buffer = new byte[16384];
            int len;
            while (!aborted && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (listener != null)
                    listener.transferred(len);
            }
            if (aborted)
                throw new IOException("aborted");
        } catch (IOException e) {
            dataStream = null;
            close(in);
            close(out);
            if (aborted) {
                client.completePendingCommand();
                if (listener != null)
                    listener.aborted();
                throw new FtpAbortedException();
            }
            if (listener != null)
                listener.failed();
            throw new FtpDataTransferException(e);
        }
        dataStream = null;
        in.close();
        out.close();
        if (!client.completePendingCommand())
            throw reply();
        if (listener != null)
            listener.completed();
    }

    private static void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already failing
        }
    }

    /**
     * Aborts the running transfer, if any, by closing its data connection; the transferring thread
     * then reads the server's reply and throws FtpAbortedException. Sends nothing on the control connection.
     */
    public void abortCurrentDataTransfer(boolean sendAbort) throws IOException, FtpIllegalReplyException {
        // The sendAbort argument is ignored in this stub, whereas the library's client sends ABOR
        // on the control connection when it is true.
        Closeable data = dataStream;
        if (data != null) {
            aborted = true;
            data.close();
        }
    }

    /** Disconnects, sending QUIT first if asked. */
    public void disconnect(boolean sendQuit) throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        if (!client.isConnected())
            throw new IllegalStateException("not connected");
        try {
            if (sendQuit)
                client.logout();
        } finally {
            client.disconnect();
        }
    }

    /** Current remote directory. */
    public String currentDirectory() throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        String path = client.printWorkingDirectory();
        if (path == null)
            throw reply();
        return path;
    }

    public void changeDirectory(String path) throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        if (!client.changeWorkingDirectory(path))
            throw reply();
    }

    public void changeDirectoryUp() throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        if (!client.changeToParentDirectory())
            throw reply();
    }

    /** Entries of the current remote directory. */
    public FtpFile[] list() throws IllegalStateException, IOException, FtpIllegalReplyException, FtpException {
        FTPFile[] files = client.listFiles();
        if (files == null)
            throw reply();
        List entries = new ArrayList(files.length);
        for (FTPFile f : files) {
            if (f != null)
                entries.add(new FtpFile(f.getName(), f.getType(), f.getSize()));
        }
        return (FtpFile[]) entries.toArray(new FtpFile[entries.size()]);
    }
}
