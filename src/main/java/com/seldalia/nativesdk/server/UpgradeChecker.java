/*
 * Asks the server for the latest app version and either shows an upgrade dialog or reports why
 * none is needed. checkUpgrade tries requestAppVersion first and falls back to checkAppVersion's
 * settings when that fails. Both paths end in handleUpgradeResult with an AppVersionModel or null.
 * That method compares the remote code with AppConfig.versionCode and then either opens
 * showUpgradeDialog or calls checkCallback. buildUpgradeInfo produces the JSON summary passed with
 * each result.
 */
package com.seldalia.nativesdk.server;

import android.app.Activity;
import android.text.TextUtils;

import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.interfaces.ResultCallback;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.DialogManager;
import com.seldalia.nativesdk.server.api.AppVersionApi;
import com.seldalia.nativesdk.server.orm.AppVersionModel;
import com.seldalia.nativesdk.utils.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用版本检查与升级提示
 */
public final class UpgradeChecker {

    /**
     * 检查服务器版本并在需要时引导升级
     */
    public static void checkUpgrade(Activity activity, ResultCallback upgradeCallback, ResultCallback checkCallback) {
        AppVersionApi.requestAppVersion(activity, (ok, data) -> {
            if (ok) {
                // optJSONObject yields null when there is no object under data, and that null is
                // passed to the model constructor.
                JSONObject dataObj = data.optJSONObject("data");
                handleUpgradeResult(activity, new AppVersionModel(dataObj), upgradeCallback, checkCallback);
            } else {
                // 请求失败时改用备用版本配置
                AppVersionApi.checkAppVersion(activity, (code, settings) ->
                        handleUpgradeResult(activity, code == 0 ? new AppVersionModel(settings) : null, upgradeCallback, checkCallback));
            }
        });
    }

    public static void handleUpgradeResult(Activity activity, AppVersionModel appVersion, ResultCallback upgradeCallback, ResultCallback checkCallback) {
        if (appVersion != null) {
            // A version code that does not parse becomes 0, which blocks the upgrade test.
            // Example: local "12" with remote code 15 and type 1 opens the dialog; remote 12, or
            // type 0, does not.
            int code = SdkUtils.parseIntOrDefault(AppConfig.versionCode, 0);
            boolean hasNewVersion = appVersion.code > 0 
                && code > 0 
                && appVersion.code > code 
                && appVersion.type != 0;

            if (hasNewVersion) {
                showUpgradeDialog(activity, appVersion, upgradeCallback, checkCallback);
                return;
            }
        }

        // 68011 means no usable version data; 68012 means valid data with no newer version to
        // offer.
        int errorCode = (appVersion == null || !appVersion.isValid()) 
            ? 68011 
            : 68012;

        checkCallback.onResult(errorCode, buildUpgradeInfo(appVersion));
    }

    public static void showUpgradeDialog(Activity activity, AppVersionModel appVersion, ResultCallback upgradeCallback, ResultCallback checkCallback) {
        String versionTemplate = String.format(
            "\n\n%s: %s (%s)\n%s: %s (%s)",
            activity.getString(ResourceIds.currentVersionLabel),
            AppConfig.versionName,
            AppConfig.versionCode,
            activity.getString(ResourceIds.newVersionLabel),
            TextUtils.isEmpty(appVersion.name) ? "-" : appVersion.name,
            appVersion.code
        );

        // Type 2 is a forced upgrade: it selects the force message resource and a different
        // negative-button text.
        boolean isForceUpgrade = appVersion.type == 2;
        JSONObject upgradeInfo = buildUpgradeInfo(appVersion);

        String title = activity.getString(ResourceIds.upgradeTitle);
        String messageText = activity.getString(isForceUpgrade ? ResourceIds.forceUpgradeMessage : ResourceIds.upgradeMessage);
        // The message text plus the version lines becomes the format string, and its single
        // argument is the app name after a colon and blank lines; any %s in the message resource
        // takes it.
        String message = String.format(
            !TextUtils.isEmpty(versionTemplate)
                ? messageText + versionTemplate
                : messageText,
            String.format(":\n\n%s", AppConfig.appName)
        );

        String positiveText = activity.getString(ResourceIds.upgradeButton);
        String negativeText = isForceUpgrade 
            ? "gone" 
            : activity.getString(ResourceIds.upgradeLaterButton);

        // The positive button reports 0 through upgradeCallback and the negative one reports 68013
        // through checkCallback, both with the info built above.
        DialogManager.DialogAction onPositive =
            () -> upgradeCallback.onResult(0, upgradeInfo);

        DialogManager.DialogAction onNegative =
            () -> checkCallback.onResult(68013, upgradeInfo);

        DialogManager.getInstance().showSimpleDialog(
            activity,
            title,
            message,
            positiveText,
            negativeText,
            onPositive,
            onNegative
        );
    }
    
    public static JSONObject buildUpgradeInfo(AppVersionModel appVersion) {
        boolean hasUpgrade = false;
        boolean isForce = false;
        
        // Unlike handleUpgradeResult, this also requires isValid, so an invalid model reports
        // upgrade 0 and upgrade_force 0.
        if (appVersion != null && appVersion.isValid()) {
            int localCode = SdkUtils.parseIntOrDefault(AppConfig.versionCode, 0);
            hasUpgrade = appVersion.code > 0 
                && localCode > 0 
                && appVersion.code > localCode 
                && appVersion.type != 0;
            isForce = appVersion.type == 2;
        }
        
        JSONObject info = new JSONObject();
        try {
            info.put("upgrade", hasUpgrade ? 1 : 0);
            info.put("upgrade_force", isForce ? 1 : 0);
            info.put("current_version_name", AppConfig.versionName);
            info.put("current_version_code", SdkUtils.parseIntOrDefault(AppConfig.versionCode, 0));
            // Without a model, the upgrade fields fall back to an empty name and code 0.
            info.put("upgrade_version_name", appVersion != null ? appVersion.name : "");
            info.put("upgrade_version_code", appVersion != null ? appVersion.code : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return info;
    }
}
