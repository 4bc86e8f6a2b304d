/*
 * Declares the Retrofit calls for syncing the shelf with the server. Additions and updates go up
 * as a JSON body, deletions as a form of book ids, and the full shelf comes down from the list
 * endpoint.
 */
package com.lanrera.zxbook.user.shelf;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import java.util.List;

@ApiService
public interface BookShelfService {

    /**
     * Same content type as the header on the add call, with an added utf-8 charset.
     */
    public static final String MEDIA_TYPE = "application/json; charset=utf-8";

    @Headers("Content-Type: application/json")
    @POST("/user/bookshelf/add-or-update")
    HttpResultBean<Boolean> addOrUpdateShelfBooks(@Body RequestBody body);

    /**
     * Retrofit sends one bookIds form pair for each element of the list.
     */
    @FormUrlEncoded
    @POST("/user/bookshelf/del")
    HttpResultBean<Boolean> delShelfBooks(@Field(value = "bookIds") List<String> bookId);


    /**
     * Only this call returns an Observable wrapper. The other two return their result directly.
     */
    @GET("/user/bookshelf/list")
    Observable<HttpResultBean<List<BookShelfBean>>> pullShelfBooks();
}
