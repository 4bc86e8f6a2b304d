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

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Read-aloud started from the reader's menu speaks the chapter paragraph by paragraph, the highlight following it, until stopped. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    @Test
    public void readsFromMenuHighlightsAndStops() throws Exception {
        // The voice models as the plugin download unpacks them.
        File models = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "bdtts");
        models.mkdirs();
        for (String voice : new String[]{"speech_f7", "speech_m15", "speech_yyjw", "speech_as"}) {
            new File(models, "bd_etts_common_" + voice + "_mand_eng_high_am-mgc_v3.6.0_20190117.dat").createNewFile();
        }
        new File(models, "bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat").createNewFile();
        ReaderEpubTest.pluginInstalled();
        ReaderPresenter reader = ReaderEpubTest.open(ReaderEpubTest.epub());
        ReaderActivity activity = ReaderEpubTest.activity;
        BookModel2 book = reader.getBookInfo();

        MenuView menu = activity.findViewById(R.id.menuView);
        menu.showMenu();
        activity.findViewById(R.id.ll_reader).performClick();
        until("reading menu", () -> activity.findViewById(R.id.reading_menu).isShown());
        activity.findViewById(R.id.fl_tts).performClick();
        until("speaking", () -> SpeechPlayer.getInstance().isPlaying() && book.getStartRegion() != null);
        assertEquals("0" + ReaderEpubTest.LINE, reader.getSelectedText(book.getStartRegion()).trim());
        int first = book.getStartRegion().getStartPosition().charIndex;
        until("next paragraph", () -> book.getStartRegion() != null && book.getStartRegion().getStartPosition().charIndex > first);
        assertEquals("1" + ReaderEpubTest.LINE, reader.getSelectedText(book.getStartRegion()).trim());
        View decor = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        ReaderEpubTest.page(reader).drawPage(frame);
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
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no more highlight", book.getStartRegion());
    }
}
