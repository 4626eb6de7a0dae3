/*
 * Runs the Facebook login and reports the outcome to one LoginResultListener as an integer code
 * plus an optional UserAccount. login() either reuses a current, unexpired token or registers a
 * LoginManager callback and starts a read-permission login. Both paths end in requestProfile(),
 * whose Graph "me" reply handleProfile turns into a UserAccount of type "3" with code 0, or into
 * code -3 when no profile object arrives. Cancel reports -1 and error reports -2. The token chosen
 * by login() is kept in accessToken, and fetchFriends() later uses it to deliver a JSON array of
 * friends.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.classes.dataclass.UserAccount;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookLoginManager {
    /**
     * Held weakly so the manager can be collected when nothing else references it; getInstance()
     * then builds a new one.
     */
    public static WeakReference<FacebookLoginManager> instance;

    public final Activity activity;
    public CallbackManager callbackManager;
    public AccessToken accessToken;
    public LoginResultListener listener;

    public FacebookLoginManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * The activity argument is used only when a new instance is created; a live instance keeps the
     * activity it was built with.
     */
    public static synchronized FacebookLoginManager getInstance(Activity activity) {
        FacebookLoginManager ref = null;
        if (instance != null) {
            ref = instance.get();
        }
        if (ref == null) {
            ref = new FacebookLoginManager(activity);
            instance = new WeakReference<>(ref);
        }
        return ref;
    }

    private void handleProfile(JSONObject object, GraphResponse response) {
        if (object != null) {
            // optString yields an empty string for missing keys, so a profile without a name or id
            // still produces an account, just with empty fields.
            String userName = object.optString("name");
            String userId = object.optString("id");
            String avatarUrl = "";
            // The avatar is read from picture.data.url, which the reply can only contain because
            // requestProfile asks for the picture field.
            JSONObject picture = object.optJSONObject("picture");
            if (picture != null) {
                JSONObject picObj = picture.optJSONObject("data");
                if (picObj != null) {
                    avatarUrl = picObj.optString("url");
                }
            }

            // Fall back to the Graph API picture endpoint when no picture URL was returned
            if (TextUtils.isEmpty(avatarUrl)) {
                avatarUrl = String.format("https://graph.facebook.com/v12.0/%s/picture?type=large", userId);
            }

            notifyListener(0, new UserAccount(userId, userName, avatarUrl, "3"));
        } else {
            notifyListener(-3, null);
        }
    }

    /**
     * Results are dropped when no listener is set; login() assigns the listener before it starts
     * any request.
     */
    public void notifyListener(int code, UserAccount userAccount) {
        if (listener != null) {
            listener.onLoginResult(code, userAccount);
        }
    }

    public void requestProfile(AccessToken token) {

        GraphRequest profileRequest = GraphRequest.newMeRequest(
                token,
                (object, response) -> handleProfile(object, response)
        );

        Bundle params = new Bundle();
        // Limits the Graph reply to these fields; handleProfile reads only id, name and picture
        // from it.
        params.putString("fields", "id,name,gender,picture,email");
        profileRequest.setParameters(params);
        // Asynchronous: the method returns at once and handleProfile receives the reply later.
        profileRequest.executeAsync();
    }

    public void fetchFriends(FriendsCallback callback) {
        GraphRequest.newMyFriendsRequest(accessToken, (objects, response) -> {
            // The callback always fires with this array. It is empty when no friend list arrived
            // and partial when a JSONException stops the loop midway.
            JSONArray array = new JSONArray();
            if (objects != null) {
                try {
                    for (int i = 0; i < objects.length(); i++) {
                        JSONObject jsonObject = objects.getJSONObject(i);
                        String userId = jsonObject.optString("id");

                        JSONObject friendObj = new JSONObject();
                        friendObj.put("id", userId);
                        friendObj.put("name", SdkUtils.escapeSpecialChars(jsonObject.optString("name")));

                        // Default avatar, replaced only when the friend has a non-silhouette
                        // picture with a non-empty URL.
                        String avatar = String.format("https://graph.facebook.com/v12.0/%s/picture?type=large", userId);

                        JSONObject pic = jsonObject.optJSONObject("picture");
                        if (pic != null) {
                            JSONObject picData = pic.optJSONObject("data");
                            if (picData != null) {
                                boolean isSilhouette = picData.optBoolean("is_silhouette");
                                String pictureUrl = picData.optString("url");

                                if (!isSilhouette && !TextUtils.isEmpty(pictureUrl)) {
                                    avatar = pictureUrl;
                                }
                            }
                        }
                        friendObj.put("avatar", avatar);
                        // The same URL is written under both keys.
                        friendObj.put("photo", avatar);
                        array.put(friendObj);
                    }
                } catch (JSONException e) {
                    SdkUtils.logDebug("friends Exception: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }
            if (response != null) {
                SdkUtils.logDebug("friends response: " + response);
            }
            callback.onFriendsLoaded(array);
        }).executeAsync();
    }

    public void login(LoginResultListener loginListener) {
        // Stored before either branch, so every later result, including the one on the
        // cached-token path, reaches this listener.
        this.listener = loginListener;
        AccessToken current = AccessToken.getCurrentAccessToken();
        // When AccessToken.getCurrentAccessToken() returns an object and its isExpired() check is
        // false, the profile is requested directly and no login UI is started.
        if (current != null && !current.isExpired()) {
            accessToken = current;
            requestProfile(current);
        } else {
            // A new CallbackManager is created for each login attempt, and the FacebookCallback
            // below is registered against it. On success the granted token takes the same
            // requestProfile() path as a cached one.
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onError(FacebookException error) {
                    SdkUtils.logDebug("Facebook Login error: " + error.getLocalizedMessage());
                    notifyListener(-2, null);
                }

                @Override
                public void onCancel() {
                    SdkUtils.logDebug("Facebook Login cancel");
                    notifyListener(-1, null);
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Saved so fetchFriends() uses the token granted by this login.
                    accessToken = loginResult.getAccessToken();
                    requestProfile(accessToken);
                }
            });

            // public_profile and email are always requested; user_friends and gaming_user_picture
            // are added only when their boolean resources are true.
            ArrayList<String> permissions = new ArrayList<>(Arrays.asList("public_profile", "email"));
            if (SdkUtils.getBooleanResource(activity, ResourceIds.facebook_user_friends)) {
                permissions.add("user_friends");
            }
            if (SdkUtils.getBooleanResource(activity, ResourceIds.facebook_gaming_user_picture)) {
                permissions.add("gaming_user_picture");
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);

        }
    }


    public interface LoginResultListener {
        void onLoginResult(int code, UserAccount userAccount);
    }

    public interface  FriendsCallback {
        void onFriendsLoaded(JSONArray array);
    }
}
