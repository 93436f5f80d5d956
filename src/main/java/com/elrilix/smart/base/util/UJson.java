package com.elrilix.smart.base.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON through Gson. The XML that results carry stays readable: '<', '>' and '=' are not escaped.
 */
public class UJson {
    /**
     * Compact output with no spaces, which lets tests match "success":true as plain text.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public static String toString(Object value) {
        return GSON.toJson(value);
    }
}
