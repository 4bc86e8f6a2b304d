/*
 * Holds two URLs and an environment value that Gson fills from the serialized names, with @Keep so
 * code shrinking leaves the fields in place.
 */
package com.lanrera.lib.dangdang.config;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class DangUrl {
    @SerializedName("dangdang_cert_url")
    public String certUrl;
    @SerializedName("dangdang_book_url")
    public String bookUrl;
    /**
     * 环境 test:测试
     */
    @SerializedName("dangdang_api_env")
    public String env;


    /**
     * True only for the exact lowercase "test"; a null env or a value such as "TEST" gives false.
     */
    public boolean isTest() {
        return "test".equals(env);
    }
}
