/*
 * Declares the Retrofit GET endpoints for reward videos. Two endpoints read or add free feed ad
 * time. Two methods fetch the reward video config from the same path, one as a raw string map and
 * one parsed into CoinRewardVideoConfig. The last two receive a reward or query its receive
 * status. The source constants choose which entry point a call refers to.
 */
package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.reader.purchase.CoinRewardVideoConfig;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import java.util.HashMap;

/**
 * 激励视频相关服务
 */
@ApiService
public interface ReaderVideoRewardService {

    /**
     * The two free feed ad time calls take no parameters. They carry no requires_user header,
     * unlike receive and receiveStatus.
     */
    @GET("/user/pardon/ad/get")
    HttpResultBean<FreeFeedAdGetBean> getFreeFeedAdTime();

    @GET("/user/pardon/ad/add")
    HttpResultBean<FreeFeedAdAddBean> addFreeFeedAdTime();

    /**
     * These are the values for the source query parameter of the methods below.
     * ChapterEndRewardVideoConfigLoader passes SOURCE_CHAPTER_END.
     */
    String SOURCE_PURCHASE_ORDER = "purchase_order_page";
    String SOURCE_CHAPTER_END = "chapter_end";

    /**
     * 获取激励视频配置
     *
     * @param source 激励视频入口类型：章节末页，订单页
     */
    @GET("/system/daily-signin/videoExcitation")
    HttpResultBean<HashMap<String, String>> getConfig(@Query("source") String source);

    /**
     * 获取激励视频金币配置
     *
     * @param source 激励视频入口类型：章节末页，订单页
     */
    @GET("/system/daily-signin/videoExcitation")
    HttpResultBean<CoinRewardVideoConfig> getCoinConfig(@Query("source") String source);

    /**
     * 领取激励视频奖励
     * @param source 激励视频入口类型：章节末页，订单页
     */
    @GET("/user/daily-signin/videoExcitation/receive")
    @Headers("requires_user: true")
    HttpResultBean<ReaderVideoRewardReceiveResult> receive(@Query("source") String source);

    /**
     * 查询激励视频奖励领取状态
     * @param source 激励视频入口类型：章节末页，订单页
     */
    @GET("/user/daily-signin/videoExcitation/receiveStatus")
    @Headers("requires_user: true")
    HttpResultBean<ReaderVideoRewardReceiveStatus> receiveStatus(@Query("source") String source);
}
