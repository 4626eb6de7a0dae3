/*
 * Immutable account record that round-trips through JSON, where id is stored under the key uid.
 * createDefault gives a guest, type "0", with every other field empty.
 */
package com.seldalia.nativesdk.classes.dataclass;

import org.json.JSONObject;

/**
 * One signed-in account: its id, name, avatar URL and type ("0" guest, "1" Google, "3" Facebook).
 */
public final class UserAccount {
    private final String id;
    private final String name;
    private final String avatar;
    private final String type;

    public UserAccount(String id, String name, String avatar, String type) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    public static UserAccount createDefault() {
        return new UserAccount("", "", "", "0");
    }

    /**
     * Reads what toJson wrote; a missing field becomes "".
     */
    public static UserAccount fromJson(String json) {
        // Text that is not a JSON object prints its stack trace and yields null, so callers must
        // handle a null account.
        try {
            JSONObject obj = new JSONObject(json);
            return new UserAccount(obj.optString("uid"), obj.optString("name"), obj.optString("avatar"), obj.optString("type"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Example: the account ("u_1", "Ann", "", "0") becomes
     * {"uid":"u_1","name":"Ann","avatar":"","type":"0"}, which fromJson reads back unchanged.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("uid", id);
            obj.put("name", name);
            obj.put("avatar", avatar);
            obj.put("type", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }
}
