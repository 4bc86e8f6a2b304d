/*
 * Hosts a hybrid page in a support fragment with pull-to-refresh. onCreateView inflates the
 * WebView and refresh layout. onActivityCreated copies the arguments into an Intent and starts a
 * HybridController on it, and the fragment lifecycle, the home button and activity results are
 * then forwarded to that controller. The deprecated createMe factories all pack their values
 * through BundleBuilder into those same argument keys.
 */
package com.lanrera.android.hybrid.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrera.android.hybrid.R;
import com.lanrera.android.hybrid.HybridWebViewClient;

/**
 * A support {@link Fragment} that shows a hybrid web page.
 */
@Keep
public class HybridFragments extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mRefreshLayout;
    protected WebView mWebView;
    protected HybridController hybridController;

    public static Fragment newInstance(Bundle args) {
        Fragment fragment = new HybridFragments();
        fragment.setArguments(args);
        return fragment;
    }

    @Deprecated
    public static Fragment createMe(String url, boolean setActionBar, String show,
                                    String title, String subTitle, String color, int supportFlag, String hybridClassName,
                                    boolean webContentsDebugEnabled) {
        // Every createMe overload ends here, so the argument keys match what newInstance callers
        // supply.
        return newInstance(new BundleBuilder().setUrl(url).setSetActionBar(setActionBar).setShow(show)
                .setTitle(title).setSubTitle(subTitle).setColor(color).setSupportFlag(supportFlag)
                .setHybridClassName(hybridClassName).setWebContentsDebugEnabled(webContentsDebugEnabled).create());
    }

    @Deprecated
    public static Fragment createMe(String url, boolean setActionBar, String show,
                                    String title, String subTitle, String color, String hybridClassName,
                                    boolean webContentsDebugEnabled) {
        return createMe(url, setActionBar, show, title, subTitle, color,
                HybridWebViewClient.SUPPORT_FLAG_ALL, hybridClassName, webContentsDebugEnabled);
    }

    @Deprecated
    public static Fragment createMe(String url, boolean setActionBar, String show,
                                    String title, String subTitle, String color, boolean webContentsDebugEnabled) {
        // This overload passes no hybrid class name, so HybridController reads null for it.
        return createMe(url, setActionBar, show, title, subTitle, color,
                HybridWebViewClient.SUPPORT_FLAG_ALL, null, webContentsDebugEnabled);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.zx_web_site_layout, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.web_container);
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.zx_theme_color);
        // The fragment is its own refresh listener until setOnRefreshListener replaces it.
        mRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //do nothing here, because I have nothing to save.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // A fragment created without setArguments fails here; WebSiteActivityForAndroid always
        // supplies a Bundle, empty when the intent has none.
        if (args == null) {
            throw new IllegalArgumentException("argument must not null");
        }

        // onActivityCreated runs after onCreateView, so mWebView is already set when the
        // controller is built.
        hybridController = new HybridController(getActivity(), mWebView);
        // A plain Intent has no scheme, so HybridController reads every value from these extras
        // and never from a URI query.
        Intent intent = new Intent();
        intent.putExtras(args);
        hybridController.start(intent);
        // A missing key reads as false, so refresh stays off unless the arguments carry
        // refreshEnable=true.
        enableRefresh(args.getBoolean("refreshEnable"));


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action-bar up button goes to the hybrid's onBackPressed; for Hybrid, MBack
            // either consumes it or the activity finishes.
            hybridController.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        hybridController.resume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        hybridController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // The controller pauses before the fragment, so the page hears the pause while the
        // fragment is still resumed.
        hybridController.pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The hybrid is torn down with the view that owns its WebView; a later onCreateView and
        // onActivityCreated build a fresh controller.
        hybridController.destroy();
        super.onDestroyView();
    }

    /**
     * 是否开启下拉刷新
     */

    public void enableRefresh(boolean enabled) {
        mRefreshLayout.setEnabled(enabled);
    }

    /**
     * Replacing the listener stops onRefresh below from running, so the new listener must reload
     * and call updateFinish itself.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(listener);
    }

    @Override
    public void onRefresh() {
        // WebView.reload is asynchronous, so the spinner stops at once rather than when the page
        // finishes loading.
        mWebView.reload();
        updateFinish();
    }

    /**
     * 刷新完毕
     */
    public void updateFinish() {
        mRefreshLayout.setRefreshing(false);
    }

}
