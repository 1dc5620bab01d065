// Stand-in for the Facebook SDK 3.x GraphPlace: one place of a Graph places search.
package com.facebook.model;

import org.json.JSONObject;

public class GraphPlace extends GraphObject {
    public GraphPlace(JSONObject json) {
        super(json);
    }
}
