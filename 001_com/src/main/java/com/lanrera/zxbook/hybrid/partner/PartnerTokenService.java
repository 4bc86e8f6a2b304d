package com.lanrera.zxbook.hybrid.partner;

import com.lanrera.network.ApiService;
import com.lanrera.network.HttpResultBean;

import d.c.f;
import d.c.k;

/**
 * Called from PartnerTokenFetcher.requestToken on a worker thread.
 */
@ApiService
public interface PartnerTokenService {

    @k(a = "requires_user: true")
    @f(a = "/user/open/wanfeng/gen_token")
    HttpResultBean<PartnerTokenInfo> getToken();
}
