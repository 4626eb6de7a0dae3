package com.seldalia.nativesdk.lib;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * Gson {@link TypeToken} 用来描述 {@link LinkedHashMap}<String, Integer>，供
 * {@link AlarmPrefs} 反序列化闹钟 id → 整数值 映射。
 */
public final class AlarmMapTypeToken extends TypeToken<LinkedHashMap<String, Integer>> {
}
