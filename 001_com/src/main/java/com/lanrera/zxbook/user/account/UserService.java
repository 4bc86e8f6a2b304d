/*
 * Declares the user-account HTTP calls for profile, credits, recharge plans and orders, bills,
 * avatar and nickname, obtained through ApiClient.getService. Methods returning HttpResultBean
 * directly hand back the result and block the caller, which is why UserManager uses them from
 * worker threads; the Observable ones leave scheduling to the subscriber. The requires_user and
 * base_url headers are read by the network layer, not here.
 */
package com.lanrera.zxbook.user.account;

import io.reactivex.Observable;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.user.recharge.BillBean;
import com.lanrera.zxbook.user.recharge.CoinsDetailBean;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

@ApiService
public interface UserService {
    @Headers("requires_user: true")
    @GET("/user/getUserInfo")
    HttpResultBean<UserInfo> getUserInfo();

    /**
     * Takes the access token explicitly instead of requires_user, so completeLogin can load a
     * profile for a token not yet stored.
     */
    @POST("/user/info")
    HttpResultBean<User> loadUserInfo(@Header("base_url") String url, @Header("access_token") String accessToken);

    @GET("/user/credits/get")
    @Headers("requires_user: true")
    HttpResultBean<CreditsBean> getCredits();

    /**
     * Same path as getRechargePlan, but blocking and without a seq parameter.
     */
    @GET("/user/recharge-plan/list")
    HttpResultBean<RechargePlanBean> getRechargePlanSync();

    // 获取充值方案
    @GET("/user/recharge-plan/list")
    Observable<HttpResultBean<RechargePlanBean>> getRechargePlan(@Query("seq") int plan);

    @GET("/user/recharge-plan/listHuawei")
    Observable<HttpResultBean<RechargePlanBean>> getRechargePlanHuawei(@Query("seq") int plan);

    @GET("/system/payment-type/list")
    Observable<HttpResultBean<List<String>>> getPayType();

    /**
     * The whole order is sent as query parameters of a GET request.
     */
    @GET("/user/recharge/create")
    HttpResultBean<OrderBean> getOrder(@Query("paymentType") String paymentType,@Query("rechargePlanId") long rechargePlanId,@Query("packageId") long packageId,@Query("payAmount") int payAmount,@Query("credits") int credits,@Query("creditsGift") int creditsGift,@Query("windowId") int windowId);

    @GET("/user/credits-detail/list")
    Observable<HttpResultBean<List<CoinsDetailBean>>> getCreditsDetail();

    @GET("/user/recharge-bill/list")
    Observable<HttpResultBean<List<BillBean>>> getRechargeBill();

    /**
     * Paged by start offset and page size.
     */
    @GET("/user/consume-bill/list")
    Observable<HttpResultBean<List<BillBean>>> getConsumeBill(@Query("start") int start, @Query("size") int size);

    @GET("/user/expire-credits-bill/list")
    Observable<HttpResultBean<List<BillBean>>> getExpireCreidtsBill();

    @GET("/user/avatar/update")
    @Headers("requires_user: true")
    HttpResultBean<Boolean> updateAvatar(@Header("base_url") String url, @Query("avatar") String avatarUrl);

    @GET("/user/nickname/update")
    @Headers("requires_user: true")
    HttpResultBean<Boolean> updateNickName(@Header("base_url") String url, @Query("nickName") String nickName);

    @GET("/user/flyme-info/get")
    HttpResultBean<FlymeInfo> getFlymeInfo();

    @GET("/user/balance/get")
        @Headers("requires_user: true")
    HttpResultBean<UserManager.WithdrawalInfo> getWithDrawalInfo();
}
