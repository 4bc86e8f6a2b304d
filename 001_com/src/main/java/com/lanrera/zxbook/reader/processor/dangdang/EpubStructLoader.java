/*
 * Builds the chapter list of a local EPUB from its native structure, with no purchase, download or
 * key step. It readies the plugin and CSS, passes the reading settings to the native side and
 * opens the file. It then makes one chapter per content file, titled from the top-level nav
 * points, and swaps the list into the book on the UI thread in one step.
 */
package com.lanrera.zxbook.reader.processor.dangdang;

import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;
import com.dangdang.reader.dread.jni.BookStructHandler;
import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.log.Logger2;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.dang.DangPluginHelper;
import com.lanrera.zxbook.reader.error.ReaderException;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.chapter.EpubLocalChapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 仅仅获取结构信息，不考虑购买等场景，专用于本地epub解析
 */
public class EpubStructLoader {

    public void loadBookStructure(long uid, LocalBook localBook) throws ReaderException {
        StatsUtils.onEvent("read_epub_book", "reader", null);

        // 加载当当插件
        DangPluginHelper.getInstance().ensurePluginReady();
        // A failed CSS copy stops the load before the file is opened.
        if (!CssAssets.copyCss()) {
            throw new ReaderException("cp css fail.");
        }

        StatsUtils.onEvent("read_epub_book_success", "reader", null);

        BookStructHandler bookStructHandler = new BookStructHandler();
        // Settings reach the native side before openFile, so the structure is read with them in
        // place.
        DangConfig.getInstance().setConfig(ReadingConfig.getInstance());

        // The book's file path is passed, with open mode 1. The return code is
        // logged, and an open that yields no chapters is reported as an error.
        int openChaterStructRet = CssAssets.getJniWarp().openFile(localBook.getPath(), 1, bookStructHandler);
        Logger2.info("dangdang: LEpubBP", "process: openFile: " + openChaterStructRet);
        List<DangChapter> chapters = bookStructHandler.getDangChapterList();
        // An empty chapter list fails the load, with the open return code in the message; no files
        // are deleted here.
        if (chapters.isEmpty()) {
            throw new ReaderException("open epub fail: " + openChaterStructRet);
        }
        List<DangNavPoint> navPoints = bookStructHandler.getNavPointList();

        Map<String /* fullSrc */, String /* labelText */> titlesMap = new HashMap<>();
        // Only top-level nav points are read and sub points are not visited, so a file reached
        // only from a nested entry gets no title.
        for (DangNavPoint navPoint : navPoints) {
            // 保留source/location相同的第一个节点标题
            if (!titlesMap.containsKey(navPoint.fullSrc)) {
                titlesMap.put(navPoint.fullSrc, navPoint.labelText);
            }
        }

        final List<Chapter> allChapters = new ArrayList<>(chapters.size());
        // Every content file becomes a chapter, postface pages included. The id below is the raw
        // path hash and may be negative, unlike the absolute hash that EPubProcessor uses.
        for (DangChapter chapter : chapters) {
            EpubLocalChapter epubChapter = new EpubLocalChapter();
            epubChapter.filePath = chapter.getPath();
            // A file with no matching top-level nav point gets a null chapter name.
            epubChapter.setChapterName(titlesMap.get(chapter.getPath()));
            // chapterId使用文件路径的hash
            epubChapter.setChapterId(epubChapter.filePath.hashCode());
            allChapters.add(epubChapter);
        }

        // 将完整的list通过一次回调回传即可
        ThreadUtil.runOnUiThreadBlocking(() -> {
            localBook.getChapters().clear();
            localBook.getChapters().addAll(allChapters);
        });
    }
}
