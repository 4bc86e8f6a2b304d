/*
 * Neither hook does anything for local EPUB chapters: the page count and chapter info are ignored,
 * and only the note and page layout of the base class apply.
 */
package com.lanrera.zxbook.reader.processor.dangdang;

import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.lanrera.zxbook.reader.model.chapter.EpubLocalChapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;

/**
 * 用于处理本地Epub
 */
public class EpubChapterProcessor extends AbstractEpubChapterProcessor<LocalBook, EpubLocalChapter> {

    @Override
    protected void handlePageCount(EpubLocalChapter chapter, int pageCount) {
        //do nothing
    }

    @Override
    protected void applyChapterInfo(EpubLocalChapter chapter, ChaterInfoHandler chaterInfoHandler) {
        //do nothing
    }
}
