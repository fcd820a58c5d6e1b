/*
 * Wraps the Apache HttpClient SSLSocketFactory so that every socket it hands out comes from its
 * own TLS SSLContext. That context trusts the certificates in the keystore passed to the
 * constructor and presents no client keys. When an existing socket is layered with TLS, the remote
 * address's host name is first overwritten by reflection with the requested host. Both
 * createSocket overrides bypass the parent's own socket creation and delegate to this context's
 * factory.
 */
package com.telritra.btfimobilelite.util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class LenientSslSocketFactory extends SSLSocketFactory {
    /**
     * Created while the field is initialised, so a missing "TLS" provider surfaces as the
     * NoSuchAlgorithmException that the constructor declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public LenientSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(truststore);

        // The null key managers mean no client certificate is offered. The trust managers come
        // only from the truststore argument.
        sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
    }

    /**
     * Writes the private hostName field of the socket's remote InetAddress, so that address
     * reports the given host afterwards. Every failure is swallowed, such as the field being
     * absent, access being refused, or getInetAddress() returning null on an unconnected socket,
     * and the caller goes on to wrap the socket anyway.
     */
    private void setHostName(Socket socket, String hostName) {
        try {
            Field field = InetAddress.class.getDeclaredField("hostName");
            field.setAccessible(true);

            field.set(socket.getInetAddress(), hostName);
        } catch (Exception ignored) { }
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.sslContext.getSocketFactory().createSocket();
    }

    /**
     * Renames the remote address before wrapping, so the layered socket is created over an address
     * that already carries the host name. With autoClose true, closing the TLS socket also closes
     * the underlying one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
       setHostName(socket, host);

       return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
