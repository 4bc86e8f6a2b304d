/*
 * The contract between touch handling and selection logic for the reader. It covers gesture
 * callbacks (long press, cursor down, move and up), checking and clearing the selection, menu
 * visibility, and actions on a selected region: adding, editing and removing notes, copying and
 * sharing. SelectionHelper is the implementation of it shown here.
 */
package com.lanrera.zxbook.reader.selection;

import android.graphics.Rect;
import android.support.annotation.Nullable;

import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.util.List;

public interface SelectionListener {

    boolean hasSelection();

    void onLongPress(float x, float y);

    /**
     * onMainThread selects the mode: true extends the selection from the long-press point, and
     * false drags the grabbed cursor handle.
     */
    void onCursorMove(float x, float y, boolean onMainThread);

    /**
     * 保存笔记
     *
     * @param region 选中区域
     */
    void addNote(TextRegion region);

    /**
     * 编辑笔记
     *
     * @param region 选中区域
     * @param tip    划线位置
     */
    void openNoteEditor(TextRegion region, ReadPosition tip);

    /**
     * 显示选中的文本菜单
     *
     * @param region 选中区域
     * @param rects  选中文本区域
     */
    void showSelectionRects(TextRegion region, List<Rect> rects);

    /**
     * 清除选择
     */
    void clearSelection();

    /**
     * Opens the menu once after a long-press selection has been drawn, if the menu is not already
     * showing.
     */
    void showMenuIfPending();

    boolean isMenuShowing();

    void hideMenu();

    /**
     * Picks up the cursor handle at the point, if there is one, and hides the menu while dragging.
     */
    void onCursorDown(float x, float y);

    void removeNote(TextRegion region);

    /**
     * Shows the menu if a cursor was being moved, and clears the selection otherwise.
     */
    void onActionUp(float x, float y);

    void copyText(TextRegion region);

    @Nullable
    TextRegion findSelectionAt(float x, float y);

    void shareSelection(TextRegion region);

}
