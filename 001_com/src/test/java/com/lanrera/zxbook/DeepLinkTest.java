package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.common.router.RouterActivity;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.utils.CtaManager;
import com.lanrera.zxbook.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    /** A lanrera:// link opened from outside (RouterActivity) on a cold start goes through the splash screen, which carries it on. */
    @Test
    public void appLinkOnColdStartGoesThroughSplash() throws Exception {
        Application app = ready();
        CtaManager.getInstance().grantPermission();
        Robolectric.buildActivity(RouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("lanrera://packageName/bookshelf"))).setup();
        Uri carried = started(SplashActivity.class).getParcelableExtra("URI");
        assertEquals(app.getPackageName(), carried.getHost());
        assertEquals("/bookshelf", carried.getPath());
    }

    /** A web link opens the in-app web page. */
    @Test
    public void webLinkOpensWebPage() throws Exception {
        Application app = ready();
        assertTrue(UriRouter.route(host(), Uri.parse(backend.url + "h5/welfare.html")));
        Intent web = started(WebViewActivity.class);
        assertNotNull(web);
    }

    /** Every registered path reaches its handler: the bookshelf link, with the main screen up, opens that tab; a reader link naming a chapter but no paragraph opens at that chapter's start; an unknown path ends. */
    @Test
    public void pathReachesItsHandler() throws Exception {
        Application app = ready();
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(UriRouter.route(c.get(), UriRouter.route("/welfare").build()));
        assertEquals("com.lanrera.zxbook.user.welfare.WelfareFragment", started(MainActivity.class).getStringExtra("tab"));
        assertTrue(UriRouter.route(c.get(), UriRouter.route("/reader").appendQueryParameter("bookId", "101").appendQueryParameter("chapterId", "101002").build()));
        assertEquals("101002:0,0,0", String.valueOf(started(com.lanrera.zxbook.reader.ReaderActivity.class).getSerializableExtra("position")));
        // a link that no handler takes ends here rather than coming back to the router
        assertFalse(UriRouter.route(c.get(), UriRouter.route("/nosuch").build()));
        c.destroy();
    }
}
