/*
 * Declares the Retrofit calls used to fetch a book file and its certificate, each given a full URL
 * at call time. getBookSize and getBookContent take the same query parameters, so a HEAD request
 * can report the size of the file that the matching GET would stream. The string constants are the
 * query parameter names they share.
 */
package com.lanrera.zxbook.cp.dangdang;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.lanrera.lib.dangdang.net.DDBookCert;
import com.lanrera.lib.dangdang.net.DDHttpResult;
import com.lanrera.network.ApiService;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

@ApiService
public interface DangDangSerice {
    String MEDIA_ID = "mediaId";
    String CHECK_SUM = "checkSum";
    String ENCRYPTION_KEY = "encryptionKey";
    String DEVICE_ID = "deviceId";
    String IS_FULL = "isFull";
    String DEVICE_KEY = "deviceKey";
    String SALER_ID = "salerId";
    String SALER_USER_ID = "salerUserId";

    /**
     * HEAD returns headers only; the caller reads Content-Length from them to decide whether to
     * download.
     */
    @HEAD
    Call<Void> getBookSize(@Url String url, @Query(value = SALER_ID) String salerId, @Query(value = SALER_USER_ID) String userId,
                           @Query(value = MEDIA_ID) String mediaId, @Query(value = IS_FULL) boolean isFull,
                           @Query(value = CHECK_SUM) String checkSum, @Query(value = DEVICE_ID) String deviceId);


    @Streaming
    @GET
    Call<ResponseBody> getBookContent(@Url String url, @Query(value = SALER_ID) String salerId, @Query(value = SALER_USER_ID) String userId,
                                      @Query(value = MEDIA_ID) String mediaId, @Query(value = IS_FULL) boolean isFull,
                                      @Query(value = CHECK_SUM) String checkSum, @Query(value = DEVICE_ID) String deviceId);

    @POST
    Call<DDHttpResult<DDBookCert>> getBookCert(@Url String url, @Body RequestBody requestBody);
}
