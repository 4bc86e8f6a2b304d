package com.lanrera.zxbook.common.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.LaunchActivity;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.handlers.AdTaskUriHandler;
import com.lanrera.zxbook.common.router.handlers.BindAccountUriHandler;
import com.lanrera.zxbook.common.router.handlers.BookDetailUriHandler;
import com.lanrera.zxbook.common.router.handlers.BookListUriHandler;
import com.lanrera.zxbook.common.router.handlers.BookshelfUriHandler;
import com.lanrera.zxbook.common.router.handlers.BookStoreUriHandler;
import com.lanrera.zxbook.common.router.handlers.CatalogUriHandler;
import com.lanrera.zxbook.common.router.handlers.CoinRechargeUriHandler;
import com.lanrera.zxbook.common.router.handlers.ConditionQueryUriHandler;
import com.lanrera.zxbook.common.router.handlers.DiscountListUriHandler;
import com.lanrera.zxbook.common.router.handlers.DownloadUriHandler;
import com.lanrera.zxbook.common.router.handlers.FeaturedUriHandler;
import com.lanrera.zxbook.common.router.handlers.FeedbackChatUriHandler;
import com.lanrera.zxbook.common.router.handlers.FreeHandler;
import com.lanrera.zxbook.common.router.handlers.ListPageUriHandler;
import com.lanrera.zxbook.common.router.handlers.MainUriHandler;
import com.lanrera.zxbook.common.router.handlers.MemoryDumpUriHandler;
import com.lanrera.zxbook.common.router.handlers.OpenHistoryUriHandler;
import com.lanrera.zxbook.common.router.handlers.PagePayHandler;
import com.lanrera.zxbook.common.router.handlers.PartnerWebsiteHandler;
import com.lanrera.zxbook.common.router.handlers.RankListHandler;
import com.lanrera.zxbook.common.router.handlers.ReaderUriHandler;
import com.lanrera.zxbook.common.router.handlers.RewardVideoHandler;
import com.lanrera.zxbook.common.router.handlers.SearchHandler;
import com.lanrera.zxbook.common.router.handlers.TaskFreeListUriHandler;
import com.lanrera.zxbook.common.router.handlers.TaskHandler;
import com.lanrera.zxbook.common.router.handlers.UserCenterUriHandler;
import com.lanrera.zxbook.common.router.handlers.WebsiteUriHandler;
import com.lanrera.zxbook.common.router.handlers.WelfareUriHandler;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.splash.SplashActivity;
import com.lanrera.zxbook.utils.ActivityTracker;

import java.util.HashSet;
import java.util.Set;

public class UriRouter {
    private static final String TAG = "Router";

    /**
     * Filled once in the static block and read only by dispatchUri. A HashSet has no defined
     * iteration order, so each handler's path must be unique for a lookup to give a predictable
     * result.
     */
    private static Set<UriHandler> sUriHandlers = new HashSet<>();

    static {
        // A handler is reachable only through this set; a new UriHandler that is not added here
        // makes its path end in the "no handler" error.
        sUriHandlers.add(new MainUriHandler());
        sUriHandlers.add(new ReaderUriHandler());
        sUriHandlers.add(new CatalogUriHandler());
        sUriHandlers.add(new SearchHandler());
        sUriHandlers.add(new BookDetailUriHandler());
        sUriHandlers.add(new FeaturedUriHandler());
        sUriHandlers.add(new UserCenterUriHandler());
        sUriHandlers.add(new WebsiteUriHandler());
        sUriHandlers.add(new RankListHandler());
        sUriHandlers.add(new ConditionQueryUriHandler());
        sUriHandlers.add(new BookListUriHandler());
        sUriHandlers.add(new ListPageUriHandler());
        sUriHandlers.add(new BookStoreUriHandler());
        sUriHandlers.add(new DiscountListUriHandler());
        sUriHandlers.add(new TaskFreeListUriHandler());
        sUriHandlers.add(new OpenHistoryUriHandler());
        sUriHandlers.add(new BookshelfUriHandler());
        sUriHandlers.add(new WelfareUriHandler());
        sUriHandlers.add(new CoinRechargeUriHandler());
        sUriHandlers.add(new TaskHandler());
        sUriHandlers.add(new PagePayHandler());
        sUriHandlers.add(new FreeHandler());
        sUriHandlers.add(new RewardVideoHandler());
        sUriHandlers.add(new BindAccountUriHandler());
        sUriHandlers.add(new FeedbackChatUriHandler());
        sUriHandlers.add(new DownloadUriHandler());
        sUriHandlers.add(new MemoryDumpUriHandler());
        sUriHandlers.add(new AdTaskUriHandler());
        sUriHandlers.add(new PartnerWebsiteHandler());
    }

    public static boolean handleIntent(Context context, Intent intent) {
        Logger2.info(TAG, "handleIntent: intent = " + intent);
        if (intent == null) {
            Logger2.error(TAG, "handleIntent: intent = null");
            return false;
        }
        Uri data = intent.getData();
        // The _URI_ extra is used only when the intent has no data, so data wins when both are
        // set.
        if (data == null && intent.getStringExtra("_URI_") != null) {
            data = Uri.parse(intent.getStringExtra("_URI_"));
        }
        return handleUri(context, data);
    }

