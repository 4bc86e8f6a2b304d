package com.lanrera.lib.dangdang;

import android.graphics.Bitmap;

import com.dangdang.reader.dread.jni.BaseJniWarp;

/**
 * Page drawing, hit testing and selection of the DangDang EPUB engine (native). The engine here is
 * the stand-in of com.dangdang.reader.dread.jni, which opens no book, so every call answers
 * "nothing there": no rectangles, draw failure (-1), click code 0, no selection.
 */
public class DangdangEngine {
    private static final DangdangEngine INSTANCE = new DangdangEngine();

    public static DangdangEngine getInstance() {
        return INSTANCE;
    }

    public static BaseJniWarp.ERect[] getSelectionRects(BaseJniWarp.EPageIndex index, int start, int end) {
        return new BaseJniWarp.ERect[0];
    }

    /** @return 0 when the page was drawn into the bitmap. */
    public static int drawPage(BaseJniWarp.EPageIndex index, Bitmap bitmap) {
        return -1;
    }

    public int clickEvent(BaseJniWarp.EPageIndex index, BaseJniWarp.EPoint point) {
        return 0;
    }

    public int[] getSelectedStartAndEndIndex(BaseJniWarp.EPageIndex index, BaseJniWarp.EPoint start, BaseJniWarp.EPoint end) {
        return new int[]{-1, -1};
    }
}
