/*
 * Drives read-aloud through the reader's menus on the EPUB built by ReaderEpubTest, reusing its
 * open() and the static activity that open() stores. The voice models are first fetched through
 * the download dialog; a second click on the TTS button then starts SpeechPlayer. The test follows
 * BookModel2's start region to see the highlighted paragraph advance and the page turn, then quits
 * from the read-aloud menu and checks that the highlight is cleared.
 */
package com.lanrera.zxbook.reader;

import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.menu.MenuView;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.tts.SpeechPlayer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Read-aloud started from the reader's menu speaks the chapter paragraph by paragraph, the highlight following it, until stopped. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    @Test
    public void readsFromMenuHighlightsAndStops() throws Exception {
        // open() must run first, because it sets ReaderEpubTest.activity, which the next line
        // reads.
        ReaderPresenter reader = ReaderEpubTest.open(ReaderEpubTest.epub());
        ReaderActivity activity = ReaderEpubTest.activity;
        BookModel2 book = reader.getBookInfo();

        MenuView menu = activity.findViewById(R.id.menuView);
        menu.showMenu();
        // With the menu shown, clicking ll_reader brings up the reading menu that holds the fl_tts
        // button.
        activity.findViewById(R.id.ll_reader).performClick();
        until("reading menu", () -> activity.findViewById(R.id.reading_menu).isShown());
        // Without the voice models the menu offers their download; once they are in, read-aloud starts.
        activity.findViewById(R.id.fl_tts).performClick();
        until("download offered", () -> ReaderEpubTest.offered("朗读需要下载语音包"));
        // button1 is the dialog's positive button; clicking it accepts the download.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        until("voice models downloaded", () -> "语音插件下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first click only led to the download, so speech must not be on yet.
        assertFalse(ReadingConfig.getInstance().isSpeaking());
        activity.findViewById(R.id.fl_tts).performClick();
        // The paragraph being read is highlighted, one after the other from the page's start.
        until("speaking", () -> SpeechPlayer.getInstance().isPlaying() && book.getStartRegion() != null);
        String first = reader.getSelectedText(book.getStartRegion());
        // Each paragraph is its index followed by LINE, so the first spoken paragraph is one of
        // the first few, e.g. "2" + LINE matches "[0-3]" + LINE; the range allows for polling
        // timing.
        assertTrue(first, first.trim().matches("[0-3]" + ReaderEpubTest.LINE));
        until("next paragraph", () -> book.getStartRegion() != null && !first.equals(reader.getSelectedText(book.getStartRegion())));
        // The next highlighted paragraph must again be an early one, index 1 to 4, different from
        // the first.
        assertTrue(reader.getSelectedText(book.getStartRegion()).trim().matches("[1-4]" + ReaderEpubTest.LINE));
        View decor = activity.getWindow().getDecorView();
        // The frame is sized to the decor view, so both drawPage and decor.draw below paint the
        // whole window into it.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        ReaderEpubTest.page(reader).drawPage(frame);
        // selectionRects is the page's private list, read by reflection; after drawPage it must
        // not be empty, meaning the highlight produced rectangles.
        assertFalse("highlight drawn", ((List<?>) ReflectionHelpers.getField(ReaderEpubTest.page(reader), "selectionRects")).isEmpty());
        // Where speech passes the page's end the page turns (its animation runs as frames are drawn).
        for (int i = 0; i < 100 && book.getCurrentPosition().charIndex == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas(frame));
            Thread.sleep(50);
        }
        assertTrue("page turned", book.getCurrentPosition().charIndex > 0);
        menu.showMenu();
        until("read-aloud menu", () -> activity.findViewById(R.id.tts_menu).isShown());
        activity.findViewById(R.id.fl_quit).performClick();
        until("stopped", () -> !SpeechPlayer.getInstance().isPlaying());
        assertFalse(ReadingConfig.getInstance().isSpeaking());
        // The sleep and idle let work that completes after the stop post to the main looper before
        // the start region is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no more highlight", book.getStartRegion());
    }
}
