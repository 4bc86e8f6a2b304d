package com.lanrera.zxbook.user.migration;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.f;
import d.c.i;
import d.c.t;

/**
 * check and start take the same uid and access token. Every call returns a wrapped result.
 */
@ApiService
public interface MigrationService {

    @f(a = "https://books.example/user/migrate/pre")
    HttpResultBean<Boolean> pre(@t(a = "flymeId") String flymeId);

    @f(a = "https://books.example/user/migrate/check")
    HttpResultBean<Boolean> check(@i(a = "uid") String uid, @i(a = "access_token") String token);

    @f(a = "https://books.example/user/migrate/start")
    HttpResultBean<Boolean> start(@i(a = "uid") String uid, @i(a = "access_token") String token);

    /**
     * Takes an access token and returns the account's FlymeUserInfo.
     */
    @f(a = "https://account.example/uc/oauth/member/getDetail")
    HttpResultBean<FlymeUserInfo> getFlymeUserInfo(@t(a = "access_token") String accessToken);
}
