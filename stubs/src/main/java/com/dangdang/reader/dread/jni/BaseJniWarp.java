// Stand-in for the DangDang EPUB engine's BaseJniWarp (native code): the engine is not here, so
// opening a book or reading chapter info answers -1 (failure) and fills nothing.
package com.dangdang.reader.dread.jni;

public class BaseJniWarp {
    public static class EPageIndex {
        public String filePath;
        public int bookType;
        public int pageIndexInChapter;
        public int startByte;

        @Override
        public String toString() {
            return "EPageIndex{" + filePath + ", type=" + bookType + ", page=" + pageIndexInChapter + "}";
        }
    }

    public static class ERect {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    public static class EPoint {
        public float x;
        public float y;
    }

    public int openFile(String path, int bookType, BookStructHandler handler) {
        return -1;
    }

    public int getChapterInfo(EPageIndex index, ChaterInfoHandler handler) {
        return -1;
    }
}
