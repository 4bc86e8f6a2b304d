/*
 * Routes analytics calls to a set of StatListener back ends. init registers an Umeng listener, an
 * Ali listener and, when a config flag is on, a local one. addStat appends under a lock and
 * republishes a volatile array snapshot. A private dispatcher listener walks that snapshot for
 * every call and logs and swallows exceptions. The static report helpers build string property
 * maps under fixed event names and pages, then hand them to the dispatcher. StatDelegateHolder is
 * a separate single-target path that reaches only the Ali listener set during init.
 */
package com.lanrera.zxbook.base.stat;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.ali.AliStatistics;
import com.lanrera.zxbook.base.stat.local.LocalStatistics;
import com.lanrera.zxbook.common.stat.umeng.UmengStatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsUtils {
    /**
     * Guarded by its own monitor and read only inside addStat. It catches duplicates and is the
     * source for each new statArray snapshot.
     */
    private static final List<StatListener> stats = new ArrayList<>();
    /**
     * Copy-on-write snapshot that dispatching threads read without locking. volatile makes an
     * array published by addStat visible to other threads. It starts empty, so any event
     * dispatched before init reaches no listener.
     */
    static volatile StatListener[] statArray = new StatListener[0];

    /**
     * Listeners are added in a fixed order, and the dispatcher delivers to them in that same
     * order: Umeng, Ali, then local if enabled.
     */
    public static void init(Application application, String source) {
        addStat(new UmengStatService(source));
        AliStatistics statistics = new AliStatistics(application);
        addStat(statistics);
        // The same Ali instance also backs StatDelegateHolder. Until this runs, onEvent logs its
        // events but delivers them nowhere.
        StatDelegateHolder.setDelegate(statistics);
        // The flag is read once here. Changing it later does not add or remove the local listener.
        if (Config.USE_ZX_STATS.getBooleanValue()) {
            addStat(new LocalStatistics(application));
        }
    }

    /**
     * Adds a listener to the dispatch set. Null throws, and the dispatcher itself is refused,
     * because dispatching would then call itself without end. A listener already present by
     * equals() is logged and ignored, so it never receives an event twice per call.
     */
    public static void addStat(StatListener stat) {
        if (stat == null) {
            throw new NullPointerException("stat == null");
        }
        // This is a reference comparison. It holds because addStat only runs after class
        // initialisation has assigned dispatcher.
        if (stat == dispatcher) {
            throw new IllegalArgumentException("Cannot add Stat into itself.");
        }

        synchronized (stats) {
            if (stats.contains(stat)) {
                Log.e("StatsUtils", "addStat: Cannot add stat twice");
                return;
            }
            stats.add(stat);
            // The whole array is rebuilt on every add, so readers never see a half-filled array.
            // For example, after init with the flag on, the snapshot is [Umeng, Ali, Local].
            statArray = stats.toArray(new StatListener[stats.size()]);
        }
    }

    /**
     * Fan-out listener behind every public forwarding method. Each override loops over the current
     * snapshot inside one try. If one listener throws an Exception, delivery stops for the
     * listeners after it in that call. For example, if Umeng throws, Ali and Local miss that
     * event. The exception is logged as a warning and is not rethrown.
     */
    private static final StatListener dispatcher = new StatListener() {
        @Override
        public void onEvent(String event, String page, Map<String, String> props) {
            try {
                Logger2.verbose("StatsUtils", "onEvent() called with: event = [" + event + "], page = [" + page + "], props = [" + props + "]");
                // The for-each reads statArray once. An addStat running during the loop therefore
                // affects only later calls, not this one.
                for (StatListener st : statArray) {
                    st.onEvent(event, page, props);
                }
            } catch (Exception e) {
                Logger2.warn("StatsUtils", "onEvent exception : " + e.toString());
            }
        }

        @Override
        public void onEventRealtime(String event, String page, Map<String, String> props) {
            try {
                Logger2.verbose("StatsUtils", "onEventRealtime() called with: event = [" + event + "], page = [" + page + "], props = [" + props + "]");
                for (StatListener st : statArray) {
                    st.onEventRealtime(event, page, props);
                }
            } catch (Exception e) {
                Logger2.warn("StatsUtils", "onEventRealtime exception : " + e.toString());
            }
        }


        @Override
        public void onEventValue(String event, String page, Map<String, String> props, int du) {
            try {
                Logger2.verbose("StatsUtils", "onEventValue() called with: event = [" + event + "], page = [" + page + "], props = [" + props + "]" + " du = " + du);
                for (StatListener st : statArray) {
                    st.onEventValue(event, page, props, du);
                }
            } catch (Exception e) {
                Logger2.warn("StatsUtils", "onEventValue exception : " + e.toString());
            }
        }

        @Override
        public void onPageStart(String page) {
            try {
                Logger2.verbose("StatsUtils", "onPageStart() called with: page = [" + page + "]");
                for (StatListener st : statArray) {
                    st.onPageStart(page);
                }
            } catch (Exception e) {
                Logger2.warn("StatsUtils", "onPageStart exception : " + e.toString());
            }
        }

        @Override
        public void onPageStop(String page) {
            try {
                Logger2.verbose("StatsUtils", "onPageStop() called with: page = [" + page + "]");
                for (StatListener st : statArray) {
                    st.onPageStop(page);
                }
            } catch (Exception e) {
                Logger2.warn("StatsUtils", "onPageStop exception : " + e.toString());
            }
        }

        @Override
        public void onResume(Context context) {
            try {
                for (StatListener st : statArray) {
                    st.onResume(context);
                }
            } catch (Exception e) {
                Logger2.warn("StatsUtils", "onResume exception : " + e.toString());
            }
        }

        @Override
        public void onPause(Context context) {
            try {
                for (StatListener st : statArray) {
                    st.onPause(context);
                }
            } catch (Exception e) {
                Logger2.warn("StatsUtils", "onPause exception : " + e.toString());
            }
        }
    };

    /**
     * Forwards the caller's Context to every listener's onResume. Listeners pair this with
     * onPause.
     */
    public static void onResume(Context mContext) {
        dispatcher.onResume(mContext);
    }

    public static void onPause(Context mContext) {
        dispatcher.onPause(mContext);
    }

    /**
     * Sends application_start with an empty page and a single source prop.
     */
    public static void reportApplicationStart(String source) {
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        onEvent("application_start", "", map);
    }

    public static void reportAppLauncherStart() {
        reportEvent("app_launcher_start");
    }

    public static void reportFileSchemeStart() {
        reportEvent("app_file_scheme_start");
    }

    /**
     * Uses a fresh empty map, so listeners never receive null props from the launcher and
     * file-scheme reports. The page is an empty string.
     */
    private static void reportEvent(String eventName) {
        dispatcher.onEvent(eventName, "", new HashMap<String, String>());
    }

    /**
     * The same props instance goes to every listener in turn. A listener that changes the map
     * changes what the later ones receive.
     */
    public static void onEvent(String event, String page, Map<String, String> props) {
        dispatcher.onEvent(event, page, props);
    }

    public static void onEventValue(String event, String page, Map<String, String> props, int du) {
        dispatcher.onEventValue(event, page, props, du);
    }

    public static void onEventRealtime(String event, String page, Map<String, String> props) {
        dispatcher.onEventRealtime(event, page, props);
    }

    public static void onPageStart(String page) {
        dispatcher.onPageStart(page);
    }

    public static void onPageStop(String page) {
        dispatcher.onPageStop(page);
    }

    //================ event report ========================================================
    public static void pageExposedWithoutProps(String page) {
        // A fresh empty map stands in for props, so the event carries only the page.
        pageExposed(page, new HashMap<String, String>());
    }

    /**
     * The page is the varying part here, and the event name is always page_exposed.
     */
    public static void pageExposed(String page, Map<String, String> props) {
        onEvent("page_exposed", page, props);
    }

    /**
     * Builds a one-entry map. For example, exposeWithProp("home", "tab", "2") sends page_exposed
     * on page home with {tab=2}.
     */
    public static void exposeWithProp(String page, String name, String propValue) {
        Map<String, String> props = new HashMap<>();
        props.put(name, propValue);
        pageExposed(page, props);
    }

    public static void reportEventOnPage(String event, String page) {
        onEvent(event, page, new HashMap<String, String>());
    }

    /**
     * Like onEvent, but also writes each prop to the debug log first. props must be non-null, or
     * entrySet() throws before anything is dispatched.
     */
    public static void logEvent(String event, String page, Map<String, String> props) {
        // Each entry is logged before dispatch, so the debug log shows the props even if a
        // listener later throws.
        for (Map.Entry<String, String> entry : props.entrySet()) {
            Logger2.logDebug(entry.getKey() + ": " + entry.getValue());
        }
        onEvent(event, page, props);
    }

    public static void logEvent(String event, Map<String, String> props) {
        // Uses an empty string as the page.
        logEvent(event, "", props);
    }

    /**
     * Has the same effect as exposeWithProp("catalog", "starter", starter).
     */
    public static void reportCatalogExposed(String starter) {
        Map<String, String> props = new HashMap<>();
        props.put("starter", starter);
        onEvent("page_exposed", "catalog", props);
    }

    public static void reportAddBookShelfExposed() {
        Map<String, String> props = new HashMap<>();
        props.put("source", "reader_dialog");
        // Goes through logEvent, so the source prop is also written to the debug log.
        logEvent("add_book_shelf_exposed", "reader", props);
    }

    public static void reportAddBookShelfCancel() {
        Map<String, String> props = new HashMap<>();
        props.put("source", "reader_dialog");
        logEvent("add_book_shelf_cancel_click", "reader", props);
    }

    public static void reportItemExposed(String source, Map<String, String> props) {
        onEvent("item_exposed", source, props);
    }

    public static void reportItemExposedAt(StatModuleInfo moduleInfo, int itemPosition, String itemName, long id) {
        // Starts from the module's own map and adds three keys, which overwrite any keys of the
        // same name from toMap(). For example, position 3 and id 42 give item_position=3 and
        // item_id=42.
        Map<String, String> props = moduleInfo.toMap();
        props.put("item_position", String.valueOf(itemPosition));
        props.put("item_name", itemName);
        props.put("item_id", String.valueOf(id));
        // The module's source becomes the page of the item_exposed event.
        reportItemExposed(moduleInfo.getSource(), props);
    }

    public static void reportItemClickAt(StatModuleInfo moduleInfo, int position, String name, long id) {
        // Has the same keys and overwrite rule as reportItemExposedAt, but sends item_click
        // directly.
        Map<String, String> props = moduleInfo.toMap();
        props.put("item_position", String.valueOf(position));
        props.put("item_name", name);
        props.put("item_id", String.valueOf(id));
        onEvent("item_click", moduleInfo.getSource(), props);
    }

    public static void reportItem(String event, @NonNull StatItemInfo statItemInfo) {
        // The caller supplies the event name. The props come only from the item's toMap(), with
        // nothing added.
        Map<String, String> props = statItemInfo.toMap();
        StatsUtils.onEvent(event, statItemInfo.getSource(), props);
    }

    public static void reportItemClick(@NonNull StatItemInfo statItemInfo) {
        Map<String, String> props = statItemInfo.toMap();
        onEvent("item_click", statItemInfo.getSource(), props);
    }

    public static void reportAddBookShelfClick(long bookId, String bookName, String source, String location) {
        Map<String, String> props = new HashMap<>();
        props.put("book_id", String.valueOf(bookId));
        props.put("book_name", bookName);
        props.put("source", source);
        // The location argument is sent as the page, and source travels as a prop.
        logEvent("add_book_shelf_click", location, props);
    }

    public static void reportMemoryInfo(long max, long total, long free, int activityCount, String source) {
        Map<String, String> props = new HashMap<>();
        // The values are sent as plain decimal strings of whatever the caller passes. No unit
        // conversion happens here.
        props.put("maxMemory", String.valueOf(max));
        props.put("totalMemory", String.valueOf(total));
        props.put("freeMemory", String.valueOf(free));
        props.put("activity_count", String.valueOf(activityCount));
        onEvent("memory_info", source, props);
    }

    public static void reportReaderEvent(String event) {
        reportReaderEventWithProps(event, null);
    }

    public static void reportReaderEventWithProps(String event, Map<String, String> statTasks) {
        // A null map is replaced by an empty one, so listeners get non-null props for reader
        // events.
        onEvent(event, "reader", statTasks != null ? statTasks : new HashMap<String, String>());
    }

    public static void reportSpeechActionError(String action, int errorCode) {
        Map<String, String> props = new HashMap<>();
        props.put("action", action);
        props.put("code", String.valueOf(errorCode));
        onEvent("speech_action_error", "reader", props);
    }

    public static void reportReaderTurnPage(String turnType, String turnAction, boolean localBook, int type, int userLabel, String adState, String animation) {
        Map<String, String> props = new HashMap<>();
        props.put("turn_type", turnType);
        props.put("turn_action", turnAction);
        props.put("local_book", String.valueOf(localBook));
        props.put("type", String.valueOf(type));
        props.put("user_label", String.valueOf(userLabel));
        // ad_state is present only for local books. With localBook false, the map holds six keys
        // and no ad_state.
        if (localBook) {
            props.put("ad_state", adState);
        }
        props.put("animation", animation);
        onEvent("reader_turn_page", "reader", props);
    }

    public static void reportToNewChapter(String bookName, String bookId, String chapterId, int userLabel, boolean localBook, int type) {
        Map<String, String> props = new HashMap<>();
        props.put("book_name", bookName);
        props.put("book_id", bookId);
        props.put("chapter_id", chapterId);
        props.put("user_label", String.valueOf(userLabel));
        props.put("local_book", String.valueOf(localBook));
        props.put("type", String.valueOf(type));
        onEvent("to_new_chapter", "reader", props);
    }

    public static void reportSingleRead(String bookName, String bookId, String theme, long duration) {
        Map<String, String> props = new HashMap<>();
        props.put("book_name", bookName);
        props.put("book_id", bookId);
        props.put("theme", theme);
        props.put("read_duration", String.valueOf(duration));
        onEvent("single_read", "reader", props);
    }

    public static void reportClickCatalogItem() {
        onEvent("click_catalog_item", "catalog", new HashMap<String, String>());
    }

    public static void reportClickCatalogRevert(boolean isASC) {
        Map<String, String> props = new HashMap<>();
        // Ascending sends order=1 and descending sends order=2.
        int order = isASC ? 1 : 2;
        props.put("order", String.valueOf(order));
        onEvent("click_catalog_revert", "catalog", props);
    }

    public static void reportReaderOpenError(String bookPath, Throwable exception) {
        Map<String, String> props = new HashMap<>();
        props.put("book", bookPath);
        // getMessage() may return null, and HashMap stores that null as the value of
        // exception_message.
        props.put("exception_type", exception.getClass().getName());
        props.put("exception_message", exception.getMessage());
        props.put("exception_stacktrace", Log.getStackTraceString(exception));
        onEvent("reader_open_error", "reader", props);
    }

    public static void reportReaderGotoPositionError(String bookPath, String position, Throwable exception) {
        Map<String, String> props = new HashMap<>();
        props.put("book", bookPath);
        props.put("position", position);
        props.put("exception_type", exception.getClass().getName());
        props.put("exception_message", exception.getMessage());
        props.put("exception_stacktrace", Log.getStackTraceString(exception));
        onEvent("reader_goto_position_error", "reader", props);
    }

    public static void reportPushThroughReceive(String title, String source) {
        Map<String, String> params = new HashMap<>();
        // Null or empty title and source become "", so neither key ever holds null. The source
        // goes out under the key url.
        title = TextUtils.isEmpty(title) ? "" : title;
        source = TextUtils.isEmpty(source) ? "" : source;
        params.put("title", title);
        params.put("url", source);
        onEvent("push_through_receive", "push", params);
    }

    public static void reportPushReceive(String title, String source) {
        Map<String, String> params = new HashMap<>();
        title = TextUtils.isEmpty(title) ? "" : title;
        source = TextUtils.isEmpty(source) ? "" : source;
        params.put("title", title);
        params.put("url", source);
        // The receive variants use onEvent, while the two click variants below use logEvent and
        // also write to the debug log.
        onEvent("push_receive", "push", params);
    }

    public static void reportPushThroughClick(String title, String source) {
        Map<String, String> params = new HashMap<>();
        title = TextUtils.isEmpty(title) ? "" : title;
        source = TextUtils.isEmpty(source) ? "" : source;
        params.put("title", title);
        params.put("url", source);
        logEvent("push_through_click", "push", params);
    }

    public static void reportPushClick(String title, String source) {
        Map<String, String> params = new HashMap<>();
        title = TextUtils.isEmpty(title) ? "" : title;
        source = TextUtils.isEmpty(source) ? "" : source;
        params.put("title", title);
        params.put("url", source);
        logEvent("push_click", "push", params);
    }

    /**
     * Adds only the arguments that are non-empty. If every argument is null or empty, jump_source
     * is sent with an empty map.
     */
    public static void reportJumpSource(String path, String source, String type, String packageName, String host_name) {
        Map<String, String> props = new HashMap<>();
        if (!TextUtils.isEmpty(path)) {
            props.put("path", path);
        }
        if (!TextUtils.isEmpty(source)) {
            props.put("source", source);
        }
        if (!TextUtils.isEmpty(type)) {
            props.put("type", type);
        }
        if (!TextUtils.isEmpty(packageName)) {
            props.put("package_name", packageName);
        }
        if (!TextUtils.isEmpty(host_name)) {
            props.put("host_name", host_name);
        }
        onEvent("jump_source", "router", props);
    }

    public static void reportBuyDisable(long bookId) {
        Map<String, String> props = new HashMap<>();
        props.put("book_id", String.valueOf(bookId));
        onEvent("buy_disable", "reader", props);
    }

    public static void reportPrefetchAd(int pageIndex, PositionCode positionCode, boolean prefetchLoading) {
        Map<String, String> props = new HashMap<>();
        props.put("page_index", String.valueOf(pageIndex));
        // positionCode must be non-null, or name() throws before anything is dispatched.
        props.put("position_code", positionCode.name());
        props.put("prefetch_loading", String.valueOf(prefetchLoading));

        // The page is null here, not the empty string most helpers use, and listeners receive it
        // unchanged.
        StatsUtils.onEvent("prefetch_ad", null, props);
    }

    public static void reportWebDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Map<String, String> props = new HashMap<>();
        props.put("url", url);
        props.put("user_agent", userAgent);
        props.put("content_disposition", contentDisposition);
        props.put("mimetype", mimetype);
        props.put("content_length", String.valueOf(contentLength));

        StatsUtils.onEvent("web_download_start", null, props);
    }

    /**
     * Sends the exception's class name, message and full stack trace as string props.
     */
    public static void reportAutoLoginError(Throwable e) {
        Map<String, String> props = new HashMap<>();
        props.put("exception_type", e.getClass().getName());
        props.put("exception_message", e.getMessage());
        props.put("exception_stacktrace", Log.getStackTraceString(e));

        StatsUtils.onEvent("auto_login_error", null, props);
    }

    public static void reportBindAccount(String type, boolean isGuest) {
        Map<String, String> props = new HashMap<>();
        props.put("type", type);
        props.put("is_guest", String.valueOf(isGuest));

        // The event name doubles as the page.
        StatsUtils.onEvent("bind_account", "bind_account", props);
    }

    public static void reportGuestLogin() {
        // The props are null, not an empty map. Listeners must accept a null map for this event,
        // and the dispatcher's log prints it as null.
        StatsUtils.onEvent("guest_login", "guest_login", null);
    }

    public static void reportFlymeLogin() {
        StatsUtils.onEvent("flyme_login", "flyme_login", null);
    }

    public static void reportFlymeAuthError(Exception e) {
        Map<String, String> props = new HashMap<>();
        props.put("exception_type", e.getClass().getName());
        props.put("exception_message", e.getMessage());
        props.put("exception_stacktrace", Log.getStackTraceString(e));

        // Uses the same three exception props as reportAutoLoginError, with a null page.
        StatsUtils.onEvent("flyme_auth_error", null, props);
    }

    public static void reportGuestLoginError(Throwable e) {
        Map<String, String> props = new HashMap<>();
        props.put("exception_type", e.getClass().getName());
        props.put("exception_message", e.getMessage());
        props.put("exception_stacktrace", Log.getStackTraceString(e));

        StatsUtils.onEvent("guest_login_error", null, props);
    }

    /**
     * The Throwable must be non-null, because getClass() is called on it first.
     */
    public static void reportWebpError(Throwable e) {
        Map<String, String> props = new HashMap<>();
        props.put("exception_type", e.getClass().getName());
        props.put("exception_message", e.getMessage());
        props.put("exception_stacktrace", Log.getStackTraceString(e));

        StatsUtils.onEvent("webp_error", null, props);
    }

    public static void reportOpenBook(boolean localBook, boolean limitFree) {
        Map<String, String> props = new HashMap<>();
        props.put("local_book", String.valueOf(localBook));
        props.put("limit_free", String.valueOf(limitFree));

        StatsUtils.onEvent("open_book", "reader", props);
    }

    /**
     * The event argument is sent under the key source, not as the event name.
     */
    public static void reportRewardSuccess(long uid, int credits, String event) {
        Map<String, String> props = new HashMap<>();
        props.put("uid", String.valueOf(uid));
        props.put("credits", String.valueOf(credits));
        props.put("source", event);

        StatsUtils.onEvent("reward_success", "reader", props);
    }

    /**
     * The book and chapter ids are sent as decimal strings, followed by the same exception props
     * as the other error reports.
     */
    public static void reportPaintError(long bookId, String bookPath, String bookName, long chapterId, String chapterName, Exception e) {
        Map<String, String> props = new HashMap<>();
        props.put("book_id", String.valueOf(bookId));
        props.put("path", bookPath);
        props.put("book_name", bookName);
        props.put("chapter_id", String.valueOf(chapterId));
        props.put("chapter_name", chapterName);
        props.put("exception_type", e.getClass().getName());
        props.put("exception_message", e.getMessage());
        props.put("exception_stacktrace", Log.getStackTraceString(e));

        StatsUtils.onEvent("paint_error", "reader", props);
    }

    /**
     * Sends only book_id, on the reader page.
     */
    public static void reportFreeExpired(long bookId) {
        Map<String, String> props = new HashMap<>();
        props.put("book_id", String.valueOf(bookId));
        StatsUtils.onEvent("free_expired", "reader", props);
    }

    /**
     * Single-target path that skips the dispatcher. It has no try/catch, so an exception from the
     * delegate reaches the caller. It logs every call with Log.i, unlike the dispatcher's verbose
     * Logger2 output.
     */
    public static class StatDelegateHolder {
        /**
         * volatile so that the instance set during init, on one thread, is seen by callers on
         * other threads.
         */
        private static volatile StatListener delegate;

        /**
         * Private, so only the enclosing StatsUtils can set it. In the code shown, init is the
         * only caller.
         */
        private static void setDelegate(StatListener delegate) {
            StatDelegateHolder.delegate = delegate;
        }

        public static void onEvent(String eventId, String page, Map<String, String> props) {
            Log.i("StatsUtils", "onEvent() called with: event = [" + eventId + "], page = [" + page + "], props = [" + props + "]");
            // Before init, the event is logged and then dropped.
            if (delegate != null) {
                delegate.onEvent(eventId, page, props);
            }
        }
    }

    /**
     * Null and empty strings are skipped, so the key stays absent rather than mapping to an empty
     * value.
     */
    public static void putIfNotEmpty(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /**
     * Only zero is skipped. Negative values are kept, so -1 is stored as "-1".
     */
    public static void putIfNonZero(Map<String, String> params, String key, int value) {
        if (value != 0) {
            params.put(key, String.valueOf(value));
        }
    }
}
