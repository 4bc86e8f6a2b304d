/*
 * Lists the push platforms; each tag is the string PushRegistry stores under push_type.
 */
package com.lanrera.zxbook.base.push;

/**
 * 各种推送服务平台，比如魅族、vivo等
 */
public enum PushPlatform {
    MZ("mz"),
    GT("gt"),
    VIVO("vivo");
    private String tag;

    PushPlatform(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

}
