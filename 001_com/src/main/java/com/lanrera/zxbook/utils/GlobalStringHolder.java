/*
 * Holds one process-wide mutable string that starts empty and that any caller can read or replace.
 */
package com.lanrera.zxbook.utils;

public class GlobalStringHolder {

    private static String value = "";

    public static String getValue() {
        return value;
    }

    public static void setValue(String value) {
        GlobalStringHolder.value = value;
    }
}
