/*
 * Contract for a chapter-splitting strategy: a heading check on a text sample, a full-file parse
 * given any earlier result, and an acceptance test by file size.
 */
package com.lanrera.zxbook.reader.parse;

import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.IOException;
import java.util.List;

public interface ChapterParser {

    List<LocalTextChapter> parseChapters(String filePath, String charset, List<LocalTextChapter> chapters) throws IOException;

    boolean hasChapterHeadings(String buffer);

    boolean isAcceptable(List<LocalTextChapter> chapters, long fileSize);

}
