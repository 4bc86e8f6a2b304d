/*
 * Declares the server call that returns the user's daily sign-in status wrapped in a result bean.
 */
package com.lanrera.zxbook.user.signin;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.GET;

@ApiService
public interface SigninApiService {
    @GET("/user/daily-signin/get")
    HttpResultBean<SigninInfo> getSigninStatus();
}
