package com.lanrera.android.weblog;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.CoreTests;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.common.push.ChapterPushProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebLogHandlerTest {

    @Test
    public void pushOpensLiveLogThatCarriesLogLines() throws Exception {
        Backend backend = Backend.shared();
        List<String> events = new CopyOnWriteArrayList<>();
        WebLogHandler log = WebLogHandler.getInstance();
        log.init(null, RuntimeEnvironment.getApplication(), new WebLogCallback() {
            public void onReady() {}
            public void onFailure(Throwable t, Response response) { events.add("failure " + t); }
            public void onClosed(int code, String reason) { events.add("closed " + code); }
            public void onClosing(int code, String reason) {}
            public void onOpen(Response response) { events.add("open " + response.code()); }
        });
        Logger2.addSink(log);
        PushMessage.UriMessage push = new PushMessage.UriMessage();
        push.content = "open_socket";
        new ChapterPushProvider().onWebLog(push);
        CoreTests.until("socket open " + events, () -> events.contains("open 101"));

        Logger2.info("Reader", "page 3 drawn");
        CoreTests.until("line stored", () -> backend.liveLog.toString().contains("I/Reader: page 3 drawn"));
        push.content = "close_socket";
        new ChapterPushProvider().onWebLog(push);
        CoreTests.until("closed " + events, () -> events.contains("closed 1000"));
    }
}
