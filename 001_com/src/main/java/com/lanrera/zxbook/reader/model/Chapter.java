package com.lanrera.zxbook.reader.model;

import java.util.List;

/**
 * 阅读内容中间层抽象
 */
public interface Chapter {
    void setChapterIndex(int chapterIndex);

    /**
     * 章节id
     *
     * @return 当前正在阅读的内容,所以用章节id当唯一标识
     */
    long getChapterId();

    /**
     * 阅读器需要章节标题
     *
     * @return 章节标题
     */
    String getTitle();

    /**
     * 是否是空
     *
     * @return boolean
     */
    boolean isEmpty2();

    /**
     * 返回章节内容的开始地址
     */
    long getStartOffset();

    void setStartOffset(long startOffset);

    /**
     * 排版页面
     *
     * @return List<PageInfo> 页面列表
     */
    List<PageInfo> getPages();

    void prepare();

    /**
     *
     * @return 返回排版段落数目
     */
    int getParagraphCount();

    /**
     * 获取当前位置在哪一页
     * @param pos 当前位置
     * @return 页面位置
     */
    int getPageIndex(ReadPosition pos);

    /**
     * 当前页面的开始位置
     * @param pos 当前位置
     * @return 开始页面位置
     */
    ReadPosition getPageStart(ReadPosition pos);

    /**
     * 当前页面的结束位置
     * @param pos 当前位置
     * @return 结束页面位置
     */
    ReadPosition getPageEnd(ReadPosition pos);

    /**
     * @return 章节对应的起始位置
     */
    ReadPosition getStartPosition();

    ReadPosition getEndPosition();

    void setLoaded(boolean loaded);

    List<ReadPosition> getPositions();

    ReadPosition getPosition(int offset);

    boolean isLastPage(ReadPosition position);

    /**
     * Lets one chapter object answer for several ids; the online EPUB chapter also matches any id
     * in its table of contents.
     */
    boolean containsChapter(long chapterId);

    void reset();

    int getChapterIndex();

    /**
     * The online EPUB chapter returns a chapter id taken from its table of contents here, so the
     * result is not always a character count.
     */
    long getCharOffset(ReadPosition endPosition);

    void clearCache();

    boolean isFirstPage(ReadPosition startPosition);

    /** The chapter's length in characters (kept where setChapterIndex keeps it). */
    default void setTextLength(int length) {
        setChapterIndex(length);
    }

    /** The length setTextLength kept (the catalog counts pages from it). */
    default int getWordCount() {
        return getParagraphCount();
    }

    /** Coins to unlock; online chapters (BaseBookInfo) override it, other chapters are free. */
    default int getPrice() {
        return 0;
    }

    // Plain names callers use: getTitle is the chapter's name, isEmpty2 its loaded flag.
    default String getName() {
        return getTitle();
    }

    default String getChapterName() {
        return getTitle();
    }

    default long getId() {
        return getChapterId();
    }

    default int getIndex() {
        return getChapterIndex();
    }

    default int getDisplayIndex() {
        return getChapterIndex();
    }

    default boolean isLoaded() {
        return isEmpty2();
    }
}
