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
        // One long chapter (about 90 KB in GBK, so more than one 64 KB read) and short ones; a
        // single ASCII byte up front puts the two-byte characters across the read boundary.
        StringBuilder body = new StringBuilder("a");
        while (body.length() < 45000) {
            body.append("天地玄黄，宇宙洪荒。日月盈昃，辰宿列张。\n");
        }
        longBody = body.toString();
        StringBuilder text = new StringBuilder("第1章 开篇\n").append(longBody);
        for (int i = 2; i <= 20; i++) {
            text.append("第").append(i).append("章 短章\n寒来暑往，秋收冬藏。\n");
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
        List<Chapter> chapters = LocalChapterLoader.loadChapters(file.getPath());
        assertEquals(20, chapters.size());
        LocalTextBook first = (LocalTextBook) chapters.get(0);
        LocalBook book = new LocalBook(file.getPath());

        String content = new TxtTextReader().fetchContent(0, book, first);
        assertFalse("no character broken at a read boundary", content.contains("\uFFFD"));
        assertTrue(content.contains(longBody.trim()));

        long end = first.getLength();
        new TxtTextReader().load(0, book, first);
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
}
