/*
 * Trampoline Activity. IntentBuilder packs page options into extras and targets this Activity. On
 * create, this Activity forwards the same Intent to the class returned by ActionBarProvider and
 * finishes itself.
 */
package com.lanrera.android.hybrid;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.actionbar.ActionBarProvider;
import com.lanrera.android.hybrid.utils.UiUtils;

public class WebSiteActivity extends Activity {

    /**
     * Builds the same Intent through IntentBuilder. The actionBar string is passed through and
     * later compared with "true".
     */
    @Deprecated
    public static void start(Context context, String url, String title, String subTitle, String actionBar, String navigationColor, int flags, String color, boolean showLoadingView) {
        WebSiteActivity.IntentBuilder builder = new WebSiteActivity.IntentBuilder(context);
        builder.setUrl(url).setTitle(title).setSubTitle(subTitle).setShow(actionBar).setNavigationColor(navigationColor).setSupportFlag(flags).setColor(color).setShowLoadingView(showLoadingView);
        builder.start();
    }

    @Deprecated
    public static void start(Context context, String url, String title, String subTitle, String actionBar, String navigationColor, boolean showLoadingView) {
        // 65535 enables both overlay states, and a null color leaves the action bar background
        // unchanged.
        start(context, url, title, subTitle, actionBar, navigationColor, 65535, null, showLoadingView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 24, immersive mode with a hidden navigation bar is requested on the decor view
        // before the window flags are set.
        if (Build.VERSION.SDK_INT < 24) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        UiUtils.initWindowFlags(this);

        // The platform action bar of this short-lived Activity is hidden.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent intent = getIntent();
        // setClass keeps every extra and flag while redirecting the Intent to the provider's
        // Activity.
        intent.setClass(this, ActionBarProvider.getActivityClass());
        startActivity(intent);
        // finish keeps this trampoline off the back stack.
        finish();
    }

    public static class IntentBuilder extends BundleBuilder {

        protected Context context;

        public IntentBuilder(Context context) {
            this.context = context;
        }

        public Intent createIntent() {
            Intent intent = new Intent(context, WebSiteActivity.class);
            // setActionBar is written after the builder's extras, so it overrides any value the
            // bundle held for that key.
            intent.putExtras(create());

            intent.putExtra("setActionBar", true);

            return intent;
        }

        public void start() {
            Intent intent = createIntent();
            // NEW_TASK allows starting from a context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
