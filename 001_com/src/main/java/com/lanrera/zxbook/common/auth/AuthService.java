/*
 * Declares the Retrofit calls to the account server: token exchange for third-party, phone and
 * guest logins, token refresh, binding a guest to a third-party account or phone, switching the
 * logged-in account, claiming the bind award, and requesting an SMS code. Each call returns its
 * result, an AuthEntity or a Boolean, wrapped in HttpResultBean. Most calls pass the host as a
 * base_url header plus grant_type and client_id form fields, and the phone variants add a userSign
 * field.
 */
package com.lanrera.zxbook.common.auth;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All token calls post to /oauth2/validate and are told apart by their grant_type and extra
 * fields; the guest variant also sends did and zdid headers. refreshToken is not form-encoded: it
 * sends its values as query parameters under a hand-set form Content-Type plus a
 * do_not_refresh_token header. bindGuestAccount and switchLogin are overloads differing only by
 * the userSign field, with the existing token in an access_token header. guestBindAward and
 * getValidateCode use paths without a leading slash, which Retrofit resolves relative to the base
 * URL rather than the host root, and guestBindAward sends no base_url header.
 */
@ApiService
public interface AuthService {

    /**
     * 获取服务器token
     *
     * @param authCode         第三方授权后返回的authCode
     */
    @FormUrlEncoded
    @POST("/oauth2/validate")
    HttpResultBean<AuthEntity> validateToken(@Header("base_url") String baseUrl,
                                             @Field("grant_type") String grantType,
                                             @Field("client_id") String clientId,
                                             @Field("code") String authCode);

    /**
     * 获取服务器token(手机号登录专用)
     */
    @FormUrlEncoded
    @POST("/oauth2/validate")
    HttpResultBean<AuthEntity> validatePhoneToken(@Header("base_url") String baseUrl,
                                                  @Field("grant_type") String grantType,
                                                  @Field("client_id") String clientId,
                                                  @Field("code") String authCode,
                                                  @Field("userSign") String token);

    /**
     * 获取游客身份口令
     *
     * @param token 游客token
     */
    @FormUrlEncoded
    @POST("/oauth2/validate")
    HttpResultBean<AuthEntity> validateGuestToken(@Header("base_url") String baseUrl,
                                                  @Field("grant_type") String grantType,
                                                  @Field("client_id") String clientId,
                                                  @Field("code") String token,
                                                  @Header("did") String did,
                                                  @Header("zdid") String zdid);

    /**
     * 根据refresh_token刷新token
     *
     * @param refreshToken 刷新用的token
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded", "do_not_refresh_token: true"})
    @POST("/oauth2/validate")
    HttpResultBean<AuthEntity> refreshToken(@Header("base_url") String baseUrl,
                                            @Query("grant_type") String grantType,
                                            @Query("client_id") String clientId,
                                            @Query("refresh_token") String refreshToken);

    /**
     * 游客绑定账号
     */
    @FormUrlEncoded
    @POST("/user/bind")
    HttpResultBean<AuthEntity> bindGuestAccount(@Header("base_url") String baseUrl,
                                                @Field("grant_type") String grantType,
                                                @Field("client_id") String clientId,
                                                @Field("code") String thirdAppAuthCode,
                                                @Header("access_token") String guestToken);

    /**
     * 游客绑定手机号
     */
    @FormUrlEncoded
    @POST("/user/bind")
    HttpResultBean<AuthEntity> bindGuestAccount(@Header("base_url") String baseUrl,
                                                @Field("grant_type") String grantType,
                                                @Field("client_id") String clientId,
                                                @Field("code") String thirdAppAuthCode,
                                                @Field("userSign") String userSign,
                                                @Header("access_token") String guestToken);

    /**
     * 主账号切换账号
     */
    @FormUrlEncoded
    @POST("/user/switchLogin")
    HttpResultBean<AuthEntity> switchLogin(@Header("base_url") String baseUrl,
                                           @Field("grant_type") String grantType,
                                           @Field("client_id") String clientId,
                                           @Field("code") String thirdAppAuthCode,
                                           @Field("isGuestUser") boolean isGuestUser,
                                           @Header("access_token") String mainToken);


    /**
     * 主账号切换账号(手机号登录专用)
     */
    @FormUrlEncoded
    @POST("/user/switchLogin")
    HttpResultBean<AuthEntity> switchLogin(@Header("base_url") String baseUrl,
                                           @Field("grant_type") String grantType,
                                           @Field("client_id") String clientId,
                                           @Field("code") String thirdAppAuthCode,
                                           @Field("userSign") String userSign,
                                           @Field("isGuestUser") boolean isGuestUser,
                                           @Header("access_token") String mainToken);

    /**
     * 绑定成功(领取奖励)后调用此接口
     */
    @GET("user/bind/award")
    HttpResultBean<Boolean> guestBindAward(@Query("bindUserType") String bindUserType);

    /**
     * 获取短信验证码
     * @param token 用户UID
     */
    @FormUrlEncoded
    @POST("system/getAuthCode")
    HttpResultBean<Boolean> getValidateCode(@Header("base_url") String baseUrl, @Field("grant_type") String grantType, @Field("client_id") String clientId,@Field("userSign") String token
                                            , @Header("did") String did);


}
