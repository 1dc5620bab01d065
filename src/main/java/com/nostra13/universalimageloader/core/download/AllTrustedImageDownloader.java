/*
 * Takes the connection the base downloader creates. If it is https, it gives it a TLS socket
 * factory whose trust manager checks nothing and a hostname verifier that returns true for every
 * host. Plain http connections pass through unchanged.
 */
package com.nostra13.universalimageloader.core.download;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The library's downloader, whose https connections accept every certificate and host name.
 */
public class AllTrustedImageDownloader extends BaseImageDownloader {

    public AllTrustedImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        HttpURLConnection connection = super.createConnection(url, extra);
        if (connection instanceof HttpsURLConnection) {
            try {
                // A new SSLContext and trust manager are built for every https connection.
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[] { new X509TrustManager() {
                    // The check methods return without throwing, which the TLS stack reads as
                    // acceptance of the chain.
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                } }, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            } catch (GeneralSecurityException e) {
                // A failure to create or initialise the context is rethrown as IOException, the
                // checked exception createConnection declares.
                throw new IOException(e);
            }
            ((HttpsURLConnection) connection).setHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        }
        return connection;
    }
}
