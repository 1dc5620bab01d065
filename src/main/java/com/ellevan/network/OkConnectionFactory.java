/*
 * Lets HttpRequest open its connections through OkHttp: create wraps the one OkHttpClient held by
 * this factory in an OkUrlFactory and opens the URL. Creating a connection through a proxy is
 * refused.
 */
package com.ellevan.network;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

public class OkConnectionFactory implements HttpRequest.ConnectionFactory {

    /**
     * Shared by every connection this factory opens.
     */
    private final OkHttpClient client;

    public OkConnectionFactory() {
        this(new OkHttpClient());
    }

    private OkConnectionFactory(final OkHttpClient client) {
        this.client = client;
    }

    @Override
    public final HttpURLConnection create(URL url) {
        // Builds a new OkUrlFactory on each call, but every one of them uses the same client.
        return new OkUrlFactory(client).open(url);
    }

    @Override
    public final HttpURLConnection create(URL url, Proxy proxy) {
        throw new UnsupportedOperationException(
                "Per-connection proxy is not supported. Use OkHttpClient's setProxy instead.");
    }

}
