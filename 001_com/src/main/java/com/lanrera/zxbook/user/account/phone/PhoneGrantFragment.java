/*
 * Screen where the user enters a phone number and an SMS code, requests the code and then submits
 * both to AuthService. The "type" argument selects guest binding, account switching or plain
 * login. Both network calls run their map step on the io scheduler and deliver results on the main
 * thread, and the subscriptions go through addDisposable. On success the AuthEntity JSON goes to
 * PhoneAuthority.notifySuccess and the activity finishes; onDestroy reports a cancel unless
 * loginSucceeded was set. codeSent, countdownSeconds, handler and CountdownTask together keep the
 * code button disabled for about 30 seconds after a successful code request.
 */
package com.lanrera.zxbook.user.account.phone;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.account.BindAuthException;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.a.GuestManager;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 手机授权
 *
 */

public class PhoneGrantFragment extends BaseFragment {

    /**
     * Starts TitleActivity with the title and type extras, using request code 200 for the result.
     */
    public static void launch(Activity activity,String title,String type) {
        Intent intent = new Intent(activity, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 200);
    }

    @BindView(R.id.btn_phone_login)
    TextView btnPhoneLogin;  //注册/登录的按钮
    @BindView(R.id.et_input_phone_num)
    EditText etInputPhoneNum;
    @BindView(R.id.et_input_verify_code)
    EditText etInputVerifyCode;
    @BindView(R.id.btn_get_verity_code)
    TextView btnGetVerityCode;
    /**
     * Shown when isPhoneNumberValid fails, and hidden again on any edit of the phone number.
     */
    @BindView(R.id.tip_enter_right_num)
    TextView tipEnterRightNum;

    /**
     * Bound to the main looper, so CountdownTask updates the button on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Starts at 30 in runCountdown, and CountdownTask displays the value before decrementing it.
     */
    private int countdownSeconds;
    private Runnable countdownTask = new CountdownTask();
    /**
     * Set only when a code request reports success, and cleared when the countdown ends. While true, the callback in
     * requestValidateCode leaves the button unclickable and CountdownTask makes it clickable
     * again.
     */
    private boolean codeSent;

