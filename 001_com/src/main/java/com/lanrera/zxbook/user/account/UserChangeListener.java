/*
 * Listener told the current user, possibly null, whenever login state changes.
 */
package com.lanrera.zxbook.user.account;

import android.support.annotation.Nullable;

public interface UserChangeListener {
    /**
     * 当用户登录信息发生变化时，回掉该方法
     *
     * @param user 当前登录用户，可能为null
     */
    void onUserChanged(@Nullable User user);
}
