/*
 * Pairs an ad result code with a message, built either from a code or from an AdMob error.
 * Messages come from string resources looked up through CODE_MAP and the current activity. When no
 * entry matches, no activity is available or the string is empty, the caller's fallback is used.
 * Code 0 with "OK" means success, and toJson writes the code as a string.
 */
package com.seldalia.nativesdk.admobext.exts;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdError;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.utils.ActivityHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResult {
  public final int code;
  public final String message;

  // Message string resources keyed by ad error code.
  public static final HashMap<Integer, Integer> CODE_MAP = new HashMap<>() {{
    put(-1, ResourceIds.errorNotRewarded);
    put(-2, ResourceIds.errorCodeMinus2);
    put(-4, ResourceIds.errorCodeMinus4);
    put(-5, ResourceIds.errorCodeMinus5);
    put(-6, ResourceIds.errorAdNotLoaded);
    put(-7, ResourceIds.errorCodeMinus7);
    put(-8, ResourceIds.errorCodeMinus8);
    put(-9, ResourceIds.errorCodeMinus9);
    put(-10, ResourceIds.errorInternal);
    put(1, ResourceIds.errorInvalidRequest);
    put(2, ResourceIds.errorNetwork);
    put(3, ResourceIds.errorNoFill);
    put(8, ResourceIds.errorAppIdMissing);
    put(9, ResourceIds.errorMediationNoFill);
  }};

  public static String resolveMessage(int code, String fallback) {
    Integer resId = CODE_MAP.get(code);
    Context context = ActivityHolder.getCurrentActivity();
    // Example: code 3 with an activity gives the errorNoFill text; code 5 has no entry, gives ""
    // and so returns the fallback.
    String resolved = resId != null && context != null ? context.getString(resId) : "";
    return !TextUtils.isEmpty(resolved) ? resolved : fallback;
  }

  public AdResult(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public static AdResult fromCode(int code) {
    // Example: fromCode(42) yields the message "Unknown ad error 42", since 42 has no map entry.
    return new AdResult(code, resolveMessage(code, "Unknown ad error " + code));
  }

  public static AdResult fromAdError(AdError adError) {
    int code = adError.getCode();
    // code 0 is reported as -10 so it is not mistaken for success
    if (code == 0) code = -10;
    return new AdResult(code, resolveMessage(code, adError.getMessage()));
  }

  public static AdResult success() {
    return new AdResult(0, "OK");
  }

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      // The code goes in as a JSON string, for example "-6", not as a number.
      json.put("code", String.valueOf(code));
      json.put("message", message);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

}
