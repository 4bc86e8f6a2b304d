/*
 * Turns a chapter's plain text into a paragraph model and a list of page ranges. load fetches text
 * through the subclass, keeps each non-blank line as a trimmed paragraph in the model from
 * CoverTextModel.getInstance(), and then paginates. Pagination lays out one page at a time through
 * the ReaderDrawHelper overlay page and records each page's start, end and per-paragraph segments.
 * It publishes the page list on the UI thread only once the text is exhausted, or after the first
 * page for previews. extractText reads the text between two positions of the same model.
 */
package com.lanrera.zxbook.reader.text;

import android.text.TextUtils;

import com.lanrera.zxbook.reader.error.CodedReaderException;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.text.TextModelProvider;
import com.lanrera.zxbook.reader.processor.AbstractBookProcessor;
import com.lanrera.zxbook.reader.render.CoverTextModel;
import com.lanrera.zxbook.reader.render.ReaderDrawHelper;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.TextBuildTraverser;
import org.geometerplus.zlibrary.text.view.ZLTextPage;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public abstract class TextPageLoader<B extends BookModel2, C extends TextModelProvider> extends AbstractBookProcessor<B, C> {

    /**
     * loadNotePositions runs before the null check, so it runs even when the fetched text is null.
     */
    public final void load(long bookId, B book, C chapter) throws CodedReaderException {
        String strContent = fetchContent(bookId, book, chapter);

        loadNotePositions(bookId, book, chapter);

        if (strContent == null) {
            throw new CodedReaderException("strContent == null");
        }

        // Records the raw length, which includes blank lines and surrounding whitespace dropped
        // below.
        chapter.setTextLength(strContent.length());

        String[] strings = strContent.split("\n");

        List<String> paraList = new ArrayList<>();
        for (String string : strings) {
            // Lines made only of whitespace are dropped and the others are trimmed, e.g. "  \n abc
            // \n" yields the single paragraph "abc".
            if (!TextUtils.isEmpty(string.replaceAll("\\s", ""))) {
                paraList.add(string.trim());
            }
        }

        CoverTextModel textModel = CoverTextModel.getInstance();
        textModel.setTitle(chapter.getTitle());
        for (String para : paraList) {
            textModel.addParagraph(para);
        }
        ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(textModel, 0);

        chapter.setTextModel(textModel);
        chapter.setParagraphCursor(cursor);

        // 如果有俩次load还是会做俩次分页，这里有个优化，差分页时可以要判断是否已经分过页了,回头优化
        paginate(bookId, book, chapter);
    }

    protected abstract String fetchContent(long bookId, B book, C chapter) throws CodedReaderException;

    /**
     * Does nothing when the chapter has no text model, e.g. after a failed fetch cleared it.
     */
    public final void paginate(long bookId, B book, C chapter) {
        if (chapter.getTextModel() == null) {
            return;
        }
        splitPages(chapter);
    }


    /**
     * 分页：把整章内容切分成页，中断时不提交结果
     */
    private void splitPages(C chapter) {
        List<PageInfo> pages = new ArrayList<>();
        // One page object is reused for every iteration, with PaintState reset to 2 before each
        // layout.
        ZLTextPage page = new ZLTextPage();

        page.StartCursor.setCursor(new ZLTextParagraphCursor(chapter.getTextModel(), 0));
        page.PaintState = 2;
        ZLTextParagraphCursor textParagraphCursor = new ZLTextParagraphCursor(chapter.getTextModel(), 0);
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(textParagraphCursor);
        while (!Thread.currentThread().isInterrupted()) {
            // EndCursor starts equal to StartCursor. Nothing in this loop advances it except the
            // setOverlayPage call, so the page's extent comes from that call.
            page.EndCursor.setCursor(page.StartCursor);

            ReaderDrawHelper.getInstance().setOverlayPage(page);

            PageInfo pageInfo = new PageInfo();

            ReadPosition start = new ReadPosition();
            start.chapterId = chapter.getChapterId();
            start.paragraphIndex = page.StartCursor.getParagraphIndex();
            start.elementIndex = page.StartCursor.getElementIndex();
            start.charIndex = page.StartCursor.getCharIndex();
            pageInfo.setStart(start);

            wordCursor.moveToParagraph(page.EndCursor.getParagraphIndex());
            wordCursor.moveTo(page.EndCursor.getElementIndex(), page.EndCursor.getCharIndex());
            // EndCursor marks where the next page begins, so the end position is stepped back to
            // the previous paragraph's end, or to the previous word mid-paragraph. The recorded
            // end then names the last content on this page.
            if (wordCursor.isStartOfParagraph()) {
                wordCursor.previousParagraph();
                wordCursor.moveToParagraphEnd();
            } else if (!wordCursor.isEndOfParagraph()) {
                wordCursor.previousWord();
            }

            ReadPosition end = new ReadPosition();
            end.chapterId = chapter.getChapterId();
            end.paragraphIndex = wordCursor.getParagraphIndex();
            end.elementIndex = wordCursor.getElementIndex();
            end.charIndex = wordCursor.getCharIndex();
            pageInfo.setEnd(end);

            pages.add(pageInfo);

            fillSegments(chapter, pageInfo);

            // A preview stops after its first page. Otherwise the next page starts where this one
            // ended, and the loop continues until EndCursor reaches the end of text.
            if (!isPreview(chapter)) {
                page.StartCursor.setCursor(page.EndCursor);
                page.PaintState = 2;
                if (!page.EndCursor.isEndOfText()) {
                    continue;
                }
            }

            // Pages are committed only here, so an interrupt that ends the loop leaves the
            // chapter's previous pages untouched.
            ThreadUtil.runOnUiThreadBlocking(() -> {
                chapter.getPages().clear();
                chapter.getPages().addAll(pages);
            });
            return;
        }
    }

    /**
     * Returns an empty string when the chapter has no text model.
     */
    public String extractText(C chapter, TextRegion region) {
        ReadPosition startPosition = region.getStartPosition();
        ReadPosition endPosition = region.getEndPosition();
        ZLTextModel textModel = chapter.getTextModel();
        if (textModel == null) {
            return "";
        }
        TextBuildTraverser traverser = new TextBuildTraverser(textModel);
        traverser.traverse(startPosition, endPosition);
        return traverser.getText();
    }

    protected abstract boolean isPreview(C chapter);

    /**
     * Builds one segment per paragraph the page touches: the first starts at the page start, the
     * last ends at the page end, and the ones between span whole paragraphs. Example: a page from
     * paragraph 3 element 5 to paragraph 5 element 2 gives three segments, the tail of 3, all of
     * 4, and paragraph 5 from element 0 to element 2.
     */
    private void fillSegments(C chapter, PageInfo pageInfo) {
        List<ParagraphInfo> paragraphInfos = new ArrayList<>();
        ReadPosition start = pageInfo.getStart();
        ReadPosition end = pageInfo.getEnd();

        ZLTextParagraphCursor textParagraphCursor = new ZLTextParagraphCursor(chapter.getTextModel(), 0);
        ZLTextWordCursor wordCursor = new ZLTextWordCursor(textParagraphCursor);

        int startIndex = start.getParagraphIndex();
        int endIndex = end.getParagraphIndex();
        for (int index = startIndex; index <= endIndex; index++) {
            // Returning here skips the final replace, so an interrupted fill leaves the page's
            // paragraph list unchanged.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            ReadPosition segStart = new ReadPosition();
            segStart.chapterId = chapter.getChapterId();
            segStart.paragraphIndex = index;
            if (index == startIndex) {
                segStart.elementIndex = start.getElementIndex();
                segStart.charIndex = start.getCharIndex();
            } else {
                segStart.elementIndex = 0;
                segStart.charIndex = 0;
            }

            ReadPosition segEnd = new ReadPosition();
            segEnd.chapterId = chapter.getChapterId();
            segEnd.paragraphIndex = index;
            if (index == endIndex) {
                segEnd.elementIndex = end.getElementIndex();
                segEnd.charIndex = end.getCharIndex();
            } else {
                wordCursor.moveToParagraph(index);
                wordCursor.moveToParagraphEnd();
                segEnd.elementIndex = wordCursor.getElementIndex();
                segEnd.charIndex = wordCursor.getCharIndex();
            }

            ParagraphInfo paragraphInfo = new ParagraphInfo();
            paragraphInfo.setStart(segStart);
            paragraphInfo.setEnd(segEnd);

            paragraphInfos.add(paragraphInfo);
        }
        pageInfo.getParagraphs().clear();
        pageInfo.getParagraphs().addAll(paragraphInfos);
    }

}
