/*
 * Parses JSON object text into a string-keyed Map using one shared Gson instance.
 */
package com.jaldania.buyerapp.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson 解析工具
 */
public class GsonUtil {

    private static final Gson gson = new Gson();

    /** JSON 对象转 Map，数字按 Double，字符串按 String */
    public static Map<String, Object> changeGsonToMaps(String json) {
        // The anonymous TypeToken keeps the generic Map type at runtime; nested objects come back
        // as maps and arrays as lists.
        return gson.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
