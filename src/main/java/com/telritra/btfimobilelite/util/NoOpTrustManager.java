/*
 * Implements an X509TrustManager whose client and server checks return without throwing, so any
 * certificate chain, including an empty or null one, passes. It reports null as its accepted
 * issuers.
 */
package com.telritra.btfimobilelite.util;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

class NoOpTrustManager implements X509TrustManager {
    final LenientSslSocketFactory socketFactory;

    NoOpTrustManager(LenientSslSocketFactory sf) {
        this.socketFactory = sf;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) { }
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) { }
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
