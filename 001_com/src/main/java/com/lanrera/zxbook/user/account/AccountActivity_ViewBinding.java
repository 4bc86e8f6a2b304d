/*
 * Looks up the activity's views by id when constructed and fails at once if a required one is
 * missing. It keeps its own references to the three clickable views so that unbind can later
 * detach their listeners and clear the activity's fields.
 */
package com.lanrera.zxbook.user.account;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

/**
 * Binds the activity's view fields and routes clicks on exit-login, nickname and avatar to
 * onViewClicked. unbind() undoes this and may run only once.
 */
public class AccountActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; that null value is what makes a second unbind throw.
     */
    private AccountActivity target;

    /**
     * These three references are held only so unbind can remove the click listeners.
     */
    private View viewExitLogin;
    private View viewNickname;
    private View viewAvatar;

    @UiThread
    public AccountActivity_ViewBinding(final AccountActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the
        // id is missing or the view has another type. A layout mismatch therefore fails here
        // instead of surfacing later as a null view.
        target.ctvTitle = Utils.findRequiredViewAsType(source, R.id.ctv_title, "field 'ctvTitle'", CommonTitleView.class);
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
        // tv_exit_login is both a field and a click target, so one lookup serves both, with
        // castView checking the type for the field.
        view = Utils.findRequiredView(source, R.id.tv_exit_login, "field 'tvExitLogin' and method 'onViewClicked'");
        target.tvExitLogin = Utils.castView(view, R.id.tv_exit_login, "field 'tvExitLogin'", TextView.class);
        viewExitLogin = view;
        // ButterKnife's debouncing listener ignores clicks that follow one another too closely, so
        // a double tap does not start two flows.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_nickname, "method 'onViewClicked'");
        viewNickname = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_avatar, "method 'onViewClicked'");
        viewAvatar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AccountActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields so that any later call hits the throw above.
        this.target = null;

        target.ctvTitle = null;
        target.ivAvatar = null;
        target.tvNickname = null;
        target.tvExitLogin = null;

        // Removing the listeners stops these views from calling back into the activity once it is
        // unbound.
        viewExitLogin.setOnClickListener(null);
        viewExitLogin = null;
        viewNickname.setOnClickListener(null);
        viewNickname = null;
        viewAvatar.setOnClickListener(null);
        viewAvatar = null;
    }
}
