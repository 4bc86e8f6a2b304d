/*
 * Tests of shelf sync run against the shared backend as a guest. The first test uploads a small
 * local text file and then sends a reading position for the same path. It then polls the cloud
 * list until the book shows up with that position. The second test points the backend at an
 * unreachable address and catches uncaught main-thread errors. It then opens the sync list and
 * checks that the error view appears without a crash.
 */
package com.lanrera.zxbook.user.shelf.sync;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.UserTests;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /** A local book synced from the reader is listed in the cloud with the reading position sent after it. */
    @Test
    public void syncedBookListedWithItsPosition() throws Exception {
        UserTests.startBackend();
        UserTests.guest();
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "雨夜.txt");
        // The book is a short UTF-8 text file in the app's files directory; its file name is what
        // the cloud list must report.
        Files.write(book.toPath(), "第一章 雨\n夜里下雨。".getBytes(StandardCharsets.UTF_8));
        SyncManager sync = SyncManager.getInstance();
        // The upload runs through bg, off the main thread, and must report success before a
        // position is sent for the same path.
        assertTrue(bg(() -> sync.uploadBook("k-rain", book.getPath())));
        ReadPosition pos = new ReadPosition();
        pos.paragraphIndex = 7;
        // Called from the test thread without waiting; the polling below waits for the position to
        // arrive.
        sync.syncReadPosition(book.getPath(), pos);
        until("position synced", () -> {
            // The list is fetched again from the server on each round, off the main thread.
            List<SyncItem> items = bg(sync::refreshSyncItems);
            // Exactly one item is expected, and its name and paragraph index 7 must match what was
            // sent.
            return items.size() == 1 && "雨夜.txt".equals(items.get(0).bookName) && items.get(0).syncBook.paragraphIndex == 7;
        });
    }

    /** The sync list opened while the server is out of reach stays open: the failed load is no crash. */
    @Test
    public void syncListOpensWithServerOutOfReach() throws Exception {
        UserTests.startBackend();
        UserTests.guest();
        String server = System.getProperty(Backend.SETTING);
        System.setProperty(Backend.SETTING, "http://127.0.0.1:1/");
        // on a phone an uncaught error on the main thread ends the app
        Thread main = Thread.currentThread();
        // The existing handler is kept so the finally block can put it back.
        Thread.UncaughtExceptionHandler host = main.getUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        // Uncaught errors on this thread are recorded instead of ending the test run, so a crash
        // turns into a failed assertion.
        main.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            SyncListActivity a = Robolectric.buildActivity(SyncListActivity.class).setup().get();
            until("error shown", () -> a.findViewById(R.id.tv_retry) != null);
            // Remaining main-thread work runs before the check, so an error posted after the retry
            // view appeared is still caught.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash[0]);
        } finally {
            main.setUncaughtExceptionHandler(host);
            System.setProperty(Backend.SETTING, server);
        }
    }
}
