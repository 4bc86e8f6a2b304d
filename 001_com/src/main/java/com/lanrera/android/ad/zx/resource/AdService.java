/*
 * Declares the Retrofit endpoints for the ad backend. One GET fetches a batch of ads for a slot,
 * sending the slot size, paging index and client tracking identifiers as query parameters. A
 * second GET sends a bare request to any reporting address supplied at call time.
 */
package com.lanrera.android.ad.zx.resource;

import okhttp3.ResponseBody;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

@ApiService
public interface AdService {
    @GET("https://cow.lanrera.com/system/ad/api/get")
    HttpResultBean<ApiAdResultBean> getApiAd(@Query("deviceType") String adDeviceType,
                                             @Query("slotId") String slotId,
                                             @Query("adCount") int adCount,
                                             @Query("index") int index,
                                             @Query("zxIndex") String zxIndex,
                                             @Query("slotWidth") int slotWidth,
                                             @Query("slotHeight") int slotHeight,
                                             @Query("clientRequestId") String clientRequestId,
                                             @Query("clientStrategyId") long clientStrategyId,
                                             @Query("clientStageIndex") int clientStageIndex);

    @GET
    Call<ResponseBody> reportAction(@Url String url);
}
