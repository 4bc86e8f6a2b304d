/*
 * Lays out one EPUB chapter through the Dangdang native layer. processChapter reloads the
 * chapter's note positions first. updatePageInfo then asks for the page count and the per-page
 * char ranges, splits each page into paragraph ranges, hands the chapter info to the subclass, and
 * swaps the finished pages into the chapter on the UI thread. Subclasses supply handlePageCount
 * and applyChapterInfo, which decide what the page count and the chapter info mean for their
 * chapter type.
 */
package com.lanrera.zxbook.reader.processor.dangdang;

import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.format.DangPageInfo;
import com.dangdang.reader.dread.jni.BaseJniWarp;
import com.dangdang.reader.dread.jni.ChaterInfoHandler;
import com.dangdang.reader.dread.jni.ParagraphTextHandler;
import com.lanrera.android.log.Logger2;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.chapter.FileChapter;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.processor.AbstractBookProcessor;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 当当Epub处理的抽象类
 */
public abstract class AbstractEpubChapterProcessor<B extends BookModel2, C extends FileChapter> extends AbstractBookProcessor<B, C> {

    /**
     * Final, so every subclass loads notes before pages, in this order.
     */
    public final void processChapter(long uid, B book, C chapter) throws CodedReaderException {
        loadNotePositions(uid, book, chapter);
        updatePageInfo(uid, book, chapter);
    }

    /**
     * 当当书籍的初始化需要在每一章节都做
     */
    public final void updatePageInfo(long uid, B book, C chapter) {
        // The native calls identify the chapter only by file path and book type; getRangeText and
        // splitParagraphRanges build the same pair.
        BaseJniWarp.EPageIndex dangPageIndex = new BaseJniWarp.EPageIndex();
        dangPageIndex.filePath = chapter.getFilePath();
        dangPageIndex.bookType = chapter.getBookType();

        //保存页数
        int pageCount = CssAssets.getPageCount(dangPageIndex, false);
        // The count reaches only the subclass hook and the log; the pages below are built from the
        // chapter info handler.
        handlePageCount(chapter, pageCount);
        Logger2.info("AbstractEpubChapterProcessor", "updatePageInfo: pageCount: " + pageCount);

        //保存印刷页号的信息
        ChaterInfoHandler chaterInfoHandler = new ChaterInfoHandler();
        int chapterInfo = CssAssets.getJniWarp().getChapterInfo(dangPageIndex, chaterInfoHandler);
        // A non-zero result is logged but not fatal; pages are then built from whatever the
        // handler holds.
        if (chapterInfo != 0) {
            Logger2.error("AbstractEpubChapterProcessor",
                    "updatePageInfo: dangdang: obtain chapter info error! chapterInfo: " + chapterInfo);
        }

        //保存页
        long chapterId = chapter.getChapterId();
        List<DangPageInfo> dangPageInfos = chaterInfoHandler.getDangPageInfos();
        final List<PageInfo> pageInfos = new ArrayList<>(dangPageInfos.size());
        for (int i = 0; i < dangPageInfos.size(); i++) {
            DangPageInfo pageInfo = dangPageInfos.get(i);
            PageInfo aPage = new PageInfo();
            //开始
            ReadPosition start = new ReadPosition();
            start.chapterId = chapterId;
            start.charIndex = pageInfo.getStartIndex();
            // Here paragraphIndex carries the page number i, not a paragraph number: both ends of
            // page 3 hold 3, as do the paragraphs split from that page.
            start.paragraphIndex = i;
            aPage.setStartPosition(start);
            //结束
            ReadPosition end = new ReadPosition();
            end.chapterId = chapterId;
            end.charIndex = pageInfo.getEndIndex();
            end.paragraphIndex = i;
            aPage.setEndPosition(end);
            pageInfos.add(aPage);
            //将当前这页的段落全部重新计算一下
            splitParagraphRanges(chapter, aPage, i);
        }
        applyChapterInfo(chapter, chaterInfoHandler);
        // The call blocks, so the pages are in the chapter when this method returns. Clearing and
        // refilling in one UI task means no half-filled list is seen there.
        ThreadUtil.runOnUiThreadBlocking(() -> {
            //添加到章节
            chapter.getPages().clear();
            chapter.getPages().addAll(pageInfos);
        });
    }

    /**
     * obtain chapter info
     */
    protected abstract void applyChapterInfo(C chapter, ChaterInfoHandler chaterInfoHandler);


