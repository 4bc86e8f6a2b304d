package com.lanrera.zxbook.splash;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.shelf.BookShelfBean;

import d.c.f;
import d.c.t;

import java.util.List;

@ApiService
public interface SplashService {
    @f(a = "/system/first-screen-ad/list")
    HttpResultBean<List<SplashEntity>> loadSplash();
    /**
     * hasBook and lastTime are sent as named values; lastTime is the server time saved after the
     * previous call.
     */
    @f(a = "/user/bookshelf-default/list")
    HttpResultBean<List<BookShelfBean>> loadPackageBooks(@t(a = "hasBook") boolean hasBook, @t(a = "lastTime") long lastTime);
}
