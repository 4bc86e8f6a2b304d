/*
 * Hosts the FAQ web page in a hybrid fragment and opens the feedback form when the feedback view
 * is tapped. It also looks up the current user id on an io thread. A hidden volume-key gesture,
 * five volume-down presses then five volume-up presses, toggles CrashHandler's heap dump on OOM
 * and shows a toast with the new state.
 */
package com.lanrera.zxbook.user.feedback;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.HybridFragments;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.CrashHandler;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助与反馈
 */
public class HelpAndFeedbackActivity extends SwipeBackActivity {

    /**
     * Bound by HelpAndFeedbackActivity_ViewBinding; its back action finishes the activity.
     */
    @BindView(R.id.ctv_help_and_feedback)
    CommonTitleView mCtvTitle;

    /**
     * Boxed so it stays null until the background lookup delivers a value, and stays null if that
     * lookup fails.
     */
    private Long userId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_and_feedback;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        mCtvTitle.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The FAQ URL from Config is passed through BundleBuilder to the hybrid fragment, which is
        // added into fl_content.
        String urlStr = Config.FAQ_URL_V6.getValue();
        BundleBuilder args = new BundleBuilder().setUrl(urlStr);
        Fragment fragment = HybridFragments.newInstance(args.create());
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, fragment)
                .show(fragment)
                .commit();
        // Single.just(true) only starts the chain: getCurrentUserId runs on the io scheduler and
        // the value is stored on the main thread, with the subscription registered through
        // addDisposable.
        addDisposable(io.reactivex.Single.just(true)
                .map(new Function<Boolean, Long>() {
                    @Override
                    public Long apply(Boolean aBoolean) throws Exception {
                        return UserManager.getInstance().getCurrentUserId();
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long value) throws Exception {
                        userId = value;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed lookup is only logged.
                        Logger2.error(TAG, "initData exception : " + e);
                    }
                }));
    }

    /**
     * Wired by the generated binding to clicks on tv_feedback.
     */
    @OnClick
    public void onViewClicked() {
        UserFeedbackActivity.launch(this);
    }

    public static void start(Activity context) {
        context.startActivity(new Intent(context, HelpAndFeedbackActivity.class));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the "faq" page exposure on every onStart, including returns from the feedback
        // form.
        StatsUtils.pageExposedWithoutProps("faq");
    }

    /**
     * Zero means no gesture is in progress; otherwise it holds the elapsedRealtime of the first
     * press counted.
     */
    private long firstKeyPressTime;
    /**
     * Volume key codes in press order; other keys never enter it.
     */
    private List<Integer> keyPattern = new ArrayList<>();

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only volume keys take part; any other key neither adds to nor resets the sequence.
        if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            //计算第一个被监听到的按键到最后一个被监听到的按键时间差（毫秒）
            if (firstKeyPressTime == 0) {
                firstKeyPressTime = SystemClock.elapsedRealtime();
            } else {
                long currentTime = SystemClock.elapsedRealtime();
                long pressTimeInterval = currentTime - firstKeyPressTime;
                // After more than 10,000 ms the sequence restarts, and the current key becomes its
                // first entry with no timestamp. For example, a press at 0 s and one at 11 s clear
                // the list and keep the 11 s key. The next press, at 12 s, then starts the timer.
                if (pressTimeInterval > 10 * 1000) {
                    firstKeyPressTime = 0;
                    keyPattern.clear();
                }
            }
            keyPattern.add(keyCode);
            Logger2.debug(TAG, "onKeyUp: mPattern = " + keyPattern);
            // Reset before toggling so the next gesture begins from an empty list.
            if (isVolumeKeyPattern()) {
                firstKeyPressTime = 0;
                keyPattern.clear();
                if (CrashHandler.isHprofDumpEnabled()) {
                    CrashHandler.disableHprofDump();
                    ToastUtil.showShortToast("已关闭OOM内存分析");
                } else {
                    CrashHandler.enableHprofDump();
                    ToastUtil.showShortToast("已开启OOM内存分析");
                }
            }
        }

        // Always passed on to super, so the volume still changes during the gesture.
        return super.onKeyUp(keyCode, event);
    }

    //前5次监听到的都是"降低音量"5次"增加音量"按键
    private boolean isVolumeKeyPattern() {
        // With length 10, length >> 1 is 5, so indexes 0 to 4 must be volume down and 5 to 9
        // volume up. The check runs only at exactly ten entries. An eleventh press means no match
        // until the 10-second reset clears the list.
        final int length = 10;
        int count = keyPattern.size();
        if (count == length) {
            for (int i = 0; i < count; i++) {
                Integer integer = keyPattern.get(i);
                if (i < (length >> 1) && integer != KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return false;
                }
                if (i >= (length >> 1) && integer != KeyEvent.KEYCODE_VOLUME_UP) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
