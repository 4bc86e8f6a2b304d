/*
 * Builds an EPUB on disk, opens it in ReaderActivity the way the bookshelf does, and checks the
 * chapters, the painted page and a forward turn. Its static helpers are shared with other reader
 * tests. epub() writes the file; start() launches the activity and stores it in the static
 * activity field; open() also accepts the layout plugin download and retries until a page is laid
 * out. page(), pageText(), offered() and shows() inspect the reader and its dialogs. Because
 * activity is static, start() or open() must run before anything reads it, and NATIVE graphics
 * mode makes bitmap drawing produce real pixels.
 */
package com.lanrera.zxbook.reader;

import static com.lanrera.zxbook.CoreTests.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.render.AbstractReadPage;
import com.lanrera.zxbook.utils.CtaManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.Backend;

/** A local EPUB opens through the engine: chapters from its spine and table of contents, pages drawn and turned. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderEpubTest {
    /**
     * Each first-chapter paragraph is its index followed by this line, so tests can match a
     * paragraph with a digit prefix plus LINE.
     */
    static final String LINE = "春眠不觉晓，处处闻啼鸟。夜来风雨声，花落知多少。";

    /** Writes a two-chapter EPUB; the first chapter is long enough for several pages. */
    static File epub() throws Exception {
        // The file always has the same name in the app's files directory; FileOutputStream
        // overwrites it on each call.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.epub");
        StringBuilder body = new StringBuilder();
        // Thirty paragraphs, "<p>0…</p>" through "<p>29…</p>", give the first chapter more than
        // one page.
        for (int i = 0; i < 30; i++) body.append("<p>").append(i).append(LINE).append("</p>\n");
        // Each pair is a zip entry path and its content. mimetype comes first, as the EPUB
        // container format requires. container.xml points to content.opf, whose spine orders
        // a.xhtml then b.xhtml, and toc.ncx titles both; the second entry points to the anchor #s
        // on b.xhtml's heading.
        String[][] entries = {
                {"mimetype", "application/epub+zip"},
                {"META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<package><manifest><item id=\"a\" href=\"a.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"b\" href=\"b.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"a\"/><itemref idref=\"b\"/></spine></package>"},
                {"OEBPS/toc.ncx", "<ncx><navMap><navPoint><navLabel><text>第一章 春晓</text></navLabel><content src=\"a.xhtml\"/></navPoint>"
                        + "<navPoint><navLabel><text>第二章 静夜</text></navLabel><content src=\"b.xhtml#s\"/></navPoint></navMap></ncx>"},
                {"OEBPS/a.xhtml", "<html><head><title>x</title></head><body>" + body + "</body></html>"},
                {"OEBPS/b.xhtml", "<html><body><h1 id=\"s\">静夜思</h1><p>床前明月光，疑是地上霜。</p></body></html>"}};
        // Closing the stream through try-with-resources finishes the archive; without it the zip
        // would be unreadable.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String[] e : entries) {
                zip.putNextEntry(new ZipEntry(e[0]));
                zip.write(e[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /** Opens the file the way the bookshelf opens a local book. */
    static ReaderActivity start(File file) throws Exception {
        // The backend is obtained before the settings wait, which compares the TTS plugin address
        // against this same instance's url.
        Backend.shared();
        // Storage and phone-state permissions are granted up front, so the reader's permission
        // checks see them as already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CtaManager.getInstance().grantPermission();
        // The server's settings (the plugins' addresses and md5) arrive, as on the main screen before a book is opened.
        until("settings", () -> Config.TTS_PLUGIN_DOWNLOAD_URL.getValue().contains(Backend.shared().url));
        // The call only records the intent on the host; the next line takes it from the shadow and
        // builds the activity.
        ReaderActivity.startReaderByPath(host, file.getPath(), 2);
        // The assignment fills the static field that open(), the tests here and ReadAloudTest read
        // afterwards.
        return activity = Robolectric.buildActivity(ReaderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Opens the file: without the layout plugin the reader offers it; it is downloaded and the book retried. Returns the reader once a page is laid out. */
    static ReaderPresenter open(File file) throws Exception {
        // bookReader is the activity's private presenter, read by reflection.
        ReaderPresenter reader = ReflectionHelpers.getField(start(file), "bookReader");
        until("download offered", () -> offered("阅读此书需要下载排版插件（0.1 M）"));
        // button1 is the dialog's positive button, which accepts the plugin download.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        until("plugin downloaded", () -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // tv_retry reloads the book now that the plugin is present.
        activity.findViewById(R.id.tv_retry).performClick();
        // A book position exists before layout; a non-null position on the current page means that
        // page has been laid out.
        until("page laid out", () -> reader.getBookInfo() != null && reader.getBookInfo().getCurrentPosition() != null
                && page(reader).getPosition() != null);
        return reader;
    }

    static ReaderActivity activity;

    /**
     * Returns the reader's private currentPage by reflection; callers draw it or read its
     * position.
     */
    static AbstractReadPage page(ReaderPresenter reader) {
        return ReflectionHelpers.getField(reader, "currentPage");
    }

    /** The text of the page the reader shows. */
    static String pageText(ReaderPresenter reader) {
        BookModel2 book = reader.getBookInfo();
        // Finds the chapter of the current position, then the index of the page containing that
        // position, and asks the reader for that page's text; this needs an opened book.
        Chapter chapter = book.getChapterById(book.getCurrentPosition().chapterId);
        return reader.getSelectedText(chapter.getPages().get(chapter.getPageIndex(book.getCurrentPosition())));
    }

    @Test
    public void opensShowsAndTurnsPages() throws Exception {
        ReaderPresenter reader = open(epub());
        BookModel2 book = reader.getBookInfo();
        assertEquals(2, book.getChapters().size());
        assertEquals("第一章 春晓", book.getChapters().get(0).getTitle());
        Chapter first = book.getChapters().get(0);
        assertTrue("several pages", first.getPages().size() > 1);
        String text = pageText(reader);
        // The opening page starts at paragraph 0, so its text begins with "0" followed by LINE.
        assertTrue(text, text.startsWith("0" + LINE));

        // The page is painted: text between the margins, where the header and footer don't reach.
        ReadingConfig c = ReadingConfig.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(c.getScreenWidth(), c.getScreenHeight(), Bitmap.Config.ARGB_8888);
        page(reader).drawPage(bitmap);
        int inked = 0;
        // Counts pixels in the body area: between the top and bottom margins, and inset by the
        // left margin on both sides.
        for (int y = c.getMarginTopPx(); y < c.getScreenHeight() - c.getMarginBottomPx(); y++) {
            for (int x = c.getMarginLeftPx(); x < c.getScreenWidth() - c.getMarginLeftPx(); x++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) inked++;
            }
        }
        // A new ARGB_8888 bitmap is fully transparent, so every pixel the page paints in the area
        // counts toward the 2000 threshold.
        assertTrue("text drawn: " + inked, inked > 2000);

        // The position before the turn is kept; the turn must raise charIndex and stay in the same
        // chapter.
        ReadPosition before = book.getCurrentPosition();
        ((ReaderView) activity.findViewById(R.id.readerView)).setTurnForward(true);
        until("next page", () -> book.getCurrentPosition().charIndex > before.charIndex);
        assertEquals(before.chapterId, book.getCurrentPosition().chapterId);
        String next = pageText(reader);
        // The next page's text must be non-empty and not contained in the first page's text, so
        // the turn showed new content.
        assertTrue(next, !next.isEmpty() && !text.contains(next));
    }

    /** The dialog on top shows the text. */
    static boolean offered(String text) {
        // Only the latest dialog is checked, and only while it is showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && shows(d.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text starts with the given text;
     * matching on a prefix lets callers pass just the start of a longer message.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return true;
        // The loop condition lets the loop run only for a ViewGroup; any other view ends it at
        // once and falls through to false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
