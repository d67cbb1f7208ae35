/*
 * Wraps an org.json JSONObject so reads return null, 0 or an empty wrapper instead of throwing;
 * only parsing text in the public constructor can throw. getNestedObject always returns a wrapper,
 * so lookups can be chained and end in null rather than failing.
 */
package com.jaldania.buyerapp.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取值不抛异常的JSON对象：缺少的键返回 null / 0
 */
public class SafeJsonObject {

    private final JSONObject json;

    public SafeJsonObject(String text) throws JSONException {
        this(new JSONObject(text));
    }

    private SafeJsonObject(JSONObject json) {
        this.json = json;
    }

    /**
     * 取数组中的对象
     *
     * @return 下标越界、元素为 null 或不是对象时返回 null
     */
    public static SafeJsonObject fromJsonArray(JSONArray array, int index) {
        JSONObject object = array.optJSONObject(index);
        return object == null ? null : new SafeJsonObject(object);
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /** 缺少或值为 null 时返回 null */
    public String getString(String key) {
        // An explicit JSON null gives null here; optString alone would return the text "null".
        if (!json.has(key) || json.isNull(key)) {
            return null;
        }
        // Numbers and booleans come back as text, for example 5 becomes "5".
        return json.optString(key);
    }

    /** 缺少或不是数字时返回 0 */
    public int getInt(String key) {
        // optInt also converts numeric strings and truncates decimals: "12" gives 12 and 3.9 gives
        // 3.
        return json.optInt(key);
    }

    /** 缺少或不是数组时返回 null */
    public JSONArray getJSONArray(String key) {
        return json.optJSONArray(key);
    }

    /** 缺少或不是对象时返回空对象，便于连续取值 */
    public SafeJsonObject getNestedObject(String key) {
        JSONObject object = json.optJSONObject(key);
        // A missing key or non-object value gets a new empty object each time, so further reads
        // return null or 0.
        return new SafeJsonObject(object == null ? new JSONObject() : object);
    }
}
