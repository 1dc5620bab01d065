// Stand-in for the Facebook SDK 3.x Response: the JSON answer of a Graph request to the stand-in server,
// or the error that the request ended with.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final GraphObject graphObject;
    private final Exception error;

    Response(JSONObject json, Exception error) {
        this.graphObject = json != null ? new GraphObject(json) : null;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public Exception getError() {
        return error;
    }
}
