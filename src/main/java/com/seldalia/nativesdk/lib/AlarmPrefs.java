/*
 * Stores a JSON map of alarm ids to integer times, plus a running counter, in one
 * SharedPreferences file. getPrefs opens that file once and caches it in the static prefs field
 * for every later call. Each map update reads the whole map through getAlarmTimerMap, changes it,
 * and writes the whole JSON string back with apply(), so the last write replaces the whole map.
 */
package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * 闹钟 id→时间 映射与计数器的存取。
 * getPrefs also hands out the SDK's one preferences file (PP_SHARE_SETTING), which keeps the
 * device id, language, accounts and crossing close time as well.
 */
public final class AlarmPrefs {

    public static SharedPreferences prefs;

    public static void clearAlarmTimers(Context context) {
        getPrefs(context).edit().remove("pp_alarm_timer_map").apply();
    }

    /**
     * Writes back only when the id is present, so removing an unknown id leaves storage untouched.
     */
    public static void removeAlarmTimer(Context context, String longId) {
        final LinkedHashMap<String, Integer> map = getAlarmTimerMap(context);
        if (map.containsKey(longId)) {
            map.remove(longId);
            String data = new Gson().toJson(map);
            getPrefs(context).edit().putString("pp_alarm_timer_map", data).apply();
        }
    }

    public static void putAlarmTimer(Context context, String longId, int time) {
        final LinkedHashMap<String, Integer> map = getAlarmTimerMap(context);
        map.put(longId, time);
        String data = new Gson().toJson(map);
        getPrefs(context).edit().putString("pp_alarm_timer_map", data).apply();
    }

    /**
     * 取出当前计数并 +1 写回。
     */
    public static int incrementCounter(Context context) {
        // Returns the value from before the increment; the first call returns 100 and stores 101.
        int counts = getPrefs(context).getInt("PP_COUNTS_KEY", 100);
        getPrefs(context).edit().putInt("PP_COUNTS_KEY", counts + 1).apply();
        return counts;
    }

    public static LinkedHashMap<String, Integer> getAlarmTimerMap(Context context) {
        String data = getPrefs(context).getString("pp_alarm_timer_map", "");
        LinkedHashMap<String, Integer> result = null;
        // A missing or empty entry yields a new empty map, and Gson's null result for the JSON
        // text null becomes an empty map too, so callers never receive null.
        if (!TextUtils.isEmpty(data)) {
            Type type = new AlarmMapTypeToken().getType();
            result = new Gson().fromJson(data, type);
        }
        return result == null ? new LinkedHashMap<>() : result;
    }

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("PP_SHARE_SETTING", Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
