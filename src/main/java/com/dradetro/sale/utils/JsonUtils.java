/*
 * Parses a JSON string into the given class with one shared Gson instance; malformed input throws
 * JsonSyntaxException.
 */
package com.dradetro.sale.utils;

import com.google.gson.Gson;

/**
 * json解析
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    //json转对象
    public static <T> T stringToObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
