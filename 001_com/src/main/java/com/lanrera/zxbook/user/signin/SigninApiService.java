package com.lanrera.zxbook.user.signin;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.f;

/**
 * Fetches the current user's daily sign-in state; SigninManager uses the value only when
 * isSuccess() holds.
 */
@ApiService
public interface SigninApiService {
    @f(a = "/user/daily-signin/get")
    HttpResultBean<SigninInfo> getSigninStatus();
}
