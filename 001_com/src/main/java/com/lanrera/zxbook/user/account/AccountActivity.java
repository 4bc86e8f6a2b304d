/*
 * Shows the signed-in user's avatar and nickname, and lets the user edit them, log out, or switch
 * and bind accounts. initView registers the screen with UserManager as a change listener, and
 * onDestroy removes it. User data arrives through loadUser, onUserChanged or a successful account
 * switch; each sets currentUser and then calls updateUserInfo to redraw. The exit button's label
 * and its action both depend on UserManager.isFeatureEnabled(). When it is enabled the button
 * starts the account-switch flow in handleLogout; otherwise logout clears the session and closes
 * the screen.
 */
package com.lanrera.zxbook.user.account;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.user.account.edit.EditAvatarActivity;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;

public class AccountActivity extends SwipeBackActivity implements UserChangeListener {

    /**
     * Last known user. It is written from loadUser's io thread as well as from main-thread
     * callbacks, and read by updateUserInfo and handleLogout. While it is null, redraws and the
     * logout branch do nothing.
     */
    private User currentUser;
    @BindView(R.id.ctv_title)
    CommonTitleView ctvTitle;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_nickname)
    TextView tvNickname;
    @BindView(R.id.tv_exit_login)
    TextView tvExitLogin;
    private SwitchAccountTipDialog switchTipDialog;
    private LoadingDialog loadingDialog;

    /**
     * Starts the screen from any activity with an explicit intent that carries no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Paired with removeUserChangeListener in onDestroy, so the two calls must be kept
        // together.
        UserManager.getInstance().addUserChangeListener(this);
        ctvTitle.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // onViewClicked reads the same isFeatureEnabled() flag to choose the click action, so the
        // label matches the action only while both read that flag.
        tvExitLogin.setText(UserManager.getInstance().isFeatureEnabled() ? R.string.switch_account : R.string.exit_login);
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void refreshUser() {
        loadUser();
    }

    private void loadUser() {
        // Observable.just(true) only starts the chain. The map step fetches the user on the io
        // scheduler and stores it in currentUser, and the subscriber redraws on the main thread,
        // so the fetch does not run on the UI thread.
        addDisposable(Observable.just(true)
                .map(new Function<Boolean, User>() {
                    @Override
                    public User apply(Boolean aBoolean) throws Exception {
                        currentUser = UserManager.getInstance().getCurrentUser();
                        return currentUser;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // The emitted user is ignored here because the map step has already copied
                        // it into currentUser.
                        updateUserInfo();
                    }
                }));
    }

    private void updateUserInfo() {
        if (currentUser == null) {
            return;
        }

        // The views are null-checked because the binding's unbind() sets these fields to null.
        if (ivAvatar != null) {
            // A user with a saved guest record gets the guest avatar as the placeholder for
            // loading currentUser.icon; every other user gets the failure avatar.
            int placeholder = GuestManager.getInstance().hasSavedGuest(currentUser.id) ? R.drawable.icon_avatar_guest_48 : R.drawable.icon_avatar_fail_48;
            ImageUtils.loadUrlCrossFadeWithPlaceholder(ivAvatar, currentUser.icon, placeholder);
        }
        if (tvNickname != null) {
            tvNickname.setText(currentUser.nickname);
        }
    }

    @OnClick({R.id.tv_exit_login, R.id.ll_nickname, R.id.ll_avatar})
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tv_exit_login) {
            if (UserManager.getInstance().isFeatureEnabled()) {
                handleLogout();
            } else {
                logout();
            }
        } else if (view.getId() == R.id.ll_nickname) {
            EditNickNameActivity.start(this);
        } else if (view.getId() == R.id.ll_avatar) {
            showAvatarPicker();
        }
    }

    /**
     * Bottom-anchored two-item picker. Indexes 0 and 1 are passed straight on as the mode argument
     * of EditAvatarActivity.start, so reordering the items changes which mode each opens. Any
     * click dismisses the dialog, and an index outside the two cases does nothing else.
     */
    private void showAvatarPicker() {
        new CommonDialog.Builder(this)
                .setItems(new CharSequence[]{"选择本地照片", "拍照"})
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                EditAvatarActivity.start(AccountActivity.this, 0, 1000);
                                break;
                            case 1:
                                EditAvatarActivity.start(AccountActivity.this, 1, 1000);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Does nothing until currentUser is loaded. A user with a saved guest record first sees
     * SwitchAccountTipDialog: its onCancel runs the switch login in bind mode, and its onFailure
     * opens the bind-account page and closes both dialogs. Every other user, including id -1, goes
     * straight to the switch login without bind mode.
     */
    private void handleLogout() {
        if (currentUser != null) {
            if (GuestManager.getInstance().hasSavedGuest(currentUser.id)) {
                switchTipDialog = new SwitchAccountTipDialog(this);
                switchTipDialog.show();
                switchTipDialog.setListener(new AccountCallback() {
                    @Override
                    public void onCancel() {
                        loginWithAccount(currentUser.id, true);
                        switchTipDialog.dismiss();
                    }

                    @Override
                    public void onFailure() {
                        GuestManager.getInstance().openBindAccount(AccountActivity.this);
                        dismissDialogs();
                    }
                });
            } else if (currentUser.id == -1L) {
                loginWithAccount(currentUser.id, false);
            } else {
                loginWithAccount(currentUser.id, false);
            }
        }
    }

    /**
     * curUserId is the id from before the switch, and bind only changes which toast a same-account
     * result shows. For code 1 with curUserId 42: a returned id of 42 with bind true reports a
     * bind, the same id with bind false reports the same authorised account, 57 reports a new
     * login, and -1 reports a missing account. In all four cases currentUser is replaced and the
     * view redrawn. Codes 2 and 3 only toast, other codes are ignored, and a stream error only
     * toasts.
     */
    private void loginWithAccount(final long curUserId, final boolean bind) {
        addDisposable(UserManager.getInstance().switchAccountLogin(this)
                .subscribe(new Consumer<LoginHandler.LoginResult>() {
                    @Override
                    public void accept(LoginHandler.LoginResult loginResult) throws Exception {
                        switch (loginResult.code) {
                            case 1: {
                                User user = loginResult.user;
                                if (-1L == user.id) {
                                    ToastUtil.showShortToast("账号不存在");
                                } else if (user.id == curUserId) {
                                    if (bind) {
                                        ToastUtil.showShortToast("绑定成功");
                                    } else {
                                        ToastUtil.showShortToast("授权账号为同一个账号");
                                    }
                                } else {
                                    ToastUtil.showShortToast("登录成功");
                                }
                                currentUser = user;
                                updateUserInfo();
                                break;
                            }
                            case 2:
                                ToastUtil.showShortToast("登录失败");
                                break;
                            case 3:
                                ToastUtil.showShortToast("取消登录");
                                break;
                            default:
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.showShortToast("登录异常");
                    }
                }));
    }

    /**
     * Sends the logout event first, then runs UserManager.logout() on the io scheduler and calls
     * finish() once it returns. Any error is dropped and the screen stays open.
     */
    private void logout() {
        reportLogout();
        addDisposable(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        UserManager.getInstance().logout();
                        return true;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                }));
    }

    /**
     * Either dialog may be null: switchTipDialog exists only after the guest branch of
     * handleLogout, and loadingDialog only after initView.
     */
    private void dismissDialogs() {
        if (switchTipDialog != null) {
            switchTipDialog.dismiss();
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        StatsUtils.pageExposedWithoutProps("account");
    }

    /**
     * Static, so other screens can report the same logout event without an instance; it sends an
     * empty property map.
     */
    public static void reportLogout() {
        StatsUtils.onEvent("login_out", "account", new HashMap<String, String>());
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance().removeUserChangeListener(this);
        super.onDestroy();
        // Closes any dialog still showing so its window does not stay attached to the destroyed
        // activity.
        dismissDialogs();
    }

    @Override
    public void onUserChanged(User user) {
        if (user != null) {
            this.currentUser = user;
            updateUserInfo();
        }
    }
}
