/*
 * Checks the live-log path. A push whose content is open_socket, handed to
 * ChapterPushProvider.onWebLog, must open a link to the stub backend, and log lines must then
 * arrive there in liveLog.
 */
package com.lanrera.android.weblog;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.CoreTests;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.common.push.ChapterPushProvider;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class WebLogHandlerTest {

    private static Backend backend;

    @BeforeClass
    public static void server() throws Exception {
        // Kept in a static field so that the test can read its liveLog.
        backend = Backend.shared();
    }

    @Test
    public void pushOpensLiveLogThatCarriesLogLines() throws Exception {
        PushMessage.UriMessage push = new PushMessage.UriMessage();
        push.content = "open_socket";
        new ChapterPushProvider().onWebLog(push);
        // A line is logged on every poll, so a line logged before the link opened does not fail
        // the test; until retries up to 200 times, 50 ms apart.
        CoreTests.until("line stored", () -> {
            Logger2.info("Reader", "page 3 drawn");
            return backend.liveLog.toString().contains("I/Reader: page 3 drawn");
        });
    }
}
