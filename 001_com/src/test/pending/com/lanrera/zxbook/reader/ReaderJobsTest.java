package com.lanrera.zxbook.reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.tts.SpeechPlayer;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.reader.bookmark.BookmarkManager;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.CtaManager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

/** Reading an online book from the backend: open at a chapter, turn pages, reopen there, bookmark. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Backend.shared();
        app = RuntimeEnvironment.getApplication();
        CtaManager.getInstance().grantPermission();
    }

    /** Opens book 101 at the chapter the way the detail page does; returns the reader when it shows that chapter. */
    private ReaderPresenter open(long chapterId) throws Exception {
        ReaderActivity.startReaderAtChapter(app, chapterId / 1000, chapterId, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        ReaderPresenter reader = ReflectionHelpers.getField(activity, "bookReader");
        until(() -> reader.getBookInfo() != null && reader.getBookInfo().getCurrentPosition() != null);
        assertEquals(chapterId, reader.getBookInfo().getCurrentPosition().chapterId);
        view = activity.findViewById(R.id.readerView);
        return reader;
    }

    private ReaderView view;
    private ReaderActivity activity;

    private static <T> T io(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    @Test
    public void turnsPagesSavesAndReopensAtPosition() throws Exception {
        open(101002);
        long uid = UserManager.getInstance().getCurrentUserId();
        // The short chapter is one page: turning forward reaches the next chapter and is saved.
        view.setTurnForward(true);
        until(() -> {
            ReadingRecord r = io(() -> ReadingRecordManager.getInstance().getRecordFromDb(uid, 101, ""));
            return r != null && r.chapterId == 101003;
        });
        ReaderActivity.startReader(app, 101, 0);
        Intent intent = shadowOf(app).getNextStartedActivity();
        ReaderPresenter reader = ReflectionHelpers.getField(
                Robolectric.buildActivity(ReaderActivity.class, intent).setup().get(), "bookReader");
        until(() -> reader.getBookInfo() != null && reader.getBookInfo().getCurrentPosition() != null);
        assertEquals(101003, reader.getBookInfo().getCurrentPosition().chapterId);
    }

    @Test
    public void menuBookmarkIsStoredAtThePage() throws Exception {
        ReaderPresenter reader = open(101001);
        long uid = UserManager.getInstance().getCurrentUserId();
        reader.addBookmark();
        until(() -> !io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).isEmpty());
        assertEquals(101001, io(() -> BookmarkManager.getInstance().findBookmarks(uid, 101, "")).get(0).chapterId);
    }

    @Test
    public void buysLockedChapterWithCoins() throws Exception {
        io(() -> UserManager.getInstance().loginByType(AuthType.GUEST));
        long uid = UserManager.getInstance().getCurrentUserId();
        int before = io(() -> PurchaseManager.getInstance().getCredits(uid)).totalAmount;
        // Chapter 2 of book 102 is locked at 10 coins; the guest holds the new-user coins.
        open(102002);
        until(() -> activity.findViewById(R.id.buy) != null && activity.findViewById(R.id.buy).isShown());
        activity.findViewById(R.id.buy).performClick();
        until(() -> io(() -> PurchaseManager.getInstance().getCredits(uid)).totalAmount == before - 10);
    }

    @Test
    public void readsAloudFromTheMenu() throws Exception {
        open(101001);
        ReadingConfig.getInstance().setSpeaking(true);
        until(() -> SpeechPlayer.getInstance().isPlaying());
        SpeechPlayer.getInstance().stop();
    }
}
