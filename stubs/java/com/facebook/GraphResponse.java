// Stand-in for the Facebook SDK's com.facebook.GraphResponse: carries the JSON array a stand-in
// GraphRequest answered with.
package com.facebook;

import org.json.JSONArray;

public class GraphResponse {

    private final JSONArray jsonArray;

    public GraphResponse(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public JSONArray getJSONArray() {
        return jsonArray;
    }
}
