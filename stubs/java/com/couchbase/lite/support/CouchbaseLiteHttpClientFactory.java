// Stand-in for Couchbase Lite's support.CouchbaseLiteHttpClientFactory: the connections of a replication,
// with the database's cookie store and the timeouts of the given HTTP parameters.
package com.couchbase.lite.support;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouchbaseLiteHttpClientFactory {
    private final CookieManager cookies;
    private int connectionTimeout;
    private int soTimeout;

    public CouchbaseLiteHttpClientFactory(CookieStore cookieStore) {
        cookies = new CookieManager(cookieStore, CookiePolicy.ACCEPT_ALL);
    }

    public void setBasicHttpParams(HttpParams params) {
        connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
        soTimeout = HttpConnectionParams.getSoTimeout(params);
    }

    /**
     * Opens an HttpURLConnection for each request, where Couchbase Lite's factory hands out an
     * Apache HttpClient through getHttpClient().
     */
    public HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(soTimeout);
        try {
            for (Map.Entry<String, List<String>> header : cookies.get(url.toURI(), new HashMap<String, List<String>>()).entrySet()) {
                for (String value : header.getValue()) connection.addRequestProperty(header.getKey(), value);
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return connection;
    }

    public void received(URL url, HttpURLConnection connection) throws IOException {
        try {
            cookies.put(url.toURI(), connection.getHeaderFields());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
