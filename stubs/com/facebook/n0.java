// Stand-in for Facebook's GraphRequest (shortened name n0): B = the "me" request, C = "me/friends", I = parameters,
// k = run it; answered on the main looper from one stand-in user and a short friends list.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class n0 {
    private static final String[][] USER = {{"100000000000001", "Sam Stand-in", "sam.standin@example.com"}};
    private static final String[][] FRIENDS = {
            {"100000000000011", "Ana Lima"}, {"100000000000012", "Ben O'Neil"}, {"100000000000013", "Chen \"CJ\" Wei"}};

    public interface ObjectCallback {
        void a(JSONObject object, q0 response);
    }

    public interface ArrayCallback {
        void a(JSONArray objects, q0 response);
    }

    private final u token;
    private final ObjectCallback objectCallback;
    private final ArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private n0(u token, ObjectCallback objectCallback, ArrayCallback arrayCallback) {
        this.token = token;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static n0 B(u token, ObjectCallback callback) {
        return new n0(token, callback, null);
    }

    public static n0 C(u token, ArrayCallback callback) {
        return new n0(token, null, callback);
    }

    public void I(Bundle parameters) {
        this.parameters = parameters;
    }

    public void k() {
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    private static JSONObject person(String id, String name) throws JSONException {
        JSONObject picture = new JSONObject().put("data", new JSONObject()
                .put("is_silhouette", true).put("url", "https://graph.facebook.com/" + id + "/picture"));
        return new JSONObject().put("id", id).put("name", name).put("picture", picture);
    }

    private void run() {
        boolean valid = token != null && !token.q();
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
                objectCallback.a(me, new q0(me, error));
            } else {
                JSONArray friends = null;
                if (valid) {
                    friends = new JSONArray();
                    // Friends are visible only with the user_friends permission.
                    for (String[] f : FRIENDS) {
                        if (token.permissions.contains("user_friends")) friends.put(person(f[0], f[1]));
                    }
                }
                arrayCallback.a(friends, new q0(friends, error));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
