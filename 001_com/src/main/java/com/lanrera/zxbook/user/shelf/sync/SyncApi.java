/*
 * Declares the Retrofit endpoints for the cloud copy of a user's local books: listing them, saving
 * a reading position, uploading a file, deleting, and fetching from a caller-supplied URL. Each
 * returns an HttpResultBean wrapper.
 */
package com.lanrera.zxbook.user.shelf.sync;

import retrofit2.http.Multipart;
import retrofit2.http.Url;
import okhttp3.MultipartBody;

import com.google.gson.JsonObject;
import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.shelf.sync.bean.SyncBook;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.util.List;

@ApiService
public interface SyncApi {
    @GET("/user/localBooks/list")
    HttpResultBean<List<SyncBook>> getSyncBooks();

    /**
     * Saves the reading position as query parameters on a GET; the chapter, paragraph, word and
     * character indexes together locate the spot.
     */
    @GET("/user/localBooks/add-or-update")
    HttpResultBean<JsonObject> uploadReadRecord(@Query("bookKey") String bookKey,
                                   @Query("chapterId") long chapterId,
                                   @Query("paragraphIndex") int paragraphIndex,
                                   @Query("wordIndex") int wordIndex,
                                   @Query("charIndex") int charIndex);

    /**
     * Book metadata travels in the query string, while the file itself is the single multipart
     * part.
     */
    @Multipart
    @POST("/user/localBooks/add")
    HttpResultBean<JsonObject> uploadBook(@Query("bookKey") String bookKey,
                             @Query("filemd5") String filemd5,
                             @Query("bookName") String bookName,
                             @Query("size") long size,
                             @Part MultipartBody.Part part);

    @GET("/user/localBooks/del")
    HttpResultBean<JsonObject> delBook(@Query("bookKey") String bookKey);

    @GET
    HttpResultBean<String> getDownloadUrl(@Url String url);
}
