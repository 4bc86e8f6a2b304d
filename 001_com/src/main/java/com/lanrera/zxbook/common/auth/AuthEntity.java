/*
 * Holds the result of an authorization call: Gson-mapped access and refresh tokens, a user id
 * mapped by field name, and an order token set through the constructor.
 */
package com.lanrera.zxbook.common.auth;

import com.google.gson.annotations.SerializedName;
import com.lanrera.network.ServiceBean;

/**
 * 授权后返回的实体
 */
@ServiceBean
public class AuthEntity {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    public long userId;
    public String orderToken;

    public AuthEntity(String orderToken) {
        this.orderToken = orderToken;
    }
}
