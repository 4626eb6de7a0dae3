/*
 * Fetches cross-promotion videos from the crossingUrl endpoint and hands the first eligible one to
 * a ForegroundTracker for display. show stores the tracker in the shared host field, returns early
 * while it is showing, and otherwise calls requestCrossingVideo with handleCrossingResponse as the
 * callback. The handler parses the JSON, updates the static padPercent and showInterval on
 * CrossingItem, drops this app's own package, and applies the close-time interval from AlarmPrefs.
 * It then stores the list in host.videos and shows the item at host.index.
 */
package com.seldalia.nativesdk.server;

import android.text.TextUtils;

import com.seldalia.nativesdk.api.ApiEndpoints;
import com.seldalia.nativesdk.classes.dataclass.CrossingItem;
import com.seldalia.nativesdk.interfaces.ResultCallback;
import com.seldalia.nativesdk.lib.AlarmPrefs;
import com.seldalia.nativesdk.lib.AppConfig;
import com.seldalia.nativesdk.lib.ForegroundTracker;
import com.seldalia.nativesdk.lib.HttpHelper;
import com.seldalia.nativesdk.utils.RequestSigner;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK 交叉视频推广管理器
 * 通过 API 获取推广视频列表并展示
 */
public final class CrossingVideoManager {

    /**
     * Lazily created singleton; volatile is what lets the double-checked locking in getInstance
     * publish a fully constructed object to other threads.
     */
    public static volatile CrossingVideoManager instance;
    /**
     * Tracker from the most recent show call; handleCrossingResponse reads it when the response
     * arrives, so a later show call changes the target of a request that is still pending.
     */
    public ForegroundTracker host;

    public static CrossingVideoManager getInstance() {
        if (instance == null) {
            synchronized (CrossingVideoManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new CrossingVideoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新交叉推广数据并显示
     */
    public final void show(ForegroundTracker tracker) {
        this.host = tracker;
        // While a video is on screen no request is sent at all.
        if (host.showing) {
            SdkUtils.logDebug("Crossing video is showing");
            return;
        }
        requestCrossingVideo(this::handleCrossingResponse);
    }

    /**
     * resultCode is not consulted, so a failed request that still carries a JSON body is judged by
     * its own errorCode. A parse exception keeps the items collected so far, and the interval and
     * display steps still run.
     */
    private void handleCrossingResponse(int resultCode, JSONObject data) {
        if (data == null) {
            SdkUtils.logDebug("Crossing video is null");
            return;
        }

        String pkgName = AppConfig.packageName;
        ArrayList<CrossingItem> videoList = new ArrayList<>();

        try {
            // A missing errorCode defaults to -1, so only an explicit 0 counts as success; any
            // other code just logs the body.
            int errorCode = data.optInt("errorCode", -1);
            if (errorCode == 0) {
                JSONObject dataObj = data.optJSONObject("data");
                if (dataObj != null && dataObj.length() != 0) {
                    // Size and position are read once from the data object and copied into every
                    // item.
                    int width = dataObj.optInt("width");
                    int height = dataObj.optInt("height");

                    int posX = dataObj.optInt("pos_x");
                    int posY = dataObj.optInt("pos_y");

                    // 自定义视频宽片比例
                    if (dataObj.has("pad_percent")) {
                        // These are static fields, so a response without the key keeps the value
                        // from an earlier response; a sent 0 becomes 1.
                        CrossingItem.padPercent = dataObj.getDouble("pad_percent");
                        if (CrossingItem.padPercent == 0) {
                            CrossingItem.padPercent = 1;
                        }
                    }

                    if (dataObj.has("show_interval")) {
                        CrossingItem.showInterval = dataObj.getInt("show_interval");
                    }

                    JSONArray listArray = dataObj.optJSONArray("list");
                    if (listArray != null) {
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject obj = listArray.getJSONObject(i);
                            // getString throws when package_name is absent, which abandons the
                            // remaining items through the outer catch.
                            String pkg = obj.getString("package_name");

                            // An entry whose package equals this app's own package name is
                            // skipped, so the app is not offered to itself; an empty package name
                            // is kept.
                            if (!TextUtils.isEmpty(pkg) && pkg.equals(pkgName)) {
                                continue;
                            }

                            videoList.add(new CrossingItem(
                                    obj.getString("video_url"),
                                    obj.getString("video_pic"),
                                    obj.getString("title"),
                                    obj.getString("message"),
                                    obj.getString("jump_url"),
                                    pkg,
                                    width,
                                    height,
                                    posX,
                                    posY
                            ));
                        }
                    }
                }
            } else {
                SdkUtils.logDebug(data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 距上次关闭未超过展示间隔时不显示
        int showInterval = CrossingItem.showInterval;
        // The interval uses the same units as SdkUtils.currentTimeSeconds. Example: close 1000, interval
        // 300: now 1200 is suppressed, now 1400 shows. A now at or before closeTime shows.
        long closeTime = AlarmPrefs.getPrefs(host.context).getLong("crossing_close_time", 0L);
        long now;
        // A closeTime of 0 means no close has been recorded, and an interval of 0 or less turns
        // the check off.
        if (closeTime > 0L && showInterval > 0 && (now = SdkUtils.currentTimeSeconds()) > closeTime
                && now - closeTime < showInterval) {
            SdkUtils.logDebug("Crossing video in interval");
            return;
        }

        if (videoList.size() > 0) {
            // showing is checked again because the response comes through a callback, and a video
            // may have started since show was called.
            if (!host.showing) {
                CrossingItem[] videos = videoList.toArray(new CrossingItem[0]);

                if (videos != null) {
                    host.videos = videos;
                }

                // host.index is not changed here; if it is past the end of the new array nothing
                // is shown, and the method still returns without the empty log.
                if (host.videos != null && host.index < host.videos.length) {
                    CrossingItem video = host.videos[host.index];
                    host.showVideo(video);
                }
                return;
            }
        }

        SdkUtils.logDebug("Crossing video is empty.");
    }

    /**
     * 发送交叉推广请求
     */
    public final void requestCrossingVideo(ResultCallback callback) {
        String pkgName = AppConfig.packageName;
        CrossingVideoParams params = new CrossingVideoParams(pkgName);
        RequestSigner.signRequest(params);
        // Signing runs after every parameter is put, so it sees the full map. Transport success
        // maps to 0 and failure to 68001, and the body is forwarded in both cases.
        HttpHelper.get(ApiEndpoints.crossingUrl, params, null,
                (ok, data) -> callback.onResult(
                        ok ? 0 : 68001,
                        data));
    }
}
