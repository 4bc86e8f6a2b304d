/*
 * Data access for local_text_chapter rows: lookup by original file path, plus batch insert and
 * delete.
 */
package com.lanrera.zxbook.reader.model.local;

import java.util.List;

public interface LocalTextChapterDao {
    List<LocalTextChapter> queryByPath(String path);

    void insert(List<LocalTextChapter> textChapterList);

    void delete(List<LocalTextChapter> textChapterList);

}
