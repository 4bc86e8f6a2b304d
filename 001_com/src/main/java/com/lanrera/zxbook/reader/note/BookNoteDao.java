/*
 * Declares the storage calls that BookNoteManager uses to write book notes and to query them by
 * user, then narrowed further by book, chapter or exact reading position.
 */
package com.lanrera.zxbook.reader.note;

import java.util.List;

public interface BookNoteDao {
    void delete(BookNoteModel note);

    void deleteAll(List<BookNoteModel> notes);

    /**
     * Returns the id of the new row, which the manager writes back into the model.
     */
    long insert(BookNoteModel bookNote);

    void update(BookNoteModel bookNote);

    void updateAll(List<BookNoteModel> bookNotes);

    List<BookNoteModel> findByUid(long userId);

    List<BookNoteModel> findByBook(long userId, long bookId, String bookPath);

    List<BookNoteModel> findByBookAndChapter(long userId, long bookId, String bookPath, long chapterId);

    /**
     * Narrows to notes at one reading position, given as chapter, paragraph, element and character
     * indexes.
     */
    List<BookNoteModel> findByBookAndPosition(long userId, long bookId, String bookPath, long chapterId, int paragraphIndex, int elementIndex, int charIndex);

    List<BookNoteModel> findSignRecords(long userId, long bookId, String bookPath);
}
