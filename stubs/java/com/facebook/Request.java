// Stand-in for the Facebook SDK 3.x Request: Graph requests go over HTTP to the stand-in Graph server,
// whose base URL is the setting "graph.url" (a system property, else assets/endpoints.properties on the
// class path, where "{port}" is the setting "port" or the system property "endpoints.port").
// Callbacks run on the looper of the thread that executes the request, else on the main looper.
package com.facebook;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Request {
    private static Properties settings;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphPlaceListCallback {
        void onCompleted(List<GraphPlace> places, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final Map<String, Object> parameters;
    private final String httpMethod;
    private final Callback callback;

    /**
     * Parameters are a Map and the method a String here, where the SDK takes a Bundle and an
     * HttpMethod; a null map becomes an empty one.
     */
    public Request(Session session, String graphPath, Map<String, Object> parameters, String httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new LinkedHashMap<String, Object>();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, "GET", new Callback() {
            public void onCompleted(Response response) {
                GraphObject o = response.getGraphObject();
                callback.onCompleted(o != null ? new GraphUser(o.getInnerJSONObject()) : null, response);
            }
        });
    }

    /**
     * A null location throws here, unlike the SDK, which accepts one when search text is given;
     * nothing is returned, where the SDK returns the async task.
     */
    public static void executePlacesSearchRequestAsync(Session session, Location location, int radiusInMeters,
            int resultsLimit, String searchText, final GraphPlaceListCallback callback) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("type", "place");
        params.put("center", location.getLatitude() + "," + location.getLongitude());
        params.put("distance", radiusInMeters);
        params.put("limit", resultsLimit);
        if (searchText != null) params.put("q", searchText);
        new Request(session, "search", params, "GET", new Callback() {
            public void onCompleted(Response response) {
                List<GraphPlace> places = null;
                if (response.getGraphObject() != null) {
                    places = new ArrayList<GraphPlace>();
                    JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        places.add(new GraphPlace(data.optJSONObject(i)));
                    }
                }
                callback.onCompleted(places, response);
            }
        }).executeAsync();
    }

    /**
     * Returns nothing, where the SDK returns a RequestAsyncTask.
     */
    public void executeAsync() {
        final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        new Thread("GraphRequest") {
            public void run() {
                final Response response = executeAndWait();
                handler.post(new Runnable() {
                    public void run() {
                        if (callback != null) callback.onCompleted(response);
                    }
                });
            }
        }.start();
    }

    /**
     * GET sends the parameters in the query; POST sends them as multipart form data, File values as files.
     */
    public Response executeAndWait() {
        try {
            // The access_token parameter is always sent, empty when there is no session or token,
            // where the SDK leaves it out.
            StringBuilder query = new StringBuilder("?access_token=").append(
                    URLEncoder.encode(session != null && session.getAccessToken() != null ? session.getAccessToken() : "", "UTF-8"));
            // Any method but POST, DELETE included, goes out as a GET with the parameters in the
            // query, where the SDK sends a real DELETE.
            boolean post = "POST".equals(httpMethod);
            if (!post) {
                for (Map.Entry<String, Object> e : parameters.entrySet()) {
                    query.append('&').append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL(setting("graph.url") + graphPath + query).openConnection();
            if (post) {
                String boundary = "graph" + System.nanoTime();
                c.setDoOutput(true);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = c.getOutputStream();
                for (Map.Entry<String, Object> e : parameters.entrySet()) {
                    boolean file = e.getValue() instanceof File;
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\""
                            + (file ? "; filename=\"" + ((File) e.getValue()).getName() + "\"\r\nContent-Type: application/octet-stream" : "")
                            + "\r\n\r\n").getBytes("UTF-8"));
                    if (file) copy(new FileInputStream((File) e.getValue()), out);
                    else out.write(String.valueOf(e.getValue()).getBytes("UTF-8"));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
            }
            int code = c.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(code < 400 ? c.getInputStream() : c.getErrorStream(), body);
            // An HTTP error becomes a plain Exception carrying the body text, where the SDK parses
            // it into a FacebookRequestError.
            if (code >= 400) return new Response(null, new Exception("Graph error " + code + ": " + body.toString("UTF-8")));
            return new Response(new JSONObject(body.toString("UTF-8")), null);
        } catch (Exception e) {
            return new Response(null, e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; in != null && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        if (in != null) in.close();
    }

    static synchronized String setting(String key) {
        if (settings == null) {
            settings = new Properties();
            try {
                InputStream in = Request.class.getResourceAsStream("/assets/endpoints.properties");
                if (in != null) {
                    settings.load(in);
                    in.close();
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        String value = System.getProperty(key, settings.getProperty(key));
        return value == null ? null : value.replace("{port}", System.getProperty("endpoints.port", settings.getProperty("port", "")));
    }
}
