/*
 * Lets the user change their nickname. The title bar's save button passes the field text to
 * updateNickName. That method calls the user service on an IO thread, writes the new name into
 * UserManager's current user on success, and reports each outcome through reportResult. The
 * activity finishes only when the server confirms. The field keeps the filters from its layout and
 * gains a NickNameInputFilter and a 10-character cap, while needRetry carries the previous outcome
 * into each stats event.
 */
package com.lanrera.zxbook.user.account;

import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.InputMethodUtil;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class EditNickNameActivity extends SwipeBackActivity {
    @BindView(R.id.title_view)
    CommonTitleView titleView;
    @BindView(R.id.et_nick_name)
    EditText etNickName;
    @BindView(R.id.iv_clear)
    ImageView ivClear;
    /**
     * True after a failed attempt, so the next stats event is tagged as a retry; only reportResult
     * changes it.
     */
    boolean needRetry;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EditNickNameActivity.class));
    }

    @Override
    public void onExtraSetup() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_nickname;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The text is sent as typed, even when empty; nothing checks it before the request.
        titleView.setRightButton(getString(R.string.save), v -> {
            String result = etNickName.getText().toString();
            updateNickName(result);
        });
        titleView.setBackListener(v -> finish());
        setNickNameFilters();
        InputMethodUtil.showKeyboard(etNickName);
    }

    /**
     * Adds to the filters from the layout rather than replacing them. Filters run in array order,
     * so NickNameInputFilter sees input before the length cap trims it to 10 chars.
     */
    private void setNickNameFilters() {
        InputFilter[] filters = etNickName.getFilters();
        List<InputFilter> filterList = new ArrayList<>(Arrays.asList(filters));
        filterList.add(new NickNameInputFilter());
        filterList.add(new InputFilter.LengthFilter(10));
        // The list is two longer than the old array, so toArray allocates a new array of the right
        // size.
        etNickName.setFilters(filterList.toArray(filters));
    }

    private void updateNickName(String nickname) {
        // An exception here skips the success path and reaches the error consumer below, which
        // shows the generic failure text and reports a failure.
        Observable.fromCallable((Callable<Boolean>) () -> {
            HttpResultBean<Boolean> result = ApiClient.getInstance().getService(UserService.class).updateNickName(Config.FUSER_HOST.getValue(), nickname);
            boolean success = false;
            // success stays false when the response, its success flag or its value is missing; a
            // value of false from the server also counts as failure.
            if (result != null && result.isSuccess() && result.getValue() != null) {
                success = result.getValue();
            }
            if (success) {
                // With no cached user the server change still counts as success, but nothing local
                // is updated.
                User user = UserManager.getInstance().getCurrentUser();
                if (user != null) {
                    user.nickname = nickname;
                    UserManager.getInstance().setCurrentUser(user);
                }
                reportResult(true);
            } else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
                // A non-empty server message is shown in place of the generic failure text.
                ToastUtil.showShortToast(result.getMessage());
                reportResult(false);
            } else {
                ToastUtil.showShortToast(getString(R.string.nickname_update_fail));
                reportResult(false);
            }
            return success;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(success -> {
                    // Runs after observeOn, so it is on the main thread; on failure the screen
                    // stays open for the user to edit and save again.
                    if (success) {
                        finish();
                    }
                }).subscribe(ignored -> {
                }, throwable -> {
                    ToastUtil.showShortToast(getString(R.string.nickname_update_fail));
                    reportResult(false);
                });
    }

    /**
     * Reads needRetry before updating it, so each event describes the attempt just made. Example:
     * a failure then a success sends result=false,retry=false and then result=true,retry=true, and
     * needRetry ends false.
     */
    private void reportResult(boolean isSuccess) {
        Map<String, String> params = new HashMap<>();
        params.put("result", String.valueOf(isSuccess));
        params.put("retry", String.valueOf(needRetry));
        needRetry = !isSuccess;
        StatsUtils.onEvent("edit_nickname", null, params);
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard opened in initView while etNickName is still bound.
        InputMethodUtil.hideKeyboard(etNickName);
        super.onDestroy();
    }

    @OnClick(R.id.iv_clear)
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_clear) {
            etNickName.setText("");
        }
    }
}
