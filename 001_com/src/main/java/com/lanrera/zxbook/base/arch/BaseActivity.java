/*
 * Base for the app's activities: onCreate runs a fixed sequence of onPreCreate, layout inflation,
 * view binding, initViews, initData, then status bar styling, which subclasses shape by overriding
 * getLayoutId and the boolean switches. Subscriptions passed to addDisposable are kept together
 * and cleared in onDestroy along with the view binding. onResume and onPause report page start and
 * stop to StatsUtils under getPageName. A back press goes first to an optional
 * BackPressInterceptor, which BaseFragment registers on attach, and falls through to the default
 * handling when none is set or it returns false.
 */
package com.lanrera.zxbook.base.arch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;

public abstract class BaseActivity extends AppCompatActivity {
    private Unbinder unbinder;
    private CompositeDisposable disposables;
    private BackPressInterceptor backPressInterceptor;

    /**
     * Runtime simple class name, so a WebViewActivity instance logs and reports as
     * "WebViewActivity"; TAG holds the same string.
     */
    public final String tag = getClass().getSimpleName();
    public final String TAG = tag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so whatever a subclass does here precedes the framework's
        // own creation steps.
        onPreCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Created before initViews and initData so both may already call addDisposable.
        disposables = new CompositeDisposable();
        // A layout id of 0 skips setContentView and leaves the content to the subclass; binding
        // still runs.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        unbinder = ButterKnife.bind(this);
        initViews(savedInstanceState);
        initData();
        if (isImmersiveEnabled() && StatusBarUtils.isSupported()) {
            StatusBarUtils.setImmersive(this);
            StatusBarUtils.setTranslucent(this, isTranslucentStatusBar());
            StatusBarUtils.setLightStatusBar(this, isLightStatusBar());
        }
    }

    protected void onPreCreate(Bundle savedInstanceState) {
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    public boolean isLightStatusBar() {
        return true;
    }

    public boolean isImmersiveEnabled() {
        return true;
    }

    protected boolean isTranslucentStatusBar() {
        return true;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public abstract void initData();

    @Override
    protected void onPause() {
        super.onPause();

        // 页面统计
        StatsUtils.onPageStop(getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 页面统计
        StatsUtils.onPageStart(getPageName());

        MemoryUtil.logMemory("onActivityResumed: " + tag);
    }

    protected String getPageName() {
        return tag;
    }

    public BackPressInterceptor getBackPressInterceptor() {
        return backPressInterceptor;
    }

    public void setBackPressInterceptor(BackPressInterceptor backPressInterceptor) {
        this.backPressInterceptor = backPressInterceptor;
    }

    @Override
    public void onBackPressed() {
        // An interceptor returning true consumes the press; false or no interceptor lets the
        // default back handling run.
        if (backPressInterceptor == null || !backPressInterceptor.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    interface BackPressInterceptor {
        boolean handleBackPressed();
    }
}
