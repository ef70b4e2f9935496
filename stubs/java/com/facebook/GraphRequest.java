// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the "my friends" request answers the
// Facebook ids this stand-in holds (none unless whoever runs the app sets some with setFriendIds),
// as {"id": ...} objects, on the main thread.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    private static final List<String> friendIds = new ArrayList<String>();

    private final GraphJSONArrayCallback callback;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    /** Sets the Facebook ids that every later friends request answers. */
    public static void setFriendIds(List<String> ids) {
        synchronized (friendIds) {
            friendIds.clear();
            friendIds.addAll(ids);
        }
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void executeAsync() {
        final JSONArray friends = new JSONArray();
        synchronized (friendIds) {
            for (String id : friendIds) {
                try {
                    friends.put(new JSONObject().put("id", id));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(friends, new GraphResponse(friends));
            }
        });
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
