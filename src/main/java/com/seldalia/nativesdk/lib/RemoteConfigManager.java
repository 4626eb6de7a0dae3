/*
 * Sets up Firebase Remote Config for an activity and hands its values to callers as a map of
 * strings. The constructor initializes Firebase, applies a fetch interval read from a string
 * resource and registers defaults. fetchConfig then either answers from the static cache filled by
 * the last successful fetch or runs fetchAndActivate and reports through onFetchComplete.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.StyleIds;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"CanBeFinal", "unused"})
public final class RemoteConfigManager {
    public final Activity activity;
    public final FirebaseRemoteConfig remoteConfig;
    // Shared by all instances; once it is set, every later fetchConfig with a callback returns it
    // without fetching again.
    public static HashMap cachedConfig = null;


    public RemoteConfigManager(Activity activity) {
        this.activity = activity;

        FirebaseApp.initializeApp(activity);

        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        final String minimumFetchIntervalInSecondsString = activity.getString(ResourceIds.remoteConfigFetchInterval);

        int minimumFetchIntervalInSeconds = 0;

        if (!TextUtils.isEmpty(minimumFetchIntervalInSecondsString)) {
            try {
                final int value = Integer.parseInt(minimumFetchIntervalInSecondsString);

                // Only 1 to 86400 seconds (one day) is accepted; a missing, non-numeric or
                // out-of-range value leaves the builder's own default interval.
                if (value > 0 && value <= 86400)
                    minimumFetchIntervalInSeconds = value;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();

        if (minimumFetchIntervalInSeconds > 0) {
            builder.setMinimumFetchIntervalInSeconds(minimumFetchIntervalInSeconds);
        }


        this.remoteConfig.setConfigSettingsAsync(builder.build());

        this.remoteConfig.setDefaultsAsync(StyleIds.first);
    }

    public final void fetchConfig(ConfigCallback callback) {

        // With a null callback the cache is bypassed and a fetch still runs, refreshing the cache.
        if (cachedConfig != null && callback != null) {
            callback.onConfigLoaded(cachedConfig);
            return;
        }

        if (this.remoteConfig == null) return;
        // When the activity is gone no fetch happens and the callback is never called; the
        // completion listener is also tied to the activity's lifecycle.
        if (!SdkUtils.isActivityAlive(this.activity)) return;
        this.remoteConfig.fetchAndActivate().addOnCompleteListener(activity, task -> onFetchComplete(callback, task));
    }

    private void onFetchComplete(ConfigCallback callback, Task task) {
        final HashMap<String, String> config = new HashMap<>();
        // On success every key, defaults included, is copied as a string and becomes the new
        // cache; on failure the callback gets an empty map and the cache is left as it was.
        if (task.isSuccessful()) {
            boolean updated = (Boolean) task.getResult();
            Map<String, FirebaseRemoteConfigValue> all = remoteConfig.getAll();

            for (Map.Entry<String, FirebaseRemoteConfigValue> entry : all.entrySet()) {
                config.put(entry.getKey(), entry.getValue().asString());
            }
            cachedConfig = config;

            SdkUtils.logDebug("RemoteConfig updated: " + updated);
        } else {
            SdkUtils.logDebug("RemoteConfig Fetch failed");
        }
        if (callback != null) {
            callback.onConfigLoaded(config);
        }
    }

    public interface ConfigCallback {
        void onConfigLoaded(Map<String, String> config);
    }

}