    /**
     * Called with the raw count before any page is built.
     */
    protected abstract void handlePageCount(C chapter, int pageCount);

    /**
     * 获取指定区间的文本
     */
    public String getRangeText(C chapter, TextRegion textRegion) {
        // Only the two char indexes reach the native call, and the region's chapter and paragraph
        // fields are ignored, so both ends must lie in this chapter.
        BaseJniWarp.EPageIndex dangPageIndex = new BaseJniWarp.EPageIndex();
        dangPageIndex.filePath = chapter.getFilePath();
        dangPageIndex.bookType = chapter.getBookType();
        ReadPosition startPosition = textRegion.getStartPosition();
        ReadPosition endPosition = textRegion.getEndPosition();
        return CssAssets.getRangeText(dangPageIndex, startPosition.charIndex, endPosition.charIndex);
    }

    /**
     * 将一个页的文本按照段落拆分
     */
    private void splitParagraphRanges(C chapter, PageInfo current, int paragraphIndex) {
        //最终的段落列表
        final List<ParagraphInfo> paragraphInfoList = new ArrayList<>();

        BaseJniWarp.EPageIndex pageIndex = new BaseJniWarp.EPageIndex();
        pageIndex.filePath = chapter.getFilePath();
        pageIndex.bookType = chapter.getBookType();

        ReadPosition startPosition = current.getStartPosition();
        ReadPosition endPosition = current.getEndPosition();
        int start = startPosition.getCharIndex();
        int end = endPosition.getCharIndex();
        //当前位置，下一页的开头之前结束
        int index = start;
        while (true) {
            // An interrupt returns early and leaves the page's paragraph list unchanged rather
            // than partly filled.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            ParagraphTextHandler paragraphTextHandler = new ParagraphTextHandler();
            CssAssets.getParagraphText(pageIndex, index, true, paragraphTextHandler);
            ParagraphText paragraphText = paragraphTextHandler.getParagraphText();

            // The native side reports the paragraph that holds index. Its end is clamped to the
            // page end, so a paragraph that runs onto the next page is cut at the boundary.
            int rangeStartIndex = paragraphText.getStart();
            int rangeEndIndex = paragraphText.getEnd();
            if (rangeEndIndex > end) {
                rangeEndIndex = end;
            }
            // A paragraph that began before index fails this test and is passed one char at a time
            // without being recorded; the tail of a paragraph started on the previous page is one
            // such case. Example: on page 0..99, paragraph 0..40 is recorded and index jumps to
            // 41. Paragraph 41..120 is then clamped to 41..99 and recorded, and index becomes 100,
            // which ends the loop.
            if (rangeStartIndex >= index && rangeEndIndex >= index) {
                ParagraphInfo paragraphInfo = new ParagraphInfo();

                ReadPosition p1 = new ReadPosition();
                p1.chapterId = chapter.getChapterId();
                p1.paragraphIndex = paragraphIndex;
                p1.charIndex = rangeStartIndex;
                paragraphInfo.setStartPosition(p1);

                ReadPosition p2 = new ReadPosition();
                p2.chapterId = chapter.getChapterId();
                p2.paragraphIndex = paragraphIndex;
                p2.charIndex = rangeEndIndex;
                paragraphInfo.setEndPosition(p2);

                paragraphInfoList.add(paragraphInfo);

                index = rangeEndIndex + 1;
            } else {
                //没有找到段落
                index++;
            }

            if (index > end) {
                break;
            }
        }
        current.getParagraphs().clear();
        current.getParagraphs().addAll(paragraphInfoList);
    }

    @Override
    protected void loadNotePositions(long uid, BookModel2 book, Chapter chapter) {
        // Unlike the base method, this does not copy paragraphIndex from the note, so each
        // position keeps the value a new ReadPosition has.
        List<ReadPosition> notePositions = chapter.getPositions();
        notePositions.clear();
        BookNoteManager noteManager = BookNoteManager.getInstance();
        List<BookNoteModel> notes = noteManager.findByBookAndChapter(uid, book.getBookId(), book.getPath(), chapter.getChapterId());

        for (BookNoteModel note : notes) {
            ReadPosition position = new ReadPosition();
            position.chapterId = note.alignChapterId;
            position.elementIndex = note.alignElementIndex;
            position.charIndex = note.alignCharIndex;
            notePositions.add(position);
        }
    }
}