    public static boolean handleUri(Context context, Uri uri) {
        Logger2.info(TAG, "handleUri: data = " + uri);
        // A null uri, for example from an intent with neither data nor an _URI_ extra, returns
        // false without reporting anything.
        if (uri == null) {
            Logger2.error(TAG, "handleIntent: data = null");
            return false;
        }
        String source = uri.getQueryParameter("source");
        String type = uri.getQueryParameter("type");
        // Report the jump once and mark the uri so it is not reported again
        boolean hasReported = uri.getBooleanQueryParameter("_hasExpose", false);
        if (!hasReported) {
            String to = uri.getPath();
            String cp = uri.getHost();
            StatsUtils.reportJumpSource(to, source, type, context.getPackageName(), cp);
            // The marker travels with the uri into every later launch. When the same uri comes
            // back here, for example replayed by RouterLoginActivity after CoinRechargeUriHandler
            // sent it there, getBooleanQueryParameter returns true and the jump is not reported a
            // second time.
            uri = uri.buildUpon().appendQueryParameter("_hasExpose", Boolean.TRUE.toString()).build();
        }

        String scheme = uri.getScheme();
        // Web links skip the app-host check below and always open in WebViewActivity, returning
        // true.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            WebViewActivity.start(context, uri.toString(), null);
            return true;
        } else if ("packageName".equals(uri.getHost()) || context.getPackageName().equals(uri.getHost())) {
            uri = uri.buildUpon().authority(context.getPackageName()).build();
            boolean isStarted = ActivityTracker.getInstance().hasActivityOf(MainActivity.class);
            Logger2.debug(TAG, "MainActivity has " + (isStarted ? "" : "not ") + "started");
            // If ActivityTracker already holds a MainActivity, the uri is dispatched directly;
            // otherwise one of the three start paths below is chosen.
            if (isStarted) {
                return dispatchUri(context, uri);
            }
            // When BuildFlags.isSdkChannel is set, LaunchActivity receives the uri. Otherwise
            // SDK-style routes, as decided by isSdkRoute, dispatch directly after the background
            // timestamp is reset, and every other uri goes through SplashActivity. The launch and
            // splash paths return true as soon as the screen is started, before any handler has
            // matched.
            if (BuildFlags.isSdkChannel) {
                LaunchActivity.startWithUri(context, uri);
            } else if (isSdkRoute(type, source)) {
                ActivityTracker.getInstance().setBackgroundTimestamp(0);
                return dispatchUri(context, uri);
            } else {
                SplashActivity.start(context, uri);
            }
            return true;
        } else if (ReaderJumpHelper.openAppOrMarket(context)) {
            return true;
        } else {
            Uri jumpUri = uri;
            if (BuildFlags.isSdkChannel && "/reader".equals(uri.getPath())) {
                jumpUri = uri.buildUpon().appendQueryParameter("type", "reader_default").build();
            }
            Intent the = new Intent(Intent.ACTION_VIEW);
            the.setData(jumpUri);
            // startActivity throws when no activity accepts the uri, so the exception is logged
            // and false is returned instead of crashing.
            try {
                context.startActivity(the);
                return true;
            } catch (Exception e) {
                Logger2.warn(TAG, "startActivity exception : " + e.toString());
            }
            return false;
        }
    }

    /**
     * True when type is sdk, sdk_bill_free_read or reader_default, or when source is card. For
     * example, type=sdk&source=push is true, type=book&source=card is true, and a uri with neither
     * parameter is false.
     */
    private static boolean isSdkRoute(String type, String source) {
        if (!TextUtils.isEmpty(type) && (type.equals("sdk")
                || type.equals("sdk_bill_free_read")
                || type.equals("reader_default"))) {
            return true;
        }

        if (TextUtils.equals(source, "card")) {
            return true;
        }
        return false;
    }

    /**
     * Called only from handleUri's app-host branch, by which point the authority is the package
     * name. For the lanrera scheme, a non-empty path is compared exactly with each handler's
     * getPath, so /bookdetail matches but /BookDetail does not. The first match handles the uri
     * and returns true.
     */
    private static boolean dispatchUri(Context context, Uri uri) {
        String uriPath = uri.getPath();
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            WebViewActivity.start(context, uri.toString(), null);
            return true;
        } else {
            if (TextUtils.equals("lanrera", scheme) && !TextUtils.isEmpty(uriPath)) {
                for (UriHandler handler : sUriHandlers) {
                    if (uriPath.equals(handler.getPath())) {
                        handler.handle(context, uri);
                        return true;
                    }
                }
            }
            // A lanrera uri with an empty or unregistered path stops here with false rather than
            // being offered to other apps through ACTION_VIEW.
            if (TextUtils.equals("lanrera", scheme)) {
                Logger2.error(TAG, "no handler: data = " + uri);
                return false;
            }

            // Any other scheme on this app's host is offered to the system as ACTION_VIEW; if
            // nothing can receive it, the failure is logged and false is returned.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger2.error(TAG, "handleUri error: data = " + uri);
            }
        }
        return false;
    }

    public static boolean route(Context context, Uri uri) {
        return handleUri(context, uri);
    }

    public static boolean open(Context context, Uri uri) {
        return handleUri(context, uri);
    }

    public static Uri.Builder route(String path) {
        return buildAppUri(path);
    }

    public static Uri.Builder buildUri(String path) {
        return buildAppUri(path);
    }

    public static Uri.Builder newBuilder(String path) {
        return buildAppUri(path);
    }

    public static Uri.Builder newUriBuilder(String path) {
        return buildAppUri(path);
    }

    public static Uri.Builder newUriBuilder(String path, String pkgName) {
        return buildUri(path, pkgName);
    }

    public static Uri.Builder uriBuilder(String path) {
        return buildAppUri(path);
    }

    /**
     * Uses the package name from AppHelper.getContext, so the built uri always passes handleUri's
     * app-host check and reaches dispatchUri once MainActivity exists.
     */
    public static Uri.Builder buildAppUri(String path) {
        return buildUri(path, AppHelper.getContext().getPackageName());
    }

    public static Uri.Builder buildUri(String path, String pkgName) {
        return new Uri.Builder()
                .scheme("lanrera")
                .authority(pkgName)
                .path(path);
    }
}
