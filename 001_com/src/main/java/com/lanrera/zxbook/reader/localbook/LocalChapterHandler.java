/*
 * Splits an FBReader BookModel into chapters by its table of contents. Each chapter is a
 * LocalTextCursorState covering a run of paragraphs, with its own id and text length, and the
 * result is published into the LocalBook on the UI thread. A non-empty title from the parsed book
 * replaces the file-derived name first.
 */
package com.lanrera.zxbook.reader.localbook;

import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.local.LocalTextCursorState;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;

public class LocalChapterHandler {

    void initChapters(BookModel model, LocalBook book) {
        if (!TextUtils.isEmpty(model.Book.getTitle())) {
            book.setBookName(model.Book.getTitle());
        }
        List<LocalTextCursorState> list = new ArrayList<>();
        if (model.TOCTree.hasChildren()) {
            ZLTree.TreeIterator iterator = model.TOCTree.iterator();
            // The entries are copied to a list so that each one can look ahead to the next entry's
            // start paragraph.
            List<TOCTree> tocTreeList = new ArrayList<>();
            while (iterator.hasNext()) {
                tocTreeList.add((TOCTree) iterator.next());
            }
            Logger2.debug("LocalChapterHandler", "initChaptersByModel tocTreeList size : " + tocTreeList.size());
            for (int i = 0; i < tocTreeList.size(); i++) {
                TOCTree.Reference reference = tocTreeList.get(i).getReference();
                int startParagraphIndex;
                int endParagraphIndex;
                if (reference == null) {
                    // An entry without a reference starts at paragraph 0.
                    startParagraphIndex = 0;
                    // The range ends one paragraph before the next entry begins, or at the last
                    // paragraph for the final entry: entries at 0, 5 and 12 in a 20-paragraph text
                    // give 0–4, 5–11 and 12–19.
                    endParagraphIndex = i == tocTreeList.size() - 1 ? model.getTextModel().getParagraphsNumber() - 1 : startOf(tocTreeList.get(i + 1)) - 1;
                } else {
                    startParagraphIndex = reference.ParagraphIndex;
                    endParagraphIndex = i == tocTreeList.size() - 1 ? model.getTextModel().getParagraphsNumber() - 1 : startOf(tocTreeList.get(i + 1)) - 1;
                }
                String name = tocTreeList.get(i).getText();
                // Repeated or out-of-order starts give an inverted range: two entries both at
                // paragraph 5 make the first one 5–4. The index passed is the position i, so
                // dropped entries leave gaps in the indexes.
                if (endParagraphIndex >= startParagraphIndex) { //过滤掉无内容的章节
                    LocalTextCursorState chapter = buildChapter(startParagraphIndex, endParagraphIndex, i, name, book, model);
                    list.add(chapter);
                }
            }
        } else {
            // Without a table of contents, the whole text becomes one chapter named after the
            // book, with index 1.
            list.add(buildChapter(0, model.getTextModel().getParagraphsNumber() - 1, 1, book.getBookName(), book, model));
        }

        ThreadUtil.runOnUiThreadBlocking(() -> {
            book.getChapters().clear();
            book.getChapters().addAll(list);
        });
    }


    /**
     * A missing reference counts as paragraph 0, the same start that initChapters uses for such
     * entries.
     */
    private static int startOf(TOCTree tree) {
        TOCTree.Reference reference = tree.getReference();
        return reference == null ? 0 : reference.ParagraphIndex;
    }

    /**
     * The end paragraph is stored in the element index field, which calcTextLength reads back. The
     * id is the string hash of the path, the start paragraph and the title read back after naming,
     * widened to long, so repeated parses of the same file give the same id.
     */
    private LocalTextCursorState buildChapter(int startParagraphIndex, int endParagraphIndex, int index, String name, LocalBook bookModel, BookModel model) {
        Logger2.debug("LocalChapterHandler", String.format(Locale.CHINA, "getChapter startParagraphIndex : %d, endParagraphIndex : %d,  index : %d, name : %s ", startParagraphIndex, endParagraphIndex, index, name));

        LocalTextCursorState chapter = new LocalTextCursorState();
        chapter.setTextModel(model.getTextModel());
        chapter.setParagraphCursor(new ZLTextParagraphCursor(model.getTextModel(), startParagraphIndex));
        chapter.setParagraphIndex(startParagraphIndex);
        chapter.setElementIndex(endParagraphIndex);
        chapter.setChapterName(name);
        chapter.setChapterId((long) (bookModel.getPath() + "_" + startParagraphIndex + "_" + chapter.getTitle()).hashCode());
        calcTextLength(chapter);
        return chapter;
    }

    /**
     * getTextLength is used as a running total through a paragraph, so the length is the total at
     * the end minus the total before the start: paragraphs 5–11 give total(11) − total(4). An
     * inverted range returns without setting a length.
     */
    private void calcTextLength(LocalTextCursorState chapter) {
        int startParagraphIndex = chapter.getParagraphIndex();
        int endParagraphIndex = chapter.getElementIndex();
        if (startParagraphIndex > endParagraphIndex) {
            return;
        }

        int startParagraphOffset = startParagraphIndex == 0 ? 0 : chapter.getTextModel().getTextLength(startParagraphIndex - 1);
        int endParagraphOffset = chapter.getTextModel().getTextLength(endParagraphIndex);
        chapter.setTextLength(endParagraphOffset - startParagraphOffset);
    }

}
