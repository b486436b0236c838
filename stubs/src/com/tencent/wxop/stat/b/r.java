package com.tencent.wxop.stat.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replacement for the outside stats JSON helper.
 */
public class r {

    // Puts value under key only when it is not null and not empty.
    public static void a(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }
}
