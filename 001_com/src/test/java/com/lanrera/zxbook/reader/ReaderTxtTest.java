package com.lanrera.zxbook.reader;

import static org.junit.Assert.*;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.localbook.TxtTextReader;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.LocalTextBook;
import com.lanrera.zxbook.reader.parse.LocalChapterLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Importing a local TXT book: chapters found at their headings, read, decoded and paginated. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTxtTest {
    private File file;
    private String longBody;

    @Before
    public void writeBook() throws Exception {
        // One long chapter (about 90 KB in GBK, so more than one 64 KB read) and short ones
        // (each over the 100 bytes a chapter needs, or it joins the one before); a
        // single ASCII byte up front puts the two-byte characters across the read boundary.
        StringBuilder body = new StringBuilder("a");
        while (body.length() < 45000) {
            body.append("天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\n");
        }
        longBody = body.toString();
        StringBuilder text = new StringBuilder("第1章 开篇\n").append(longBody);
        for (int i = 2; i <= 20; i++) {
            text.append("第").append(i).append("章 短章\n寒来暑往，秋收冬藏。闰余成岁，律吕调阳。云腾致雨，露结为霜。\n"
                    + "金生丽水，玉出昆冈。剑号巨阙，珠称夜光。果珍李柰，菜重芥姜。\n");
        }
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.toString().getBytes("GBK"));
        }
        // The reader view reports its size to the config before anything is laid out.
        ReadingConfig.getInstance().setScreenWidthPixels(1080);
        ReadingConfig.getInstance().setScreenHeightPixels(1920);
    }

    @Test
    public void longChapterDecodesWholeAndPaginates() throws Exception {
        // The reader loads chapters off the main thread (they are stored in the database).
        List<Chapter> chapters = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> LocalChapterLoader.loadChapters(file.getPath())).get();
        assertEquals(20, chapters.size());
        LocalTextBook first = (LocalTextBook) chapters.get(0);
        LocalBook book = new LocalBook(file.getPath());

        String content = new TxtTextReader().fetchContent(0, book, first);
        assertFalse("no character broken at a read boundary", content.contains("\uFFFD"));
        assertTrue(content.contains(longBody.trim()));

        long end = first.getLength();
        // Loading runs on a worker and lays pages out on the main thread, so the main looper runs meanwhile.
        java.util.concurrent.Future<?> loading = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> { new TxtTextReader().load(0, book, first); return null; });
        while (!loading.isDone()) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        loading.get();
        // The end offset the text is read up to survives loading (the text length is kept apart).
        assertEquals(end, first.getLength());

        List<PageInfo> pages = first.getPages();
        assertTrue("a 45000-character chapter fills many pages", pages.size() > 10);
        for (int i = 1; i < pages.size(); i++) {
            assertTrue(pages.get(i).getStartPosition().compareTo(pages.get(i - 1).getEndPosition()) > 0);
        }
        assertEquals(first.getTextModel().getParagraphsNumber() - 1,
                pages.get(pages.size() - 1).getEndPosition().paragraphIndex);
    }

    /** The last chapter, like the others, shows its body without its heading line. */
    @Test
    public void lastChapterBodyLeavesOutItsHeading() throws Exception {
        List<Chapter> chapters = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> LocalChapterLoader.loadChapters(file.getPath())).get();
        LocalBook book = new LocalBook(file.getPath());
        String before = new TxtTextReader().fetchContent(0, book, (LocalTextBook) chapters.get(18)).trim();
        String last = new TxtTextReader().fetchContent(0, book, (LocalTextBook) chapters.get(19)).trim();
        assertTrue(before, before.startsWith("寒来暑往"));
        assertTrue(last, last.startsWith("寒来暑往"));
    }

    /** A UTF-8 book past the 20 MB the parser decodes at a time, with a character cut at that mark. */
    @Test
    public void chaptersPastTheParsersChunkStartAtTheirBodies() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; text.length() < 7_400_000; i++) {
            text.append("第").append(i).append("章 短章\n");
            for (int line = 0; line < 80; line++) text.append("天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\n");
        }
        byte[] bytes = text.toString().getBytes("UTF-8");
        // leading spaces (taken into the first heading line) move byte 20971520 into a character
        int lead = 0;
        while ((bytes[20971520 - lead] & 0xC0) != 0x80) lead++;
        File big = new File(file.getParentFile(), "big.txt");
        try (FileOutputStream out = new FileOutputStream(big)) {
            for (int i = 0; i < lead; i++) out.write(' ');
            out.write(bytes);
        }
        List<Chapter> chapters = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> LocalChapterLoader.loadChapters(big.getPath())).get();
        LocalBook book = new LocalBook(big.getPath());
        LocalTextBook last = (LocalTextBook) chapters.get(chapters.size() - 1);
        assertTrue(last.getOffset() > 20971520);
        String content = new TxtTextReader().fetchContent(0, book, last);
        assertTrue(content.substring(0, 20), content.trim().startsWith("天地玄黄") && !content.contains("\uFFFD"));
    }
}
