/*
 * Wraps Firestore for two jobs: reading the settings collection into a process-wide cache, and
 * writing order records. fetchSettings loads every document of settings into the static
 * settingsMap, keyed by document ID, and onSettingsFetched reports the outcome. loadSettings
 * chains that into getSetting to return the app_version_android entry as a string-keyed map.
 * saveOrderSync and saveOrderConsume do nothing until init sets isDbEnable from a boolean
 * resource; after that, each issues its set from a new thread.
 */
package com.seldalia.nativesdk.server;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.seldalia.nativesdk.ResourceIds;
import com.seldalia.nativesdk.interfaces.MapCallback;
import com.seldalia.nativesdk.StringBuilderFactory;
import com.seldalia.nativesdk.utils.SdkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Firestore 数据仓库
 * 存储订单同步、消费确认、全局设置等数据
 */
public final class FirestoreRepository {

    /**
     * Shared cache filled by onSettingsFetched; entries are only ever put, so documents from
     * earlier fetches stay and a repeated ID is replaced.
     */
    public static final HashMap<String, Object> settingsMap = new HashMap<>();
    /**
     * False until init runs, so both save methods skip their writes before then.
     */
    public static boolean isDbEnable = false;

    /**
     * 读取 Firestore 写入开关
     */
    public static void init(Context context) {
        isDbEnable = SdkUtils.getBooleanResource(context, ResourceIds.dbEnabled);
    }

    /**
     * 加载远程设置，完成后回调 app_version_android 配置
     */
    public static void loadSettings(MapCallback callback) {
        fetchSettings((code, data) ->
                getSetting("app_version_android", callback, code, data));
    }

    /**
     * 从 Firestore 拉取设置集合
     */
    public static void fetchSettings(MapCallback callback) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Disables on-disk persistence on the shared instance before the query, so results are not
        // stored locally.
        db.setFirestoreSettings(
                new FirebaseFirestoreSettings.Builder()
                        .setPersistenceEnabled(false)
                        .build()
        );
        db.collection("settings")
                .get()
                .addOnCompleteListener(task ->
                        onSettingsFetched(callback, task));
    }

    /**
     * 设置查询完成回调
     */
    public static void onSettingsFetched(MapCallback callback, Task task) {
        if (task.isSuccessful()) {
            // getResult is cast to QuerySnapshot because the task is typed raw here; each
            // document's ID becomes the key and its field map the value.
            for (QueryDocumentSnapshot document : (QuerySnapshot) task.getResult()) {
                settingsMap.put(document.getId(), document.getData());
            }
            SdkUtils.logDebug(StringBuilderFactory.create("settingsMap: ").append(settingsMap).toString());

            if (callback != null) {
                // The static map itself is passed rather than a copy, so the receiver sees later
                // changes to it.
                callback.onResult(0, settingsMap);
            }
        } else {
            if (callback != null) {
                // 68002 signals a failed query; settingsMap keeps whatever it already held.
                callback.onResult(68002, null);
            }
            SdkUtils.logDebug(StringBuilderFactory.create("get failed with ").append(task.getException()).toString());
        }
    }

    /**
     * code is ignored and an empty cache decides failure instead, so a failed fetch after an
     * earlier success still finds the old entries. A null key returns the incoming data unchanged.
     * A present key copies a map value with keys converted by toString, and a non-map value yields
     * an empty map with code 0. An absent key gives 68003.
     */
    public static void getSetting(
            String key,
            MapCallback callback,
            int code,
            Map<String, Object> data) {
        if (settingsMap.isEmpty()) {
            if (callback != null) {
                callback.onResult(68003, null);
            }
            return;
        }

        if (key == null) {
            if (callback != null) {
                callback.onResult(0, data);
            }
            return;
        }

        if (settingsMap.containsKey(key)) {
            Object value = settingsMap.get(key);
            HashMap<String, Object> result = new HashMap<>();
            if (value instanceof Map) {
                try {
                    Map<?, ?> raw = (Map<?, ?>) value;
                    for (Object k : raw.keySet()) {
                        result.put(k.toString(), raw.get(k));
                    }
                } catch (Exception e) {
                    // A failure partway through keeps the keys copied so far and still reports
                    // code 0.
                    e.printStackTrace();
                }
            }
            if (callback != null) {
                callback.onResult(0, result);
            }
            return;
        }

        if (callback != null) {
            callback.onResult(68003, null);
        }
    }

    /**
     * 保存订单同步记录到 Firestore
     */
    public static void saveOrderSync(String orderId, String orderJson) {
        if (!isDbEnable) {
            return;
        }
        // set replaces the whole document named by orderId with a single order field.
        new Thread(() -> {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            DocumentReference docRef = db.collection("OrderSync")
                    .document(orderId);

            HashMap<String, Object> data = new HashMap<>();
            data.put("order", orderJson);

            docRef.set(data)
                    .addOnSuccessListener(aVoid ->
                            SdkUtils.logDebug("db write ok"))
                    .addOnFailureListener(e -> {
                        SdkUtils.logDebug("db write error");
                        e.printStackTrace();
                    });
        }).start();
    }

    /**
     * 保存消费确认记录到 Firestore
     */
    public static void saveOrderConsume(String orderId, String tokenJson) {
        if (!isDbEnable) {
            return;
        }

        new Thread(() -> {
            FirebaseFirestore db = FirebaseFirestore.getInstance();

            // The consume collection is keyed by the md5HexOf form of the order ID, not by the raw
            // ID used in OrderSync.
            String hashedOrderId = SdkUtils.md5HexOf(orderId);

            DocumentReference docRef = db.collection("OrderConsume")
                    .document(hashedOrderId);

            HashMap<String, Object> data = new HashMap<>();
            data.put("tokenJson", tokenJson);

            docRef.set(data)
                    .addOnSuccessListener(aVoid ->
                            SdkUtils.logDebug("db write ok"))
                    .addOnFailureListener(e -> {
                        SdkUtils.logDebug("db write error");
                        e.printStackTrace();
                    });
        }).start();
    }
}
