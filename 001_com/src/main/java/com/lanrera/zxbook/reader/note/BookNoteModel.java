/*
 * Holds one highlight or note on a local book: its owner, the book's id and path, the quoted text,
 * the written note, flags, timestamps, and start, end and align reading positions stored as flat
 * fields. The model is what BookNoteActivity serialises to JSON and passes to BookNoteManager.
 * intersect rebuilds the note's start and end positions to test overlap with a TextRegion.
 * equalsIgnoreUid compares location only. The isSign and isNote checks classify a record by its
 * mark flag and its note text. @Keep stops the shrinker from removing or renaming the class, whose
 * field names the JSON depends on.
 */
package com.lanrera.zxbook.reader.note;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;

@Keep
public class BookNoteModel {
    /**
     * Name of the table that stores these records.
     */
    public static final String TABLE_BOOK_NOTE = "book_note";
    private static final String TAG = "BookNoteModel";
    /**
     * An id of 0 means the record has not been stored yet; BookNoteActivity picks insert or update
     * on this.
     */
    public long id;//数据id
    public long uid;//用户id
    public long bookId;//本地书籍的bookId
    public String bookPath;//本地书籍的path
    public String text;//标注的内容
    public String note;//笔记
    public boolean secret;//是否隐藏
    public boolean delete;//是否删除
    public boolean mark;//是否标注
    public long createTime;//创建时间
    public long modifyTime;//修改时间

    /**
     * Flat copies of ReadPosition fields. intersect and equalsIgnoreUid use start and end; align
     * is filled alongside them but read only by toString here.
     */
    public long startChapterId;
    public int startParagraphIndex;
    public int startElementIndex;
    public int startCharIndex;
    public long endChapterId;
    public int endParagraphIndex;
    public int endElementIndex;
    public int endCharIndex;

    public long alignChapterId;
    public int alignParagraphIndex;
    public int alignElementIndex;
    public int alignCharIndex;
    public String chapterName;
    public String progress;

    TextRegion mTextRegion;

    public BookNoteModel() {
    }

    /**
     * 判断此书签是否与指定textRegion有交集
     */
    public boolean contains(TextRegion textRegion) {
        //判断是否有二者有交集，如果有交集则返回true
        return intersect(textRegion);
    }

    /**
     * 判断notemodel是否与textRegion是否有交集
     */
    public boolean intersect(TextRegion textRegion) {
        // A region without a start or an end never intersects.
        ReadPosition textRegionStartPosition = textRegion.getStartPosition();
        ReadPosition textRegionEndPosition = textRegion.getEndPosition();
        if (textRegionStartPosition == null || textRegionEndPosition == null) {
            return false;
        }
        // Only a note whose start chapter matches the region's start chapter, and whose end
        // chapter matches the region's end chapter, is considered; any other pair returns false
        // with a warning.
        if (startChapterId != textRegionStartPosition.chapterId || endChapterId != textRegionEndPosition.chapterId) {
            //暂未支持跨章标记
            Logger2.warn(TAG, "\u6682\u4e0d\u652f\u6301\u8de8\u7ae0\u6807\u8bb0");
            return false;
        }

        // Rebuilds the note's two endpoints so the region's containsPosition can test them.
        ReadPosition noteStartPosition = new ReadPosition();
        noteStartPosition.chapterId = startChapterId;
        noteStartPosition.paragraphIndex = startParagraphIndex;
        noteStartPosition.elementIndex = startElementIndex;
        noteStartPosition.charIndex = startCharIndex;

        // The result is true only when containsPosition accepts the note's start or its end; a
        // region accepting neither endpoint gives false.
        ReadPosition noteEndPosition = new ReadPosition();
        noteEndPosition.chapterId = endChapterId;
        noteEndPosition.paragraphIndex = endParagraphIndex;
        noteEndPosition.elementIndex = endElementIndex;
        noteEndPosition.charIndex = endCharIndex;

        //判断是否有二者有交集，如果有交集则返回true
        return textRegion.containsPosition(noteStartPosition) || textRegion.containsPosition(noteEndPosition);
    }

    /**
     * Treats two records as the same place in the same book. Book id, book path and the start and
     * end chapter, paragraph, element and char indices must match, while id, uid, texts, flags,
     * times and align are ignored. The class must match exactly, so a subclass is never equal.
     */
    public boolean equalsIgnoreUid(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BookNoteModel that = (BookNoteModel) o;

        if (bookId != that.bookId) {
            return false;
        }
        if (startChapterId != that.startChapterId) {
            return false;
        }
        if (endChapterId != that.endChapterId) {
            return false;
        }
        if (startParagraphIndex != that.startParagraphIndex) {
            return false;
        }
        if (startElementIndex != that.startElementIndex) {
            return false;
        }
        if (startCharIndex != that.startCharIndex) {
            return false;
        }
        if (endParagraphIndex != that.endParagraphIndex) {
            return false;
        }
        if (endElementIndex != that.endElementIndex) {
            return false;
        }
        if (endCharIndex != that.endCharIndex) {
            return false;
        }
        // Paths compare null-safely: two null paths are equal.
        return bookPath != null ? bookPath.equals(that.bookPath) : that.bookPath == null;
    }

    /**
     * 是否包含标注
     */
    public boolean isSign() {
        // Has a mark, whether or not any note text exists.
        return mark;
    }

    /**
     * 是否只是标注，无文字
     */
    public boolean isSignOnly() {
        // A marked record whose note is null or empty.
        return !isNote() && isSign();
    }

    /**
     * 是否包含文字
     */
    public boolean isNote() {
        // True when the note text is neither null nor empty.
        return !TextUtils.isEmpty(note);
    }

    /**
     * 只包含文字
     */
    public boolean isNoteOnly() {
        // Has note text but no mark.
        return isNote() && !isSign();
    }

    @Override
    public String toString() {
        // chapterName and progress are left out of this text.
        return "BookNoteModel{" +
                "id=" + id +
                ", uid=" + uid +
                ", bookId=" + bookId +
                ", bookPath='" + bookPath + '\'' +
                ", text='" + text + '\'' +
                ", note='" + note + '\'' +
                ", secret=" + secret +
                ", delete=" + delete +
                ", mark=" + mark +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", startChapterId=" + startChapterId +
                ", startParagraphIndex=" + startParagraphIndex +
                ", startElementIndex=" + startElementIndex +
                ", startCharIndex=" + startCharIndex +
                ", endChapterId=" + endChapterId +
                ", endParagraphIndex=" + endParagraphIndex +
                ", endElementIndex=" + endElementIndex +
                ", endCharIndex=" + endCharIndex +
                ", alignChapterId=" + alignChapterId +
                ", alignParagraphIndex=" + alignParagraphIndex +
                ", alignElementIndex=" + alignElementIndex +
                ", alignCharIndex=" + alignCharIndex +
                '}';
    }
}
