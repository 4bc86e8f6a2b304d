package com.lanrera.lib.dangdang;

import android.graphics.Bitmap;

import com.dangdang.reader.dread.jni.BaseJniWarp;

/**
 * Page drawing, hit testing and selection of the DangDang EPUB engine (native), on the pages the
 * engine laid out for the book it opened (CssAssets.getJniWarp()).
 */
public class DangdangEngine {
    private static final DangdangEngine INSTANCE = new DangdangEngine();

    public static DangdangEngine getInstance() {
        return INSTANCE;
    }

    public static BaseJniWarp.ERect[] getSelectionRects(BaseJniWarp.EPageIndex index, int start, int end) {
        return CssAssets.getJniWarp().getSelectionRects(index, start, end);
    }

    /** @return 0 when the page was drawn into the bitmap. */
    public static int drawPage(BaseJniWarp.EPageIndex index, Bitmap bitmap) {
        return CssAssets.getJniWarp().drawPage(index, bitmap);
    }

    /** The click code: 1 (text) on a char, 0 elsewhere. */
    public int clickEvent(BaseJniWarp.EPageIndex index, BaseJniWarp.EPoint point) {
        return CssAssets.getJniWarp().charAt(index, point) < 0 ? 0 : 1;
    }

    public int[] getSelectedStartAndEndIndex(BaseJniWarp.EPageIndex index, BaseJniWarp.EPoint start, BaseJniWarp.EPoint end) {
        return new int[]{CssAssets.getJniWarp().charAt(index, start), CssAssets.getJniWarp().charAt(index, end)};
    }
}
