/*
 * Immutable version record built either from a settings map or from a JSON response. It holds a
 * version code, a name and an update type where 2 means force, 1 tips and 0 pass. isValid accepts
 * only a positive code.
 */
package com.seldalia.nativesdk.server.orm;

import com.seldalia.nativesdk.utils.MapParams;

import java.util.Map;

import org.json.JSONObject;

public final class AppVersionModel {
    public AppVersionModel(Map<String, Object> rawData) {
        this.code = MapParams.getIntParam(rawData, "code", 0);
        this.name = MapParams.getNameParam(rawData);
        // A map without a type defaults to 1 (tips), while a null JSON object below yields 0
        // (pass).
        this.type = MapParams.getIntParam(rawData, "type", 1);
    }

    /**
     * The JSON type may be a word or a number. For example "Force" gives 2 regardless of case,
     * while "7" falls through to optInt and gives 7, and a missing type gives 1. A null object
     * gives code 0, which isValid rejects.
     */
    public AppVersionModel(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.code = jsonObject.optInt("code", 0);
            this.name = jsonObject.optString("name", "");
            String type = jsonObject.optString("type");
            if (type.equalsIgnoreCase("force")) {
                this.type = 2;
            } else if (type.equalsIgnoreCase("tips")) {
                this.type = 1;
            } else if (type.equalsIgnoreCase("pass")) {
                this.type = 0;
            } else {
                this.type = jsonObject.optInt("type", 1);
            }
        } else {
            this.code = 0;
            this.name = "";
            this.type = 0;
        }
    }

    public final int code;
    public final String name;
    public final int type; // 1: tips, 2: force, 0: pass

    public final boolean isValid() {
        return code > 0;
    }

    @Override
    public String toString() {
        return "AppVersionModel{" +
                "code=" + code +
                ", name='" + name + '\'' +
                ", type=" + type +
                '}';
    }

}
