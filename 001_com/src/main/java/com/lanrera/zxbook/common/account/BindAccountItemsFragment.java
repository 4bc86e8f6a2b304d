/*
 * Lists the account types the current guest can still bind and runs a chosen binding from
 * authorization to reward. loadData reads the current user off the main thread and builds one row
 * per available type that canBind that user, using popup rows when the "type" argument is
 * "type_pop". A click runs bindAccount, which on an io thread authorizes, obtains an AuthEntity
 * from either the phone result or the bind endpoint, clears the saved guest record, reports the
 * bind, and asks for award credits when any are configured. Back on the main thread the outcome
 * picks a toast, reloads the user with the stored entity and closes the activity.
 */
package com.lanrera.zxbook.common.account;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.auth.AuthException;
import com.lanrera.android.auth.AuthFailureException;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthManager;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.common.charge.ChargeTipBindItem;
import com.lanrera.zxbook.common.charge.ChargeTipBindItemHolder;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.user.account.phone.PhoneAuthority;
import com.lanrera.zxbook.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BindAccountItemsFragment extends BaseFragment implements ItemClickListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    private LoadingDialog loadingDialog;
    /**
     * Written on the io thread by bindAccount and read later by loadUser, so the entity from the
     * latest bind is the one used to complete login.
     */
    private AuthEntity authEntity;
    /**
     * Set only by loadUser's result; it stays null until a bind finishes, and while null the
     * saved-guest check in onItemAction is skipped.
     */
    private User currentUser;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recycler_view_wrapcontent;
    }

    @Override
    public void initViews(View rootView) {
        // Both row kinds share the item_account_bind layout and differ only in holder class;
        // registration repeats on each initViews.
        ViewHolderFactory.getInstance().register(BindAccountActivity.BindAccountItem.class, R.layout.item_account_bind, BindAccountActivity.BindAccountItemHolder.class);
        ViewHolderFactory.getInstance().register(ChargeTipBindItem.class, R.layout.item_account_bind, ChargeTipBindItemHolder.class);
    }

    @Override
    public void loadData() {
        // When guests are unsupported nothing is loaded and the recycler view is left without an
        // adapter.
        if (!GuestManager.getInstance().isSupported()) {
            return;
        }
        addDisposable(Observable
                .fromCallable(new Callable<User>() {
                    @Override
                    public User call() throws Exception {
                        // Runs on an io thread through subscribeOn; the rows below are built on
                        // the main thread after observeOn.
                        return UserManager.getInstance().getCurrentUser();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        //是否是弹窗模式
                        final Bundle arguments = getArguments();
                        // Popup mode only when a "type" argument equals "type_pop"; missing
                        // arguments give the full-screen rows.
                        boolean isFromPop = arguments != null && "type_pop".equals(arguments.getString("type"));

                        List<AuthType> authTypes = GuestManager.getInstance().getAvailableAuthTypes();
                        // A raw list so popup and full-screen items can share one list type for
                        // the adapter.
                        List items = new ArrayList<>(authTypes.size());
                        for (AuthType authType : authTypes) {
                            // Types the user cannot bind are left out, so when none pass the
                            // adapter gets an empty list.
                            if (!authType.canBind(user)) {
                                continue;
                            }
                            items.add(isFromPop ? new ChargeTipBindItem(authType) : new BindAccountActivity.BindAccountItem(authType));
                        }
                        final ItemAdapter adapter = new ItemAdapter();
                        adapter.setItems(items);
                        adapter.setItemClickListener(BindAccountItemsFragment.this);
                        mRecyclerView.setAdapter(adapter);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed user lookup is only logged, and the list stays unset.
                        Logger2.logDebug(tag, e);
                    }
                }));
    }


    @Override
    public void onItemAction(ItemAction action, Object payload, int flag) {
        switch (action) {
            case COMMON_ITEM_CLICK:
                // Refuses the bind when a reloaded user has no saved guest record under its id;
                // before any reload currentUser is null and the click goes through.
                if (currentUser != null && !GuestManager.getInstance().hasSavedGuest(currentUser.id)) {
                    //userId与绑定记录中的userId不相同，不允许绑定
                    Logger2.info(tag,"onClick: can not bind account!");
                    return;
                }
                BindAccountActivity.BindAccountItem accountItem = ((BindAccountActivity.BindAccountItem) payload);
                Logger2.info(tag,"onClick: bind account: " + accountItem.authType);
                bindAccount(accountItem.authType);
                break;
            default:
                break;
        }
    }

    private void bindAccount(final AuthType authType) {
        // WeChat binding needs the app installed; this check runs before any dialog or network
        // work.
        if (authType.equals(AuthType.WX) && !AuthManager.getInstance().isWeChatInstalled(getContext())) {
            ToastUtil.showShortToast("没有安装微信");
            return;
        }

        // Read once on the main thread and captured, so the io step and both result handlers
        // decide on the same award count.
        final int awardCount = getAwardCount(authType);
        if (authType == AuthType.PHONE) {
            PhoneAuthority.getInstance().setScene("bind");
        }
        Logger2.debug(tag, "auth() called with: authType = [" + authType + "]");
        // A new dialog per attempt; the success and error handlers both dismiss it.
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(R.string.loading_to_login);
        addDisposable(Observable.just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        // Read before authorizing and clearing the guest record, so the stats
                        // report whether a saved guest existed at the start.
                        boolean hasSavedGuest = GuestManager.getInstance().hasSavedGuest(UserManager.getInstance().getCurrentUserId());
                        // Runs on the io thread; an AuthException thrown here reaches the error
                        // handler, which tells cancellation apart from a missing account.
                        String authCode = AuthManager.getInstance().authorize(authType);
                        AuthService authService = ApiServiceFactory.getInstance().create(AuthService.class);
                        // For phone the authorize result is JSON parsed straight into the entity,
                        // with no bind request.
                        if (authType == AuthType.PHONE) {
                            //手机授权
                            authEntity = JsonUtil.fromJson(authCode, AuthEntity.class);
                            // A failed parse becomes a BindAuthException with an empty message,
                            // which the error handler shows as the generic failure toast.
                            if (authEntity == null) {
                                Logger2.debug(tag, "mAuthEntity is null when auth from phone back");
                                //认证失败
                                throw new BindAuthException("");
                            }
                            saveGuestAccount();
                        } else {
                            // Other types exchange the code with the server; any failure there
                            // surfaces as BindAuthException.
                            authEntity = requestBindToken(authCode, authService, authType);
                        }
                        // Stats are sent only when an entity was obtained.
                        if (authEntity != null) {
                            StatsUtils.reportBindAccount(authType.getGrantType(), hasSavedGuest);
                        }
                        // With no configured award the award call is skipped and success is
                        // reported as true, giving the plain completion toast.
                        if (awardCount <= 0) {
                            return true;
                        }
                        // The server's boolean flows to the success handler; false with an award
                        // shows the text saying the bind worked but credits failed.
                        return requestBindAward(authService, authType);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        Logger2.debug(tag, "auth token success: " + isSuccess);
                        // Reloads on its own io chain with the stored entity, so currentUser is
                        // refreshed only after this handler returns.
                        loadUser();//重新加载用户信息
                        // Example: awardCount 50 with true shows the credits message with 50;
                        // awardCount 50 with false shows the credits-failed text; awardCount 0
                        // shows the plain completion text whatever the flag.
                        if (awardCount > 0 && Boolean.TRUE.equals(isSuccess)) {
                            ToastUtil.showShortToast("完成绑定，获得" + awardCount + "书币");
                        } else if (awardCount > 0) {
                            ToastUtil.showShortToast("绑定成功，书币赠送失败，请联系客服");
                        } else {
                            ToastUtil.showShortToast("完成绑定");
                        }
                        loadingDialog.dismiss();
                        getActivity().finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.warn(tag, "bind exception : " + throwable.toString());
                        loadingDialog.dismiss();
                        // A cause of AuthFailureException shows the cancelled toast; any other
                        // AuthException shows the account-missing toast.
                        if (throwable instanceof AuthException) {
                            if (throwable.getCause() instanceof AuthFailureException) {
                                ToastUtil.showShortToast("取消绑定");
                            } else {
                                ToastUtil.showShortToast("账号不存在");
                            }
                        } else if (throwable instanceof BindAuthException) {
                            // Shows the server message when present, else the generic text; the
                            // user is not reloaded because the bind did not complete.
                            ToastUtil.showShortToast(!TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "绑定失败");
                            return;
                        } else if (throwable instanceof BindAwardException) {
                            // A BindAwardException only arises after the bind step succeeded, so
                            // the user is still reloaded; without a message the credits-failed
                            // text is shown.
                            ToastUtil.showShortToast(!TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "绑定成功，书币赠送失败，请联系客服");
                            loadUser();//重新加载用户信息
                            return;
                        } else {
                            // Errors from steps outside the two wrapped requests get the generic
                            // failure toast.
                            ToastUtil.showShortToast("绑定失败");
                        }
                    }
                }));
    }

    private int getAwardCount(AuthType authType) {
        // The same count decides both whether requestBindAward runs and which success toast
        // appears.
        return GuestManager.getInstance().getAwardCredits(authType);
    }

    private void saveGuestAccount() {
        // Clears the saved guest record for the current user id; it runs only after a successful
        // phone parse or bind response.
        GuestManager.getInstance().clearGuest(UserManager.getInstance().getCurrentUserId());
    }

    private AuthEntity requestBindToken(String authCode, AuthService authService, AuthType authType) throws BindAuthException {
        AuthEntity bindAuthEntity;
        try {
            // Sends the grant type, a client id, the authorization code and the current access
            // token to the host held in FUSER_HOST.
            HttpResultBean<AuthEntity> result = authService.bindGuestAccount(Config.FUSER_HOST.getValue(), authType.getGrantType(), "YOUR_CLIENT_ID", authCode, UserManager.getInstance().getAccessToken());
            // An unsuccessful result throws with the server's message so the error toast can show
            // it.
            if (result.isSuccess()) {
                bindAuthEntity = result.getValue();
                saveGuestAccount();
            } else {
                BindAuthException e = new BindAuthException(result.getMessage());
                throw e;
            }
        } catch (BindAuthException e) {
            // Rethrown unchanged so the server message survives; the broader catch below would
            // replace it with an empty one.
            throw e;
        } catch (Exception e) {
            // Network or parsing failures become an empty message, which the error handler turns
            // into the generic failure toast.
            throw new BindAuthException("");
        }
        return bindAuthEntity;
    }

    private Boolean requestBindAward(AuthService authService, AuthType authType) throws BindAwardException {
        Boolean result;
        try {
            // The award request is keyed by the type's bind user type, not its grant type.
            HttpResultBean<Boolean> awardResult = authService.guestBindAward(authType.getBindUserType());
            if (awardResult.isSuccess()) {
                result = awardResult.getValue();
            } else {
                // Carries the server message; a thrown exception of any other kind becomes a
                // BindAwardException with no message.
                BindAwardException bindAwardException = new BindAwardException(awardResult.getMessage());
                throw bindAwardException;
            }
        } catch (BindAwardException e) {
            //奖励书币出错
            throw e;
        } catch (Exception e) {
            //奖励书币出错
            throw new BindAwardException();
        }
        return result;
    }

    private void loadUser() {
        addDisposable(Observable.just(true)
                .map(new Function<Boolean, User>() {
                    @Override
                    public User apply(Boolean aBoolean) throws Exception {
                        // Completes login with the entity from the latest bind, on the io thread.
                        return UserManager
                                .getInstance()
                                .completeLogin(authEntity, false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<User>() {
                    @Override
                    public void accept(User user) throws Exception {
                        // Stored so the next click checks the saved guest record against the
                        // refreshed user.
                        currentUser = user;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.warn(tag, "load user exception", throwable);
                    }
                }));
    }
}
