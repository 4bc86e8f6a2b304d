/*
 * A Chapter read from a file path that also reports its book type.
 */
package com.lanrera.zxbook.reader.model.chapter;

import com.lanrera.zxbook.reader.model.Chapter;

public interface FileChapter extends Chapter {

    void setFilePath(String val);

    String getFilePath();

    int getBookType();
}
