package com.lanrera.lib.dangdang.config;

import android.support.annotation.Keep;

import com.c.a.a.c_2;

@Keep
public class DangUrl {
    @c_2(a = "dangdang_cert_url")
    public String certUrl;
    @c_2(a = "dangdang_book_url")
    public String bookUrl;
    /**
     * 环境 test:测试
     */
    @c_2(a = "dangdang_api_env")
    public String env;


    /**
     * True only for exactly "test"; a null env or any other value counts as non-test.
     */
    public boolean isTest() {
        return "test".equals(env);
    }
}
