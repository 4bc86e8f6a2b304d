package com.lanrera.zxbook.user.account;

/**
 * Tells LoginBlankActivity whether to sign in or switch to another account.
 */
public enum  LoginMode {
    LOGIN, //登录
    SWITCH_ACCOUNT //切换账号
}
