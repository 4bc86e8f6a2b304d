package com.lanrera.zxbook.user.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.c_2;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

/**
 * Binds the activity's view fields and routes clicks on exit-login, nickname and avatar to
 * onViewClicked. a() undoes this and may run only once.
 */
public class AccountActivity_ViewBinding implements Unbinder {
    private AccountActivity target;

    private View viewExitLogin;
    private View viewNickname;
    private View viewAvatar;

    @UiThread
    public AccountActivity_ViewBinding(final AccountActivity target, View source) {
        this.target = target;

        View view;
        target.ctvTitle = c_2.b(source, R.id.ctv_title, "field 'ctvTitle'", CommonTitleView.class);
        target.ivAvatar = c_2.b(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvNickname = c_2.b(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
        // tv_exit_login is both a field and a click target, so one view reference serves both, and
        // the field holds its TextView form.
        view = c_2.a(source, R.id.tv_exit_login, "field 'tvExitLogin' and method 'onViewClicked'");
        target.tvExitLogin = c_2.c(view, R.id.tv_exit_login, "field 'tvExitLogin'", TextView.class);
        viewExitLogin = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The nickname and avatar rows are click targets only and have no fields.
        view = c_2.a(source, R.id.ll_nickname, "method 'onViewClicked'");
        viewNickname = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = c_2.a(source, R.id.ll_avatar, "method 'onViewClicked'");
        viewAvatar = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void a() {
        // A second call throws. The fields are cleared first, then each click listener is removed
        // so those views stop calling into the activity.
        AccountActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.ctvTitle = null;
        target.ivAvatar = null;
        target.tvNickname = null;
        target.tvExitLogin = null;

        viewExitLogin.setOnClickListener(null);
        viewExitLogin = null;
        viewNickname.setOnClickListener(null);
        viewNickname = null;
        viewAvatar.setOnClickListener(null);
        viewAvatar = null;
    }
}
