package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrera.android.hybrid.HybridFactory;
import com.lanrera.zxbook.base.arch.HybridFragment;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.router.RouterActivity;
import com.lanrera.zxbook.hybrid.ZxHybrid;
import com.lanrera.zxbook.utils.CtaManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /** The web page shows its title and hosts the page in the app's hybrid fragment, bridged by ZxHybrid. */
    @Test
    public void webPageHostsBridgedFragment() throws Exception {
        WebViewActivity page = openPage();
        // The title text is the second child (index 1) of the ctv_title view group.
        TextView title = (TextView) ((android.view.ViewGroup) page.findViewById(R.id.ctv_title)).getChildAt(1);
        assertEquals("福利中心", title.getText().toString());
        assertTrue(HybridFactory.create(page, new WebView(page), null) instanceof ZxHybrid);
    }

    /** The page asks whether the app has a native feature and gets the answer; a page link no handler takes opens the book detail. */
    @Test
    public void pageAsksForANativeFeatureAndOpensABook() throws Exception {
        ready();
        CtaManager.getInstance().grantPermission();
        Robolectric.buildActivity(MainActivity.class).setup();
        WebView web = openPage().findViewById(R.id.web_container);
        ShadowWebView shadow = shadowOf(web);
        String call = "com.lanrera.zxbook.hybrid.handler.NativeFeatureSupportHandler/nativeSupport";
        // The query puts its JSON argument, URI-encoded, in value and a request number in req_sn;
        // shouldOverrideUrlLoading must return true, meaning the page's own load is cancelled.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "lanrera://" + call + "?value="
                + Uri.encode("{\"type\":\"event\",\"key\":\"com.lanrera.zxbook.common.hybrid.event.NetworkEvent\"}") + "&req_sn=1"));
        // The reply must be a single callback call that names the same handler path, with value 1
        // and res_sn echoing req_sn as the string "1".
        until("answer", () -> ("javascript:callback(\"" + call + "\",{\"value\":1,\"res_sn\":\"1\"})").equals(shadow.getLastEvaluatedJavascript()));

        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "lanrera://com.lanrera.zxbook/bookdetail?bookId=101"));
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (link.getData() == null) link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving the intent through the package manager checks that the link lands on
        // RouterActivity.
        assertEquals(RouterActivity.class.getName(), web.getContext().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The router, built with that intent, must start book detail with bookId 101 read from the
        // query as a long.
        Robolectric.buildActivity(RouterActivity.class, link).setup();
        assertEquals(101, started(BookDetailActivity.class).getLongExtra("bookId", 0));
    }

    /** A page listening to the network is told the current one (the host is on Wi-Fi) at once, and again when it goes. */
    @Test
    public void pageListensToTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // mTypeName is set by reflection because the event is expected to report networkName
        // "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // The active network is set before openPage, because the page must be told the current
        // network as soon as it starts listening.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WebView web = openPage().findViewById(R.id.web_container);
        ShadowWebView shadow = shadowOf(web);
        String event = "javascript:notifyWeb(\"com.lanrera.zxbook.common.hybrid.event.NetworkEvent\",{\"value\":";
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "lanrera://com.lanrera.zxbook.common.hybrid.event.NetworkEvent/listen"));
        // Wi-Fi is expected as networkType 3 with mode wifi; after the drop, networkType becomes
        // 1, name NONE and mode none.
        until("network", () -> (event + "{\"networkType\":3,\"networkName\":\"WIFI\",\"networkMode\":\"wifi\"}})").equals(shadow.getLastEvaluatedJavascript()));
        shadowOf(cm).setActiveNetworkInfo(null);
        // The connectivity broadcast is sent by hand after the active network is cleared, so the
        // listener sees the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("no network", () -> (event + "{\"networkType\":1,\"networkName\":\"NONE\",\"networkMode\":\"none\"}})").equals(shadow.getLastEvaluatedJavascript()));
    }

    /** The welfare page, started as the app starts it, with its hybrid fragment up. */
    private static WebViewActivity openPage() throws Exception {
        ready();
        WebViewActivity.start(host(), backend.url + "h5/welfare.html", "福利中心");
        Intent i = started(WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        // The fragment may not be in fl_content right after setup, so the helper waits for a
        // HybridFragment there before it returns.
        until("fragment", () -> page.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HybridFragment);
        return page;
    }
}
