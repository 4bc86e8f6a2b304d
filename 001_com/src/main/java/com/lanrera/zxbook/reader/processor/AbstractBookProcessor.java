/*
 * Rebuilds a chapter's note positions from the notes stored for one user, book and chapter. The
 * type parameters bind each processor to one book type and one chapter type.
 */
package com.lanrera.zxbook.reader.processor;

import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.note.BookNoteManager;
import com.lanrera.zxbook.reader.note.BookNoteModel;

import java.util.List;

public abstract class AbstractBookProcessor<B extends BookModel2, C extends Chapter> {
    /**
     * 为指定章节加载笔记列表
     */
    protected void loadNotePositions(long uid, BookModel2 book, Chapter chapter) {
        List<ReadPosition> notePositions = chapter.getPositions();
        // Clearing first makes a repeat call replace, rather than add to, the positions from an
        // earlier load.
        notePositions.clear();
        BookNoteManager noteManager = BookNoteManager.getInstance();
        List<BookNoteModel> notes = noteManager.findByBookAndChapter(uid, book.getBookId(), book.getPath(), chapter.getChapterId());

        for (BookNoteModel note : notes) {
            ReadPosition position = new ReadPosition();
            position.chapterId = note.alignChapterId;
            position.paragraphIndex = note.alignParagraphIndex;
            position.elementIndex = note.alignElementIndex;
            position.charIndex = note.alignCharIndex;
            notePositions.add(position);
        }
    }
}
