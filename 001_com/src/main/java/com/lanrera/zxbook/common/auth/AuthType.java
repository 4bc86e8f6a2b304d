/*
 * Lists the login methods, each carrying the grant type string used to match a user's linked
 * accounts, plus the bind user type and the drawable and string resources shown in the bind dialog
 * and on the login page. Every value except GUEST uses the full constructor, which also marks it
 * bindable. canBind compares a user's grant types against this value's grant type.
 */
package com.lanrera.zxbook.common.auth;

import android.support.annotation.DrawableRes;
import android.support.annotation.Keep;
import android.support.annotation.StringRes;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.account.User;

/**
 * 第三方账号、手机号枚举
 */
@Keep
public enum AuthType {
    WX("wx_auth_code", "wx", R.drawable.bg_login_wx, R.drawable.ic_wechat_white, R.string.bind_wechat, R.string.login_wechat),
    /**
     * MZ's bind user type is an empty string, not null.
     */
    MZ("flyme_auth_code", "", R.drawable.bg_login_flyme, R.drawable.ic_flyme_white, R.string.bind_flyme, R.string.login_flyme),
    HW("huawei_auth_code", "huawei", R.drawable.bg_login_hw, R.drawable.ic_huawei_white, R.string.bind_huawei, R.string.login_huawei),
    PHONE("phone_auth_code", "phone", R.drawable.bg_login_phone, R.drawable.ic_phone_white, R.string.bind_phone, R.string.login_phone),
    /**
     * Built with the one-argument constructor, so its bind user type is null, all its resource ids
     * are 0 and isBind returns false.
     */
    GUEST("guest");

    /**
     * 每种第三方登录对应的grantType
     */
    String mGrantType;
    /**
     * 绑定账号时用到的bindUserType
     */
    String mBindUserType;
    /**
     * 设置-登录管理 - 点击绑定后的弹框布局背景
     */
    @DrawableRes
    int mBindBg;
    /**
     * 设置-登录管理 - 点击绑定后的弹框图标
     */
    @DrawableRes
    int mBindIcon;
    /**
     * 设置-登录管理 - 点击绑定后的弹框文本+按钮文本
     */
    @StringRes
    int mBindName;
    /**
     * 登录页-完整版 - 图标上面的文本
     */
    @StringRes
    int mLoginName;
    /**
     * 用于标记是否支持绑定
     */
    boolean mBind;

    AuthType(String grantType) {
        this.mGrantType = grantType;
    }

    AuthType(String grantType, String bindUserType, int bindBg, int bindIcon, int bindName, int loginName) {
        this.mGrantType = grantType;
        this.mBindUserType = bindUserType;
        this.mBindBg = bindBg;
        this.mBindIcon = bindIcon;
        this.mBindName = bindName;
        this.mLoginName = loginName;
        mBind = true;
    }

    public int getBindBg() {
        return mBindBg;
    }

    public int getBindIcon() {
        return mBindIcon;
    }

    public int getBindName() {
        return mBindName;
    }

    public int getLoginName() {
        return mLoginName;
    }

    public boolean isBind() {
        return mBind;
    }

    public String getGrantType() {
        return mGrantType;
    }

    public String getBindUserType() {
        return mBindUserType;
    }

    /**
     * 判断当前账户是否可以绑定该登录方式
     */
    public boolean canBind(User user) {
        // A missing user or an empty grant-type list counts as nothing bound yet, so every type is
        // bindable. Example: for a user whose grantTypes holds only wx_auth_code, WX returns false
        // and PHONE returns true.
        if (user == null || user.grantTypes == null || user.grantTypes.isEmpty()) {
            return true;
        }
        return !user.grantTypes.contains(mGrantType);
    }
}
