/*
 * Declares the splash feature's Retrofit GET calls; SplashActivity calls loadPackageBooks
 * synchronously on an io thread to get default shelf books.
 */
package com.lanrera.zxbook.splash;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.shelf.BookShelfBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

@ApiService
public interface SplashService {
    @GET("/system/first-screen-ad/list")
    HttpResultBean<List<SplashEntity>> loadSplash();
    @GET("/user/bookshelf-default/list")
    HttpResultBean<List<BookShelfBean>> loadPackageBooks(@Query("hasBook") boolean hasBook, @Query("lastTime") long lastTime);
}
