/*
 * Tests the web-page bridge. HybridController loads the URL from the start intent. Calls in the
 * lanrera scheme are caught by the WebView client, and the replies come back as evaluated
 * JavaScript. Each test builds an activity with a WebView as its content and starts the
 * controller. It then feeds a URL to shouldOverrideUrlLoading, or a download to the download
 * listener, and idles the main looper before checking. The cases covered are an app-version reply,
 * a download that no app can open, an intent that no receiver takes, and toggling the status bar.
 */
package com.lanrera.android.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.HybridController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridTest {

    @Test
    public void pageCallsANativeHandlerThroughItsScheme() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        HybridController controller = new HybridController(activity, webView);
        controller.start(new Intent().putExtra("url", "http://127.0.0.1/task.html"));
        ShadowWebView web = shadowOf(webView);
        // The loaded URL gains a ____scheme____ query parameter naming lanrera, the scheme that
        // the calls below use.
        assertEquals("http://127.0.0.1/task.html?____scheme____=lanrera", web.getLastLoadedUrl());

        // The host names a handler class and the path names its method; value carries URL-encoded
        // JSON, and req_sn numbers the request.
        String call = "lanrera://com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/getPackageVersionName"
                + "?value=%7B%22packageName%22%3A%22com.lanrera.zxbook%22%7D&req_sn=7";
        // A true return tells the WebView not to navigate to the call URL itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, call));
        // The reply only appears after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The callback repeats the handler/method path, and its res_sn echoes req_sn 7, so the
        // page can match the reply to its request.
        assertEquals("javascript:callback(\"com.lanrera.zxbook.common.hybrid.handler.AppInfoUrlHandler/getPackageVersionName\","
                + "{\"value\":\"6.0.615\",\"res_sn\":\"7\"})", web.getLastEvaluatedJavascript());
    }

    @Test
    public void pageDownloadThatNoAppOpensLeavesThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        new HybridController(activity, webView).start(new Intent().putExtra("url", "http://127.0.0.1/task.html"));
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // an APK that nothing can open produces no started screen.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The page starts a download of an APK whose content length is 10.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1/apk/6000615.apk", "", "",
                "application/vnd.android.package-archive", 10);
        // No activity was started, so the page stays where it is.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageIntentThatNoReceiverTakesShowsItsErrorMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        new HybridController(activity, webView).start(new Intent().putExtra("url", "http://127.0.0.1/task.html"));
        // The value is JSON whose intentUriJson field is itself a JSON string, which is why it is
        // escaped twice before Uri.encode escapes it for the query.
        String call = "lanrera://com.lanrera.zxbook.common.hybrid.handler.IntentHandler/handleIntentUriJson?value="
                + Uri.encode("{\"intentUriJson\":\"{\\\"type\\\":5,\\\"url\\\":\\\"#Intent;action=com.lanrera.zxbook.REFRESH;end\\\","
                + "\\\"errorMessage\\\":\\\"请先更新应用\\\"}\"}") + "&req_sn=8";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call));
        shadowOf(Looper.getMainLooper()).idle();
        // The alert shows the errorMessage that the call carried.
        assertEquals("请先更新应用", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void pageHidesAndShowsTheStatusBar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        new HybridController(activity, webView).start(new Intent().putExtra("url", "http://127.0.0.1/task.html"));
        // The same call is sent twice, first with on false and then with on true.
        String call = "lanrera://com.lanrera.zxbook.common.hybrid.handler.CommonUIUrlHandler/showStatusBar?value=";
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call + Uri.encode("{\"on\":false}") + "&req_sn=9"));
        shadowOf(Looper.getMainLooper()).idle();
        int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Masking with FLAG_FULLSCREEN keeps the other window flags out of the comparison; on
        // false must set this flag.
        assertEquals(fullscreen, activity.getWindow().getAttributes().flags & fullscreen);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, call + Uri.encode("{\"on\":true}") + "&req_sn=10"));
        shadowOf(Looper.getMainLooper()).idle();
        // on true must clear the flag again.
        assertEquals(0, activity.getWindow().getAttributes().flags & fullscreen);
    }
}
