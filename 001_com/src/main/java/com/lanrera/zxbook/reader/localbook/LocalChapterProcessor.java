/*
 * Loads and paginates chapters of local books. TXT and EPUB chapters are handed to TxtTextReader
 * and EpubChapterProcessor; other types are paginated here by laying text out one page at a time
 * through ReaderDrawHelper's overlay page. Each page records its start and end positions plus one
 * segment per paragraph. Note positions for the chapter are refreshed before paging, extractText
 * and hasImage decide whether a clipped last page is kept, and the finished page list replaces the
 * chapter's pages on the UI thread.
 */
package com.lanrera.zxbook.reader.localbook;

import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.chapter.EpubLocalChapter;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextCursorState;
import com.lanrera.zxbook.reader.model.text.LocalTextBook;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;
import com.lanrera.zxbook.reader.processor.AbstractBookProcessor;
import com.lanrera.zxbook.reader.processor.dangdang.EpubChapterProcessor;
import com.lanrera.zxbook.reader.render.ReaderDrawHelper;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextParagraph;
import org.geometerplus.zlibrary.text.view.TextBuildTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class LocalChapterProcessor extends AbstractBookProcessor<LocalBook, LocalTextCursorState> {
    /**
     * Both delegate processors live as long as this instance and are shared by every chapter it
     * handles.
     */
    private TxtTextReader txtProcessor = new TxtTextReader();
    private EpubChapterProcessor epubProcessor = new EpubChapterProcessor();

    /**
     * Dispatch goes by the book's type. The TXT and EPUB branches require the chapter to be a
     * LocalTextBook or an EpubLocalChapter, or the cast throws ClassCastException; other types are
     * paged by splitPages.
     */
    public void loadChapter(long sessionId, LocalBook book, LocalTextCursorState chapter) throws CodedReaderException {
        switch (book.getBookType()) {
            case TXT: {
                LocalTextBook txtChapter = (LocalTextBook) chapter;
                txtProcessor.load(sessionId, book, txtChapter);
            }
            break;
            case EPUB: {
                EpubLocalChapter epubChapter = (EpubLocalChapter) chapter;
                epubProcessor.processChapter(sessionId, book, epubChapter);
                break;
            }
            default:
                splitPages(sessionId, book, chapter);
        }
    }

    /**
     * Unlike loadChapter, this picks the path by the chapter's runtime class, so no cast can fail;
     * anything else is paged again from scratch.
     */
    public void updateChapter(long sessionId, LocalBook book, LocalTextCursorState chapter) {
        if (chapter instanceof EpubLocalChapter) {
            epubProcessor.updatePageInfo(sessionId, book, (EpubLocalChapter) chapter);
        } else if (chapter instanceof LocalTextBook) {
            txtProcessor.paginate(sessionId, book, (LocalTextBook) chapter);
        } else {
            splitPages(sessionId, book, chapter);
        }
    }

    public String extractText(LocalTextCursorState chapter, TextRegion region) {
        if (chapter instanceof LocalTextBook) {
            LocalTextBook txtChapter = (LocalTextBook) chapter;
            return txtProcessor.extractText(txtChapter, region);
        }
        if (chapter instanceof EpubLocalChapter) {
            EpubLocalChapter epubChapter = (EpubLocalChapter) chapter;
            return epubProcessor.getRangeText(epubChapter, region);
        }
        // For FBReader-parsed chapters, the text is collected by walking the chapter's text model
        // between the two positions.
        ReadPosition startPosition = region.getStartPosition();
        ReadPosition endPosition = region.getEndPosition();
        TextBuildTraverser stringBuilder = new TextBuildTraverser(chapter.getTextModel());
        stringBuilder.traverse(startPosition, endPosition);
        return stringBuilder.getText();
    }

    @Override
    protected void loadNotePositions(long sessionId, BookModel2 book, Chapter chapter) {
        List<ReadPosition> positions = chapter.getPositions();
        positions.clear();
        List<BookNoteModel> noteList = BookNoteManager.getInstance().findByBookAndChapter(sessionId, book.getBookId(), book.getPath(), chapter.getChapterId());
        for (BookNoteModel noteModel : noteList) {
            ReadPosition position = new ReadPosition();
            position.chapterId = noteModel.alignChapterId;
            position.paragraphIndex = noteModel.alignParagraphIndex;
            position.elementIndex = noteModel.alignElementIndex;
            position.charIndex = noteModel.alignCharIndex;
            positions.add(position);
        }
    }

    private void splitPages(long sessionId, LocalBook book, LocalTextCursorState chapter) {
        // A chapter with no text model keeps its existing pages.
        if (chapter.getTextModel() == null) {
            return;
        }
        loadNotePositions(sessionId, book, chapter);
        List<PageInfo> pageInfoList = new ArrayList<>();
        ZLTextPage page = new ZLTextPage();
        page.StartCursor.setCursor(new ZLTextParagraphCursor(chapter.getTextModel(), chapter.getParagraphIndex()));
        // PaintState is set back to 2 before every layout, here and after each page advance.
        page.PaintState = 2;

        ZLTextParagraphCursor textCursor = new ZLTextParagraphCursor(chapter.getTextModel(), chapter.getParagraphIndex());
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(textCursor);
        // An interrupt ends the loop through this condition and skips the final publish, so the
        // chapter keeps its old pages.
        while (!Thread.currentThread().isInterrupted()) {
            page.EndCursor.setCursor(page.StartCursor);
            // Once the next page would start past the chapter's last paragraph, held in the
            // element index, this branch is skipped and the pages built so far are published.
            if (page.StartCursor.getParagraphIndex() <= chapter.getElementIndex()) {
                ReaderDrawHelper.getInstance().setOverlayPage(page);
                PageInfo pageInfo = new PageInfo();
                ReadPosition startPosition = new ReadPosition();
                startPosition.chapterId = chapter.getChapterId();
                startPosition.paragraphIndex = page.StartCursor.getParagraphIndex();
                startPosition.elementIndex = page.StartCursor.getElementIndex();
                startPosition.charIndex = page.StartCursor.getCharIndex();
                pageInfo.setStartPosition(startPosition);

                //修正
                wordCursor.moveToParagraph(page.EndCursor.getParagraphIndex());
                // The end position is read after the overlay layout. Stepping back one word, or to
                // the end of the previous paragraph when the end sits at a paragraph start, makes
                // the page end name its own last word and not the first word of the next page.
                wordCursor.moveTo(page.EndCursor.getElementIndex(), page.EndCursor.getCharIndex());
                if (wordCursor.isStartOfParagraph()) {
                    wordCursor.previousParagraph();
                    wordCursor.moveToParagraphEnd();
                } else {
                    wordCursor.previousWord();
                }

                //页尾超出章节末段，截到章节末段
                if (wordCursor.getParagraphIndex() > chapter.getElementIndex()) {
                    wordCursor.moveToParagraph(chapter.getElementIndex());
                    wordCursor.moveToParagraphEnd();

                    ReadPosition endPosition = new ReadPosition();
                    endPosition.chapterId = chapter.getChapterId();
                    endPosition.paragraphIndex = wordCursor.getParagraphIndex();
                    endPosition.elementIndex = wordCursor.getElementIndex();
                    endPosition.charIndex = wordCursor.getCharIndex();
                    pageInfo.setEndPosition(endPosition);
                    if (TextUtils.isEmpty(extractText(chapter, pageInfo))) {
                        if (!hasImage(chapter, pageInfo)) {
                            Logger2.debug("LocalChapterProcessor", "update chapter process empty page chapter name : " + chapter.getTitle() + " start : " + startPosition +
                                    " end : " + endPosition);
                        } else {
                            Logger2.debug("LocalChapterProcessor", "update chapter process image page chapter name : " + chapter.getTitle() + " start : " + startPosition +
                                    " end : " + endPosition);
                            pageInfoList.add(pageInfo);
                            fillSegments(chapter, pageInfo);
                        }
                    } else {
                        pageInfoList.add(pageInfo);
                        fillSegments(chapter, pageInfo);
                    }
                } else {
                    ReadPosition endPosition = new ReadPosition();
                    endPosition.chapterId = chapter.getChapterId();
                    endPosition.paragraphIndex = wordCursor.getParagraphIndex();
                    endPosition.elementIndex = wordCursor.getElementIndex();
                    endPosition.charIndex = wordCursor.getCharIndex();
                    pageInfo.setEndPosition(endPosition);

                    pageInfoList.add(pageInfo);
                    fillSegments(chapter, pageInfo);

                    // The next page starts where this page's layout ended, not at the stepped-back
                    // word, so no text is skipped between pages.
                    page.StartCursor.setCursor(page.EndCursor);
                    page.PaintState = 2;
                    // At the end of the text, control falls through to publish instead of laying
                    // out another page.
                    if (!page.EndCursor.isEndOfText()) {
                        continue;
                    }
                }
            }

            // The pages are swapped on the UI thread in one step and the method returns; the loop
            // repeats only through the continue above.
            ThreadUtil.runOnUiThreadBlocking(() -> {
                chapter.getPages().clear();
                chapter.getPages().addAll(pageInfoList);
            });
            return;
        }
    }

    /**
     * Returns at the first entry of type 2 in any paragraph from the page's start paragraph to its
     * end paragraph, inclusive; a page whose paragraphs hold none gives false.
     */
    private boolean hasImage(LocalTextCursorState bookModel, PageInfo pageInfo) {
        int startParIndex = pageInfo.getStartPosition().paragraphIndex;
        int endParIndex = pageInfo.getEndPosition().paragraphIndex;
        for (int i = startParIndex; i <= endParIndex; i++) {
            ZLTextParagraph paragraph = bookModel.getTextModel().getParagraph(i);
            ZLTextParagraph.EntryIterator iterator = paragraph.iterator();
            do {
                if (iterator.getType() == 2) { //图片元素
                    return true;
                }
            } while (iterator.next());
        }
        return false;
    }

    /**
     * Builds one segment per paragraph the page touches. The first starts at the page's start
     * element and character and later ones at 0,0; the last ends at the page's end, and earlier
     * ones end at their paragraph end found by the word cursor. A page from (3,4,0) to (5,2,1)
     * gives 3:(4,0) to end of 3, 4:(0,0) to end of 4, 5:(0,0) to (2,1).
     */
    private void fillSegments(LocalTextCursorState bookModel, PageInfo pageInfo) {
        List<ParagraphInfo> segments = new ArrayList<>();
        ReadPosition startPosition = pageInfo.getStartPosition();
        ReadPosition endPosition = pageInfo.getEndPosition();

        ZLTextParagraphCursor textCursor = new ZLTextParagraphCursor(bookModel.getTextModel(), 0);
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(textCursor);
        int startParIndex = startPosition.getParagraphIndex();
        int endParIndex = endPosition.getParagraphIndex();
        for (int i = startParIndex; i <= endParIndex; i++) {
            // An interrupt returns before the page's paragraph list is touched, so the page keeps
            // its earlier segments.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            ReadPosition start = new ReadPosition();
            start.chapterId = bookModel.getChapterId();
            start.paragraphIndex = i;

            if (i == startParIndex) {
                start.elementIndex = startPosition.getElementIndex();
                start.charIndex = startPosition.getCharIndex();
            } else {
                start.elementIndex = 0;
                start.charIndex = 0;
            }

            ReadPosition end = new ReadPosition();
            end.chapterId = bookModel.getChapterId();
            end.paragraphIndex = i;
            if (i == endParIndex) {
                end.elementIndex = endPosition.getElementIndex();
                end.charIndex = endPosition.getCharIndex();
            } else {
                wordCursor.moveToParagraph(i);
                wordCursor.moveToParagraphEnd();
                end.elementIndex = wordCursor.getElementIndex();
                end.charIndex = wordCursor.getCharIndex();
            }

            ParagraphInfo seg = new ParagraphInfo();
            seg.setStartPosition(start);
            seg.setEndPosition(end);
            segments.add(seg);
        }
        pageInfo.getParagraphs().clear();
        pageInfo.getParagraphs().addAll(segments);
    }


}
