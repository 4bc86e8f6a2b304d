/*
 * Holds the rectangle of one selection handle, left or right, and widens its hit test by a padding
 * on every side. A touch slightly outside the drawn handle therefore still grabs it for dragging.
 */
package com.lanrera.zxbook.reader.model;

import android.graphics.RectF;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 划线时的选择游标，如果在选择游标的范围内，则可以拖动选择文字的起始点
 */
public class SelectionCursor extends RectF {

    private boolean rightCursor;//是否右边的游标，不是则为左边的游标
    private float touchPadding;//左右上下可触发的padding

    public SelectionCursor(boolean rightCursor) {
        super();
        this.rightCursor = rightCursor;
        // The padding is read once here from a dimension resource; later resource changes don't
        // reach an existing cursor.
        this.touchPadding = ResourceUtil.getDimension(R.dimen.distance_16);
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
    }

    @Override
    public void set(float left, float top, float right, float bottom) {
        super.set(left, top, right, bottom);
    }

    /**
     * 判断点是否在游标内，可触发范围向四周扩展 touchPadding
     */
    @Override
    public boolean contains(float x, float y) {
        // An empty rectangle never matches, even inside the padding. With left=100, right=140 and
        // padding 16, x is accepted from 84 up to, but not including, 156.
        return left < right && top < bottom  // check for empty first
                && x >= left - touchPadding && x < right + touchPadding
                && y >= top - touchPadding && y < bottom + touchPadding;
    }

    public boolean getRightCursor() {
        return rightCursor;
    }

    @Override
    public String toString() {
        return "SelectionCursor{" +
                "mRight=" + rightCursor +
                ", bottom=" + bottom +
                ", left=" + left +
                ", right=" + right +
                ", top=" + top +
                '}';
    }
}
