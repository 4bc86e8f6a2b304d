/*
 * Reports account changes from UserManager to the hybrid layer as a single number. It registers in
 * the constructor and unregisters in onDestroy.
 */
package com.lanrera.zxbook.hybrid.event;

import android.support.annotation.Nullable;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserChangeListener;
import com.lanrera.zxbook.user.account.UserManager;

public class UserEvent extends EventBase implements UserChangeListener {

    public UserEvent(){
        UserManager.getInstance().addUserChangeListener(this);
    }
    @Override
    public void onDestroy() {
        UserManager.getInstance().removeUserChangeListener(this);
        super.onDestroy();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.UserEvent";
    }

    @Override
    public void onUserChanged(@Nullable User user) {
        // A null user is sent as -1, and any other user is sent as its id.
        onEvent(user == null?-1:user.id);
    }
}
