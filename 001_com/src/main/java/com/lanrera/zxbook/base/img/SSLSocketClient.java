/*
 * Builds TLS pieces for an HTTP client: a socket factory whose SSLContext trusts the platform's
 * default certificate store, and a hostname verifier that logs each host and defers to the
 * HttpsURLConnection default.
 */
package com.lanrera.zxbook.base.img;

import com.lanrera.android.log.Logger2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketClient {

    //获取这个SSLSocketFactory
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key managers mean no client certificate is offered; any setup failure is
            // rethrown unchecked, so callers get a RuntimeException rather than a null factory.
            sc.init(null, createTrustManagers(), new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //获取系统默认的TrustManager
    private static TrustManager[] createTrustManagers() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the system's default trust store.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    //获取HostnameVerifier
    public static HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                Logger2.debug("SSLSocketClient", "hostname = " + hostname);
                // The log line changes nothing; the result is exactly that of the default
                // verifier.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }
}
