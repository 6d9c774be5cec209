// Stand-in for the JSON library: hands the work on to Gson.
package com.transsion.json;

import com.google.gson.Gson;

public class Tson {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
