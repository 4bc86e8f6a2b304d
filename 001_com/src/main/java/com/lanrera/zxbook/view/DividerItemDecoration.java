/*
 * Draws a line under list items (orientation 1) or to the right of them (orientation 0) in a
 * RecyclerView, using the theme's list divider unless setDivider replaces it. getItemOffsets
 * reserves the divider's intrinsic height or width at the bottom or right of an item, and onDraw
 * paints the divider into that reserved strip, so both must agree on which items get a line.
 * startIndex and skipCount limit which items take part: the last skipCount adapter items get
 * neither space nor a line. Insets from setInsets shrink only the painted line, not the reserved
 * space.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrera.android.log.Logger2;

/**
 * RecyclerView Item Divider
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * The single theme attribute read in the constructor, so index 0 of the TypedArray holds
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private static final String DIVIDER_ITEM_TAG = "DividerItem";
    private Drawable divider;
    /**
     * When non-null, it fills the full, uninset strip before divider is drawn over it, so it shows
     * around an inset divider.
     */
    private Drawable extraDivider;
    private int orientation;
    //分割线的缩进
    private int insetLeft;
    private int insetTop;
    private int insetRight;
    private int insetBottom;
    //子View的边界
    private final Rect childBounds = new Rect();
    //跳过的item数量
    private int skipCount = 0;
    //开始绘制分割线的位置
    private int startIndex = 0;
    /**
     * Overwritten on each getItemOffsets call with the layout position of the view being measured.
     */
    private int currentPosition = 0;  //当前item的position

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray is recycled after reading. divider stays null when the theme lacks the
        // attribute, and then onDraw paints nothing and getItemOffsets reserves no space.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        if (divider == null) {
            Logger2.warn(DIVIDER_ITEM_TAG, "@android:attr/listDivider was not set in the theme used for this DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        a.recycle();

        setOrientation(orientation);
    }

    /**
     * 设置布局的方向
     *
     * @param orientation Divider Orientation. Should be 0 (horizontal) or 1 (vertical).
     */
    public void setOrientation(int orientation) {
        // Only 0 and 1 pass; onDraw treats 1 as lines below items and 0 as lines to the right.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    /**
     * 设置分割线
     *
     * @param divider 分割线的Drawable
     */
    public void setDivider(@NonNull Drawable divider) {
        if (divider == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn without a layout manager or a drawable.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }

        //画分割线
        if (orientation == 1) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    //竖直布局分割线
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Saving first lets restore undo the clip below, so it does not leak into later drawing on
        // the same canvas.
        c.save();
        final int left;
        final int right;
        // With clipToPadding the line spans only the padded content width and is clipped to that
        // area; otherwise it spans the whole RecyclerView width.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        //比较当前item position是否是最后一个或者接近最后一个
        int childCount = parent.getChildCount();
        int itemCount = parent.getAdapter().getItemCount();
        // skipCount is taken off the child count only when the last attached child is the
        // adapter's last item. Example: 10 items, 6 children showing positions 4 to 9, skipCount
        // 1: the loop draws for children 0 to 4 and leaves out the child at position 9.
        if (childCount > 0 && parent.getChildLayoutPosition(parent.getChildAt(childCount - 1)) == itemCount - 1) {
            childCount -= skipCount;
        }

        // Here startIndex is used as an index into the attached children.
        for (int i = startIndex; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, childBounds);
            // Adding translationY keeps the line with its item while the item is animated.
            final int bottom = childBounds.bottom + Math.round(child.getTranslationY());
            // The line fills the bottom strip of the divider's intrinsic height that
            // getItemOffsets reserved.
            final int top = bottom - divider.getIntrinsicHeight();
            if (extraDivider != null) {
                extraDivider.setBounds(left, top, right, bottom);
                extraDivider.draw(c);
            }
            //画分割线
            divider.setBounds(left + insetLeft, top + insetTop, right - insetRight, bottom - insetBottom);
            divider.draw(c);
        }
        c.restore();
    }

    //水平布局分割线
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        final int top;
        final int bottom;
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            c.clipRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount;
        // Here the skip applies only when the last attached child is at the last adapter position.
        if (parent.getChildCount() > 0 && parent.getChildLayoutPosition(parent.getChildAt(parent.getChildCount() - 1)) == parent.getAdapter().getItemCount() - 1) {
            childCount = parent.getChildCount() - skipCount;
        } else {
            childCount = parent.getChildCount();
        }

        for (int i = startIndex; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, childBounds);
            // The line ends at the child's decorated right edge, shifted by translationX, and is
            // as wide as the divider.
            final int right = childBounds.right + Math.round(child.getTranslationX());
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left + insetLeft, top + insetTop, right - insetRight, bottom - insetBottom);
            divider.draw(c);
        }
        c.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        currentPosition = parent.getChildLayoutPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // Items before startIndex or among the last skipCount adapter positions get no offset.
        // Example: itemCount 10, startIndex 0, skipCount 2: positions 0 to 7 get space, 8 and 9
        // get none.
        if (divider == null || (currentPosition < startIndex || currentPosition >= (itemCount - skipCount))) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        // The space reserved here must match the strip onDraw paints into: the bottom for
        // vertical, the right for horizontal.
        if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    /**
     * 设置分割线的缩进
     *
     * @param insetLeft   左边的距离
     * @param insetTop    上边的距离
     * @param insetRight  右边的距离
     * @param insetBottom 下边的距离
     */
    public void setInsets(int insetLeft, int insetTop, int insetRight, int insetBottom) {
        // These affect only the painted rectangle, not the offsets from getItemOffsets.
        this.insetLeft = insetLeft;
        this.insetTop = insetTop;
        this.insetRight = insetRight;
        this.insetBottom = insetBottom;
    }

    /**
     * 设置跳过绘制分割线的item数量
     * @param skipCount 跳过的数量
     */
    public void setSkipCount(int skipCount) {
        // Read on every layout and draw pass, so it takes effect on the next one.
        this.skipCount = skipCount;
    }
}
