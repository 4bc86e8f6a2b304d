/*
 * Chapter hooks for purchased online EPUBs. A negative page count deletes the file at the
 * chapter's bookName, and each TOC entry linked to the chapter gets the page number of its anchor.
 */
package com.lanrera.zxbook.reader.processor.dangdang;

import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.chapter.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.chapter.TocEntry;

import java.io.File;
import java.util.List;

/**
 * 当当Epub处理
 */
public class EpcoProcessor extends AbstractEpubChapterProcessor<ChargeableBook, EpubOnlineChapter> {

    @Override
    protected void handlePageCount(EpubOnlineChapter chapter, int pageCount) {
        //页数异常时删除文件
        if (pageCount < 0) {
            // EPubProcessor.buildChapter set bookName to the key file path, so this deletes the
            // key; the next process call then downloads it again.
            File file = new File(chapter.bookName);
            boolean deleted = false;
            if (file.exists()) {
                deleted = file.delete();
            }
            Logger2.info("EPCOProcessor",
                    "initPageInfo: pageCount: " + pageCount + " delete: (" + deleted + ") " + chapter.bookName);
        }
    }

    @Override
    protected void applyChapterInfo(EpubOnlineChapter chapter, ChaterInfoHandler chaterInfoHandler) {
        //更新anchor连接
        List<TocEntry> tocEntries = chapter.getTocEntries();
        if (tocEntries == null) {
            return;
        }
        // Entries exist only when EPubProcessor linked nav points to this chapter. The page index
        // stored here uses the same numbering that updatePageInfo puts in paragraphIndex.
        for (TocEntry tocEntry : tocEntries) {
            //当前锚点对应的页面位置
            tocEntry.paragraphIndex = chaterInfoHandler.getPageIndexByAnchor(tocEntry.contentUrl);
        }
    }
}
