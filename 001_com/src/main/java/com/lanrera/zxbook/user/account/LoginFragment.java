/*
 * Lists the available login methods, runs the chosen one, and returns the result to the hosting
 * activity. startLogin or startSwitchAccount opens a TitleActivity with a type extra, and
 * initViews reads a type string from the fragment arguments. With exactly one method it logs in at
 * once; otherwise it shows AuthItem rows whose clicks call login. login runs the UserManager call
 * on an IO thread behind a loading dialog, then finishes the activity with result 201 and the user
 * as JSON, or with 202 on any error.
 */
package com.lanrera.zxbook.user.account;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.account.BindAccountActivity;
import com.lanrera.zxbook.common.auth.AuthManager;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class LoginFragment extends RecyclerFragment {

    /**
     * Holds "login", "switch_account" or null when there are no arguments; null and any other
     * value go through loginByType and set the phone scene to "bind".
     */
    private String loginType;

    public static void startLogin(Activity activity, String title) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "login");
        // Request code 200. The caller's onActivityResult gets 201 with user_info and login_type
        // extras on success, or 202 on failure.
        activity.startActivityForResult(intent, 200);
    }

    public static void startSwitchAccount(Activity activity, String title) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "switch_account");
        activity.startActivityForResult(intent, 200);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_login;
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        loginType = getArguments() == null ? null : getArguments().getString("type");
        List<AuthType> loginTypes = UserManager.getInstance().getLoginTypes();
        // Switching account asks UserManager for a separate list of methods.
        if ("switch_account".equals(loginType)) {
            loginTypes = UserManager.getInstance().getSwitchLoginTypes();
        }
        // With exactly one method there is nothing to choose, so login starts immediately and no
        // list is built; an empty list falls into the else branch and shows no rows.
        if (loginTypes.size() == 1) {
            login(loginTypes.get(0));
        } else {
            // The layout and holder for AuthItem are registered before any item is added, so the
            // adapter can create views for them.
            ViewHolderFactory.getInstance().register(AuthItem.class,
                    R.layout.item_account_bind, AuthItemHolder.class);
            List<ArchItem> authTypes = new ArrayList<>();
            for (AuthType authType : loginTypes) {
                authTypes.add(new AuthItem(authType));
            }
            getAdapter().addItems(authTypes);
            getAdapter().setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemAction(ItemAction action, Object item, int position) {
                    // Only COMMON_ITEM_CLICK is handled, which is the action AuthItemHolder
                    // dispatches together with the AuthItem.
                    switch (action) {
                        case COMMON_ITEM_CLICK:
                            AuthType authType = ((AuthItem) item).authType;
                            login(authType);
                            break;
                    }
                }
            });
        }
    }

    public void login(final AuthType authType) {
        // WeChat login needs the app installed; without it a toast is shown and the activity
        // finishes without setting a result.
        if (authType.equals(AuthType.WX) && !AuthManager.getInstance().isWeChatInstalled(activity)) {
            ToastUtil.showShortToast("没有安装微信");
            activity.finish();
            return;
        }
        // Phone login reads its scene from PhoneAuthority, so the scene is set before the
        // background call starts.
        if (authType == AuthType.PHONE) {
            setPhoneScene();
        }
        // The blocking UserManager call runs on an IO thread through subscribeOn, and
        // LoadingTransformer wraps the stream with a loading dialog.
        addDisposable(Observable.fromCallable(new Callable<User>() {
            @Override
            public User call() throws Exception {
                User user;
                // Switching account calls loginWith; any other type, including null, calls
                // loginByType.
                if ("switch_account".equals(loginType)) {
                    user = UserManager.getInstance().loginWith(authType);
                } else {
                    user = UserManager.getInstance().loginByType(authType);
                }
                return user;
            }
        }).subscribeOn(Schedulers.io()).compose(new LoadingTransformer<User>(new LoadingDialog(activity, getResources().getString(R.string.loading_to_login))))
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // Records a login_success stats event tagged with the method name, for
                        // example login_type=WX.
                        Map<String, String> extras = new HashMap<>();
                        extras.put("login_type", authType.name());
                        StatsUtils.logEvent("login_success", "user", extras);

                        Intent intent = new Intent();
                        // The user is serialized to JSON so it can travel back in the result
                        // Intent.
                        intent.putExtra("user_info", JsonUtil.toJson(user));
                        intent.putExtra("login_type", authType.name());
                        activity.setResult(201, intent);
                        activity.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable Consumer) throws Exception {
                        // Only a LoginException with a non-empty message is shown to the user;
                        // every other error is only logged.
                        if (Consumer instanceof LoginException) {
                            if (!TextUtils.isEmpty(Consumer.getMessage())) {
                                ToastUtil.showShortToast(Consumer.getMessage());
                            }
                        }
                        Logger2.error(tag, "login exception : " + Consumer.toString());
                        // Any error finishes the activity with result 202, so the caller always
                        // gets either 201 or 202 from a login that starts.
                        activity.setResult(202);
                        activity.finish();
                    }
                }));
    }

    private void setPhoneScene() {
        // The scene is "bind" unless the type is exactly "switch_account" or "login", so a null
        // type also gives "bind".
        String scene = "bind";
        if ("switch_account".equals(loginType)) {
            scene = "switch_login";
        } else if ("login".equals(loginType)) {
            scene = "login";
        }
        PhoneAuthority.getInstance().setScene(scene);
    }

    @Override
    public void loadData() {

    }

    /**
     * Reuses the bind-account row data, but replaces its name with the auth type's login name.
     */
    public static class AuthItem extends BindAccountActivity.BindAccountItem {

        public AuthItem(AuthType authType) {
            super(authType);
            bindName = authType.getLoginName();
        }
    }

    public static class AuthItemHolder extends BindAccountActivity.BindAccountItemHolder {

        public AuthItemHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        protected void bindItem(BindAccountActivity.BindAccountItem item, int position) {
            final AuthItem authItem = (AuthItem) item;
            final Resources resources = itemView.getContext().getResources();

            ImageUtils.loadResourceId(ivAvatar, authItem.bindIcon);
            tvTitle.setText(resources.getString(authItem.bindName));
            tvDesc.setVisibility(View.GONE);

            mRootView.setBackgroundResource(authItem.bindBg);
            tvSwitchAuth.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, authItem, 0);
                }
            });
        }
    }
}
