/*
 * Swipe-back activity that shows a web page in a HybridFragment placed in fl_content below a
 * CommonTitleView. While alive it answers two global registrations made in initViews: the
 * ActionBarProvider factory returns this activity as the ActionBarController, so hybrid pages can
 * set the title bar, and ShareManager calls back into onShare. onShare adds a share button whose
 * panel turns the page's ShareInfoH5 into a platform-specific ShareInfo, shares it and reports a
 * statistics event. onDestroy undoes both registrations.
 */
package com.lanrera.zxbook.base.arch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.hybrid.actionbar.ActionBarProvider;
import com.lanrera.android.hybrid.actionbar.impl.ActionBarController;
import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareH5Listener;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareInfoH5;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformCallback;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;

public class WebViewActivity extends SwipeBackActivity implements ActionBarController, ShareH5Listener {
    private String url;
    FrameLayout contentContainer;
    CommonTitleView titleView;
    private String title;
    private ShareInfoH5 shareInfo;

    /**
     * Extras written here are read back in initViews, where intent_refresh_enable falls back to
     * true when absent.
     */
    public static void start(Context context, String url, String title, boolean isRefreshEnable) {
        Intent systemSettingIntent = new Intent(context, WebViewActivity.class);
        systemSettingIntent.putExtra("intent_url", url);
        systemSettingIntent.putExtra("intent_title", title);
        systemSettingIntent.putExtra("intent_refresh_enable", isRefreshEnable);
        context.startActivity(systemSettingIntent);
    }

    public static void start(Context context, String url, String title) {
        start(context, url, title, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activitiy_webview;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ShareManager.getInstance().setCallback(this);
        // The factory ignores its activity argument and always returns this instance; the
        // registration is global, so the most recently initialised WebViewActivity answers every
        // controller request until the factory is reset.
        ActionBarProvider.setActionBarFactory(new ActionBarProvider.ActionBarFactory() {
            @Override
            public ActionBarController createController(Activity activity) {
                return WebViewActivity.this;
            }
        });

        titleView = findViewById(R.id.ctv_title);
        contentContainer = findViewById(R.id.fl_content);
        url = getIntent().getStringExtra("intent_url");
        final HybridFragment fragment = HybridFragment.newInstance(new BundleBuilder()
                .setUrl(url)
                .setRefreshEnable(getIntent().getBooleanExtra("intent_refresh_enable", true))
                .setWebContentsDebugEnabled(BuildFlags.isLocalRelease)
                .create());
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
        title = getIntent().getStringExtra("intent_title");
        titleView.setTitle(title);

        // Tapping the title bar's back control reloads the hybrid page instead of closing the
        // activity.
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.refreshContent();
            }

        });
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onDestroy() {
        Logger2.debug(tag, "onDestroy() called");
        // The factory reset here and the callback cleared after super.onDestroy undo both
        // registrations made in initViews.
        ActionBarProvider.resetActionBarFactory();
        super.onDestroy();
        ShareManager.getInstance().clearCallback();
    }

    @Override
    public void setBackgroundDrawable(@Nullable Drawable d) {

    }

    @Override
    public void setTitle(CharSequence title) {
        // Empty or null titles from the page are ignored, so the title passed at launch stays.
        if (!TextUtils.isEmpty(title)) {
            this.title = title.toString();
            titleView.setTitle(title.toString());
        }

    }

    @Override
    public void setSubtitle(CharSequence subtitle) {

    }

    @Override
    public void setHomeAsUpIndicator(Drawable indicator) {

    }

    @Override
    public void setHomeAsUpEnabled(boolean enable) {

    }

    @Override
    public void setHomeButtonEnabled(boolean enable) {

    }

    @Override
    public void setShowHomeEnabled(boolean enable) {

    }

    @Override
    public void setNavigationMode(int mode) {

    }

    @Override
    public void hide() {

    }

    @Override
    public void show() {

    }

    private void showSharePanel() {
        final ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new SharePlatformCallback() {
            @Override
            public void onPlatformSelected(SharePlatform sharePlatform) {
                // Copies the page-provided fields into a new ShareInfo bound to the chosen
                // platform; shareInfo is read at selection time, so a later onShare call changes
                // what is shared.
                ShareInfo shareInfoPlatform = new ShareInfo(sharePlatform);
                shareInfoPlatform.setTitle(shareInfo.title);
                shareInfoPlatform.setText(shareInfo.text);
                shareInfoPlatform.setTitleUrl(shareInfo.titleUrl);
                shareInfoPlatform.setImgUrl(shareInfo.imgUrl);
                shareInfoPlatform.setMark(shareInfo.mark);
                ShareManager.getInstance().share(shareInfoPlatform);
                shareDialog.dismiss();
                // The share is recorded under share_activity with the page's id, the platform name
                // and the page type.
                HashMap<String, String> map = new HashMap<>();
                map.put("id", shareInfo.id);
                map.put("platform", sharePlatform.name());
                map.put("type", shareInfo.pageType);
                StatsUtils.onEvent("share_activity", "H5", map);
            }
        });
        shareDialog.show();
    }

    @Override
    public void onShare(ShareInfoH5 shareInfo) {
        this.shareInfo = shareInfo;
        // A null ShareInfoH5 adds no button, but a button added by an earlier call remains, so its
        // click handler checks the field again and shows share_fail when it is null.
        if (this.shareInfo != null) {
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.ic_share_black);
            titleView.setRightView(image);
            titleView.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsUtils.reportEventOnPage("click_activity_share_button", "H5");
                    if (WebViewActivity.this.shareInfo != null) {
                        showSharePanel();
                    } else {
                        ToastUtil.showShortToast(R.string.share_fail);
                    }

                }
            });
        }
    }

}
