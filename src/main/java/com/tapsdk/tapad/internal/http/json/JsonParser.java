package com.tapsdk.tapad.internal.http.json;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON names are the snake_case of the field names, for example ad_info_list for adInfoList.
 */
public class JsonParser {
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public static <T> T parse(String json, JsonTypeToken<T> token) {
        return GSON.fromJson(json, token.type);
    }
}
