package com.lanrera.zxbook.hybrid.partner;

/** Answer of /user/open/wanfeng/gen_token. */
public class PartnerTokenInfo {
    public String token;
}
