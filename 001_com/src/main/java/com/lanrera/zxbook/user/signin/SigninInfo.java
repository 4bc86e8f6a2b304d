/*
 * Sign-in data: a link url with a refresh flag, and whether today is already signed.
 */
package com.lanrera.zxbook.user.signin;

public class SigninInfo {
    public LinkInfo linkInfo;
    public Info info;

    public static class LinkInfo {
        public String url;
        public boolean enableRefresh;
    }

    public static class Info {
        public boolean hasSignToday;
    }
}
