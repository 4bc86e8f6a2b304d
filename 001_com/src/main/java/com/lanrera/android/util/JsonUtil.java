/*
 * Converts objects to and from JSON through one shared Gson instance, so every call uses the same
 * date pattern, and turns a caught JsonParseException into a logged error and a null result.
 */
package com.lanrera.android.util;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.lanrera.android.log.Logger2;

import java.lang.reflect.Type;

/**
 * 基于gson的json解析工具，统一了日期格式，统一了异常处理
 */
@Keep
public class JsonUtil {
    /**
     * Every Date field is written and parsed with this one pattern. Other date formats fail to
     * parse.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    /**
     * Returns null instead of throwing when Gson raises a JsonParseException, logging the object
     * through its toString.
     */
    @Nullable
    public static String toJson(Object object) {
        try {
            return GSON.toJson(object);
        } catch (JsonParseException e) {
            Logger2.error("JsonUtil", "toJson: " + object, e);
            return null;
        }
    }

    @Nullable
    public static <T> T fromJson(String jsonString, Class<T> classOfT) {
        try {
            return GSON.fromJson(jsonString, classOfT);
        } catch (JsonParseException e) {
            Logger2.error("JsonUtil", "fromJson: " + jsonString, e);
            return null;
        }
    }

    /**
     * Gives the same result as fromJson(String, Type); only the name differs.
     */
    @Nullable
    public static <T> T fromJsonType(String jsonString, Type typeOfT) {
        return fromJson(jsonString, typeOfT);
    }

    /**
     * For generic targets such as a list type; T is not checked against typeOfT, so a mismatch
     * surfaces later as a ClassCastException at the caller.
     */
    @Nullable
    public static <T> T fromJson(String jsonString, Type typeOfT) {
        try {
            return GSON.fromJson(jsonString, typeOfT);
        } catch (JsonParseException e) {
            Logger2.error("JsonUtil", "fromJson: " + jsonString, e);
            return null;
        }
    }
}
