// Stand-in for the DangDang EPUB engine's BookStructHandler: the chapters and table of contents
// the engine fills in when it opens a book.
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;

import java.util.ArrayList;
import java.util.List;

public class BookStructHandler {
    private final List<DangChapter> chapters = new ArrayList<>();
    private final List<DangNavPoint> navPoints = new ArrayList<>();

    public List<DangChapter> getDangChapterList() {
        return chapters;
    }

    public List<DangNavPoint> getNavPointList() {
        return navPoints;
    }
}
