// Stand-in for Facebook's GraphRequest: the "me" and "me/friends" requests, answered on the main looper
// from one stand-in user and a short friends list.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String[][] USER = {{"100000000000001", "Sam Stand-in", "sam.standin@example.com"}};
    private static final String[][] FRIENDS = {
            {"100000000000011", "Ana Lima"}, {"100000000000012", "Ben O'Neil"}, {"100000000000013", "Chen \"CJ\" Wei"}};

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.token = token;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(token, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * This makes no network call and returns nothing: run() answers on the main looper from the
     * fixed arrays, whereas the SDK queries the Graph API and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    private static JSONObject person(String id, String name) throws JSONException {
        JSONObject picture = new JSONObject().put("data", new JSONObject()
                .put("is_silhouette", true).put("url", "https://graph.facebook.com/" + id + "/picture"));
        return new JSONObject().put("id", id).put("name", name).put("picture", picture);
    }

    private void run() {
        boolean valid = token != null && !token.isExpired();
        String error = valid ? null : "An active access token must be used";
        try {
            if (objectCallback != null) {
                JSONObject me = null;
                if (valid) {
                    JSONObject all = person(USER[0][0], USER[0][1]).put("email", USER[0][2]);
                    me = new JSONObject();
                    for (String field : parameters.getString("fields", "id,name").split(",")) {
                        if (all.has(field)) me.put(field, all.get(field));
                    }
                }
                objectCallback.onCompleted(me, new GraphResponse(me, error));
            } else {
                // The friends list ignores the fields parameter and always gives id, name and
                // picture, unlike the Graph API, which returns only the fields asked for.
                JSONArray friends = null;
                if (valid) {
                    friends = new JSONArray();
                    // Friends are visible only with the user_friends permission.
                    for (String[] f : FRIENDS) {
                        if (token.permissions.contains("user_friends")) friends.put(person(f[0], f[1]));
                    }
                }
                arrayCallback.onCompleted(friends, new GraphResponse(friends, error));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
