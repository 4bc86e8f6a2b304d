/*
 * Checks read history on its way to the server: one entry is recorded for a fresh guest, then
 * uploaded, and the stored rows are watched going from one to none.
 */
package com.lanrera.zxbook.reader.stats;

import static com.lanrera.zxbook.CoreTests.bg;
import static com.lanrera.zxbook.CoreTests.until;

import com.lanrera.zxbook.user.UserTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryUploadTest {
    /** A read chapter's history is kept until the server has taken the upload, then dropped. */
    @Test
    public void historyDroppedOnceUploaded() throws Exception {
        UserTests.startBackend();
        long uid = UserTests.guest();
        ReaderStatsManager stats = ReaderStatsManager.getInstance();
        // The DAO is the manager's private field, read by reflection so the test sees the stored
        // rows themselves rather than anything the manager reports.
        ReadTimeDao dao = ReflectionHelpers.getField(stats, "readStatsDao");
        long now = System.currentTimeMillis();
        stats.recordReadHistory(uid, 102, 102001, now - 60000, now);
        until("history kept", () -> bg(() -> dao.getReadHistories(uid).size()) == 1);
        stats.uploadReadHistory(uid);
        until("history uploaded", () -> bg(() -> dao.getReadHistories(uid).isEmpty()));
    }
}
