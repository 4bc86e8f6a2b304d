package com.lanrera.zxbook;

import static com.lanrera.zxbook.CoreTests.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrera.android.hybrid.HybridFactory;
import com.lanrera.zxbook.base.arch.HybridFragment;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.hybrid.ZxHybrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /** The web page shows its title and hosts the page in the app's hybrid fragment, bridged by ZxHybrid. */
    @Test
    public void webPageHostsBridgedFragment() throws Exception {
        ready();
        WebViewActivity.start(host(), backend.url + "h5/welfare.html", "福利中心");
        Intent i = started(WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        until("fragment", () -> page.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof HybridFragment);
        TextView title = (TextView) ((android.view.ViewGroup) page.findViewById(R.id.ctv_title)).getChildAt(1);
        assertEquals("福利中心", title.getText().toString());
        assertTrue(HybridFactory.create(page, new WebView(page), null) instanceof ZxHybrid);
    }
}
