/*
 * Hosts the welfare page, a web link shown in a child HybridFragment. On loading it reuses the
 * link stored by SigninManager. When none is stored or a refresh is due, it fetches sign-in info
 * on an IO thread, saves the returned link and then shows it. A missing link shows the empty
 * state, a failed fetch removes the loading view, and retry repeats the fetch. Once data has
 * loaded, visibility changes go to SigninManager, and each time the page is shown an exposure stat
 * is recorded and the status bar is set to light.
 */
package com.lanrera.zxbook.user.welfare;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.HybridFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.signin.SigninApiService;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

public class WelfareFragment extends BaseFragment implements StateLayout.OnRetryClickListener {
    private StateLayout stateLayout;
    /**
     * Holds the base link from the server or the store; showWebPage replaces it with the copy that
     * carries source=1.
     */
    private String url;
    private HybridFragment hybridFragment;
    /**
     * Set on the first loadData; until then, hide and show changes are not forwarded to
     * SigninManager.
     */
    private boolean initialized = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_welfare;
    }

    @Override
    public void initViews(View view) {
        FrameLayout flTitle = view.findViewById(R.id.fl_title);
        // Top padding equal to the status bar height keeps the title below it.
        flTitle.setPadding(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
        stateLayout = view.findViewById(R.id.state_layout);
        stateLayout.setOnRetryClickListener(this);
        StatusBarUtils.setLightStatusBar(activity,true);
    }

    @Override
    public void loadData() {
        initialized = true;
        url = SigninManager.getInstance().getUrl();
        if (TextUtils.isEmpty(url) || SigninManager.getInstance().shouldRefresh()) {
            // A stored link is dropped when a refresh is due, so the page is not shown from it.
            url = null;
            stateLayout.showLoading();
            loadSigninInfo();
        } else {
            showWebPage();
        }
    }

    private void loadSigninInfo() {
        // Single.just feeds the map so the blocking sign-in call runs on the IO scheduler set
        // below. A null value from getValue makes RxJava's map report an error, so that case
        // reaches the error consumer, not the null check.
        addDisposable(Single.just(true).map(new Function<Boolean, SigninInfo>() {
            @Override
            public SigninInfo apply(Boolean aBoolean) throws Exception {
                Logger2.debug(tag, "load signin");
                return ApiClient.getInstance().getService(SigninApiService.class).getSigninStatus().getValue();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SigninInfo>() {
                    @Override
                    public void accept(SigninInfo signinInfo) throws Exception {
                        // The loading state is cleared before either the empty view or the page
                        // appears.
                        stateLayout.clear();
                        if (signinInfo == null || signinInfo.linkInfo == null || TextUtils.isEmpty(signinInfo.linkInfo.url)) {
                            stateLayout.showEmpty();
                        } else {
                            url = signinInfo.linkInfo.url;
                            // The enableRefresh flag from the link info is saved alongside the
                            // link.
                            SigninManager.getInstance().saveUrl(url, signinInfo.linkInfo.enableRefresh);
                            showWebPage();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(tag, "load signin error", throwable);
                        stateLayout.dismissLoadingOnError();
                    }
                }));
    }

    private void showWebPage() {
        // enableRefresh is read from the link as received and defaults to true when absent; a
        // value such as "false" or "0" turns page refresh off.
        Uri uri = Uri.parse(url);
        // appendQueryParameter adds a parameter rather than replacing it, so a link that already
        // has source ends up with two.
        url = uri.buildUpon().appendQueryParameter("source", "1").build().toString();
        boolean enableRefresh = uri.getBooleanQueryParameter("enableRefresh", true);
        Logger2.debug(tag, "fillView: " + url);
        hybridFragment = HybridFragment.newInstance(new BundleBuilder()
                .setUrl(url)
                .setRefreshEnable(enableRefresh)
                .setWebContentsDebugEnabled(BuildFlags.isLocalRelease)
                .create());
        // replace drops any earlier page fragment. commitAllowingStateLoss lets the commit go
        // through even after state is saved, for example when the fetch returns late.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, hybridFragment).commitAllowingStateLoss();
    }

    @Override
    public void onRetryClick() {
        stateLayout.showLoading();
        loadSigninInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (initialized) {
            // Passes true when the fragment becomes shown.
            SigninManager.getInstance().notifyVisibility(!hidden);
        }
        if (!hidden) {
            StatsUtils.pageExposedWithoutProps("welfare");
            StatusBarUtils.setLightStatusBar(activity,true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.pageExposedWithoutProps("welfare");
        }
    }
}
