/*
 * Keeps the open and origin UserAccount in static fields and mirrors each as JSON in the shared
 * preferences under open_user_data and origin_user_data. loadUserData fills only fields that are
 * still null, so accounts already set in memory win over stored ones. The setters update memory
 * and storage together.
 */
package com.seldalia.nativesdk.lib;

import android.content.Context;

import com.seldalia.nativesdk.classes.dataclass.UserAccount;

/**
 * 开放账号与原生账号的当前资料缓存及 {@link android.content.SharedPreferences} 持久化。
 */
public final class UserDataHolder {

    public static UserAccount originUserData;
    public static UserAccount openUserData;

    public static String getOpenUserId() {
        // Returns an empty string rather than null until the account has been loaded or set.
        return openUserData == null ? "" : openUserData.getId();
    }

    public static String getOriginUserId() {
        return originUserData == null ? "" : originUserData.getId();
    }

    public static void loadUserData(Context context) {
        if (openUserData == null) {
            // A missing key leaves the field null, so the id getters keep returning "".
            String openUserInfo = AlarmPrefs.getPrefs(context).getString("open_user_data", null);
            if (openUserInfo != null) {
                openUserData = UserAccount.fromJson(openUserInfo);
            }
        }

        if (originUserData == null) {
            String userInfo = AlarmPrefs.getPrefs(context).getString("origin_user_data", null);
            if (userInfo != null) {
                originUserData = UserAccount.fromJson(userInfo);
            }
        }
    }

    public static void setOriginUserData(Context context, UserAccount data) {
        originUserData = data;
        AlarmPrefs.getPrefs(context).edit().putString("origin_user_data", originUserData.toJson().toString()).apply();
    }

    public static void setOpenUserData(Context context, UserAccount data) {
        openUserData = data;
        AlarmPrefs.getPrefs(context).edit().putString("open_user_data", openUserData.toJson().toString()).apply();
    }
}
