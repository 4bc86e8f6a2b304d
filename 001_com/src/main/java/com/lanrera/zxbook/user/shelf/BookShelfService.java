package com.lanrera.zxbook.user.shelf;

import a.a.f_2;

import b.RequestBody;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.Body;
import d.c.Field;
import d.c.FormUrlEncoded;
import d.c.GET;
import d.c.Headers;
import d.c.POST;

import java.util.List;

@ApiService
public interface BookShelfService {

    /**
     * Content type for building the JSON RequestBody that addOrUpdateShelfBooks sends.
     */
    public static final String MEDIA_TYPE = "application/json; charset=utf-8";

    @Headers("Content-Type: application/json")
    @POST("/user/bookshelf/add-or-update")
    HttpResultBean<Boolean> addOrUpdateShelfBooks(@Body RequestBody body);

    @FormUrlEncoded
    @POST("/user/bookshelf/del")
    HttpResultBean<Boolean> delShelfBooks(@Field(value = "bookIds") List<String> bookId);


    /**
     * Only this call returns an f_2 wrapper. The other two return their result directly.
     */
    @GET("/user/bookshelf/list")
    f_2<HttpResultBean<List<BookShelfBean>>> pullShelfBooks();
}
