package com.lanrera.android.auth;

import android.app.Activity;
import android.support.annotation.Keep;

/**
 * 授权处理类接口, SDK提供方实现此接口
 */
@Keep
public interface IAuthority {
    /**
     * 返回授权类型
     * @return 返回授权类型
     */
    String getAuthType();

    /**
     * 执行登录
     *
     * @param activity 拉起登录授权页面的Activity
     * @return 返回授权成功的凭证
     * @throws AuthorityException 授权异常
     */
    String authorize(Activity activity) throws AuthorityException;
}