    /**
     * Assigned in loadData; the request methods need it to be set before they run.
     */
    private AuthService authService;
    /**
     * "phone_bind" and "phone_switch_account" select their own service calls, and any other value,
     * including null, takes the plain login call.
     */
    private String loginType;
    /**
     * Set after a successful authentication so that onDestroy does not also report a cancel.
     */
    private boolean loginSucceeded;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_phone_login;
    }

    @Override
    public void initViews(View view) {
        Bundle arguments = getArguments();
        // Without arguments, loginType stays null and the button keeps its text from the layout.
        if (arguments != null) {
            loginType = arguments.getString("type");
            btnPhoneLogin.setText(ResourceUtil.getString("phone_bind".equals(loginType) ? R.string.bind
                    : R.string.login));
        }
        addListeners();
        reportPageView();
    }

    private void reportPageView() {
        Map<String,String> map = new HashMap<>();
        map.put("type",loginType);
        StatsUtils.pageExposed("page_phone_grant", map);
    }

    private void addListeners() {
        etInputPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit hides the error tip; validity is checked again only when a button is
                // clicked.
                tipEnterRightNum.setVisibility(View.INVISIBLE);
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
        etInputVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        btnGetVerityCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid number shows the tip and sends no request.
                if (isPhoneNumberValid()) {
                    requestValidateCode();
                }
            }
        });

        btnPhoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state acts as the enabled flag, and clearing it before authenticate
                // blocks a second submit until the error consumer selects the button again.
                if (btnPhoneLogin.isSelected() && isPhoneNumberValid()) {
                    btnPhoneLogin.setSelected(false);
                    authenticate();
                }
            }
        });

    }

    /**
     * Sends the trimmed code and phone number to one of three AuthService calls chosen by
     * loginType. A response without an AuthEntity is turned into an error so that success and
     * failure each have one handler.
     */
    private void authenticate() {
        addDisposable(
                Observable.just(true)
                        .map(new Function<Boolean, HttpResultBean<AuthEntity>>() {
                            @Override
                            public HttpResultBean<AuthEntity> apply(Boolean bool) throws Exception {
                                HttpResultBean<AuthEntity> bean;
                                if ("phone_bind".equals(loginType)) {
                                    Logger2.debug(tag ,"go bind method");
                                    bean = authService.bindGuestAccount(
                                            Config.FUSER_HOST.getValue(),
                                            AuthType.PHONE.getGrantType(),
                                            "YOUR_CLIENT_ID",
                                            etInputVerifyCode.getText().toString().trim(),
                                            etInputPhoneNum.getText().toString().trim(),
                                            UserManager.getInstance().getAccessToken()
                                    );

                                } else if ("phone_switch_account".equals(loginType)) {
                                    // For account switching the server is also told whether a
                                    // guest account is saved for the current user.
                                    long userId = UserManager.getInstance().getCurrentUserId();
                                    boolean hasSavedGuest = GuestManager.getInstance().hasSavedGuest(userId);
                                    bean = authService.switchLogin(
                                            Config.FUSER_HOST.getValue(),
                                            AuthType.PHONE.getGrantType(),
                                            "YOUR_CLIENT_ID",
                                            etInputVerifyCode.getText().toString().trim(),
                                            etInputPhoneNum.getText().toString().trim(),
                                            hasSavedGuest,
                                            UserManager.getInstance().getAccessToken()
                                    );
                                } else {
                                    bean = authService.validatePhoneToken(
                                            Config.FUSER_HOST.getValue(),
                                            AuthType.PHONE.getGrantType(),
                                            "YOUR_CLIENT_ID",
                                            etInputVerifyCode.getText().toString().trim(),
                                            etInputPhoneNum.getText().toString().trim()
                                    );
                                }
                                return bean;

                            }
                        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<HttpResultBean<AuthEntity>>() {
                            @Override
                            public void accept(HttpResultBean<AuthEntity> authEntityHttpResultBean) throws Exception {
                                Logger2.debug(tag , "authEntityHttpResultBean");
                                AuthEntity authEntity = authEntityHttpResultBean.getValue();
                                // A throw here is routed by RxJava to the error consumer below,
                                // which selects the button again and shows this server message.
                                if (authEntity == null) {
                                    throw new BindAuthException(authEntityHttpResultBean.getMessage());
                                } else {
                                    PhoneAuthority.getInstance().notifySuccess(JsonUtil.toJson(
                                            authEntity
                                    ));
                                    // The activity is destroyed only after this callback returns,
                                    // so loginSucceeded is already true when onDestroy checks it.
                                    getActivity().finish();
                                    loginSucceeded = true;
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Logger2.logError(tag ,throwable);
                                btnPhoneLogin.setSelected(true);
                                // When offline, the network toast takes priority over any error
                                // message.
                                if (!NetworkMonitor.getInstance().isConnected()) {
                                    ToastUtil.showShortToast(R.string.network_exception);
                                    return;
                                }
                                // An empty message or a NullPointerException falls back to the
                                // generic bind failure text.
                                if (!TextUtils.isEmpty(throwable.getMessage()) && !(throwable instanceof NullPointerException)) {
                                    ToastUtil.showShortToast(throwable.getMessage());
                                } else {
                                    ToastUtil.showShortToast(ResourceUtil.getString(R.string.bind_fail_tip));
                                }
                            }
                        })
        );
    }

    private void updateLoginButton() {
        String phoneNum = etInputPhoneNum.getText().toString();
        String verifyCode = etInputVerifyCode.getText().toString();
        // Uses the untrimmed text, so whitespace-only input still selects the button, while the
        // request itself trims the values.
        boolean enable = !TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(verifyCode);
        btnPhoneLogin.setSelected(enable);
    }

    private void startCountdown() {
        runCountdown();
    }

    private void runCountdown() {
        // Posts immediately: the runs show "30s" down to "1s" one second apart, and the 31st run
        // restores the button.
        countdownSeconds = 30;
        handler.post(countdownTask);
    }

    /**
     * Removes any pending run and drops the task reference.
     */
    private void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        if (countdownTask != null) {
            countdownTask = null;
        }
    }

    private boolean isPhoneNumberValid() {
        String phoneNum = etInputPhoneNum.getText().toString().trim();
        // Only the trimmed length is checked: exactly 11 characters passes, and the characters
        // themselves are not inspected.
        boolean valid = !TextUtils.isEmpty(phoneNum) && phoneNum.length() == 11;
        tipEnterRightNum.setVisibility(valid ? View.INVISIBLE : View.VISIBLE);
        return valid;
    }

    private void requestValidateCode() {
        // Made clickable again either by doFinally after a failure or by CountdownTask once the
        // countdown ends.
        btnGetVerityCode.setClickable(false); //请求验证码过程中不能点击
        addDisposable(Observable.just(true)
                .map(new Function<Boolean, HttpResultBean<Boolean>>() {
                    @Override
                    public HttpResultBean<Boolean> apply(Boolean b) throws Exception {
                        String guestCode = DeviceUtils.getGuestDeviceId();
                        if (TextUtils.isEmpty(guestCode)) {
                            // A fixed placeholder is sent when no device id is available.
                            guestCode = "can_not_get_did";
                        }
                        String encryptedGuestCode = GuestManager.getInstance().encryptDeviceInfo(guestCode);
                        HttpResultBean<Boolean> bean = authService.getValidateCode(
                                Config.FUSER_HOST.getValue(),
                                AuthType.PHONE.getGrantType(),
                                "YOUR_CLIENT_ID",
                                etInputPhoneNum.getText().toString().trim(),
                                encryptedGuestCode);
                        // A success flag with a null or false value becomes ValidateCodeException,
                        // which ends up in the error consumer with the generic failure toast.
                        if(bean.isSuccess() && (bean.getValue() == null || !bean.getValue())){
                            throw new ValidateCodeException();
                        }
                        return bean;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        //请求成功时需要在倒计时结束后再可点击,在倒计时任务中会设置btn可点击,所以此处只需要在请求失败时设置该属性
                        if (!codeSent) {
                            btnGetVerityCode.setClickable(true);
                        }
                    }
                }).subscribe(new Consumer<HttpResultBean<java.lang.Boolean>>() {
                    @Override
                    public void accept(HttpResultBean<java.lang.Boolean> booleanHttpResultBean) throws Exception {
                        if (booleanHttpResultBean.isSuccess()) {
                            codeSent = true;
                            ToastUtil.showShortToast(ResourceUtil.getString(R.string.get_validate_code_success));
                            startCountdown();
                        } else {
                            // An unsuccessful response leaves codeSent false, so doFinally makes
                            // the button clickable again.
                            ToastUtil.showShortToast(booleanHttpResultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logError(tag ,throwable);
                        ToastUtil.showShortToast(ResourceUtil.getString(R.string.get_validate_code_failed));
                    }
                })
        );
    }

    @Override
    public void loadData() {
        authService = ApiClient.getInstance().getService(AuthService.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports a cancel to PhoneAuthority before the countdown is stopped.
        notifyCancelUnlessLoggedIn();
        stopCountdown();
    }

    public void notifyCancelUnlessLoggedIn() {
        if (!loginSucceeded) {
            PhoneAuthority.getInstance().notifyCancel();
        }
    }

    /**
     * While seconds remain, each run shows the count, decrements it and reposts itself after 1000
     * ms; at zero it restores the text, colour and clickability and clears codeSent.
     */
    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            if (countdownSeconds > 0) {
                btnGetVerityCode.setText(String.format(Locale.SIMPLIFIED_CHINESE, "%ds", countdownSeconds));
                btnGetVerityCode.setTextColor(ResourceUtil.getColor(R.color.color_black_20));
                countdownSeconds--;
                handler.postDelayed(countdownTask, 1000);
            } else {
                btnGetVerityCode.setText(ResourceUtil.getString(R.string.get_verify_code));
                btnGetVerityCode.setTextColor(ResourceUtil.getColor(R.color.main_theme_color));
                codeSent = false;
                btnGetVerityCode.setClickable(true);
            }
        }
    }
}
