/*
 * Lays out string tags as wrapping rows of TextViews, lets one tag be selected, and clips its own
 * height to animate between at most two rows and the full height. setTags rebuilds the children
 * and adds an optional arrow ImageView last. onMeasure computes the full and collapsed heights and
 * measures at the smaller of the full height and currentHeight; the expand and collapse animators
 * drive currentHeight through requestLayout. onLayout repeats the same wrapping to place each tag
 * and, when enabled, the arrow. Tag clicks and finished animations are reported to every
 * registered OnTagListener.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ExpandTagView extends FrameLayout {

    private List<String> tags = new ArrayList<>();
    private List<TextView> tagViews = new ArrayList<>();
    /**
     * Created by setTags only when expandable; when present it is always the last child, which is
     * why the measure and layout loops leave out the final child.
     */
    private ImageView arrowView;

    /**
     * 当前选中标签位置
     */
    private int selectedPosition;
    private int textColor;
    private int selectedTextColor;
    private int paddingV;
    private int paddingH;
    /**
     * Already in pixels: read with getDimensionPixelSize and applied with COMPLEX_UNIT_PX.
     */
    private float textSize;
    private int downIconRes;

    /**
     * Width from the last onMeasure; onLayout wraps against this instead of the laid-out bounds.
     */
    private int contentWidth;
    /**
     * Full height of all tag rows and the height of at most two rows, both refreshed on every
     * onMeasure and used as the animators' end points.
     */
    private int expandedHeight;
    private int collapseHeight;
    /**
     * Set as soon as an animation starts, not when it ends, so a second arrow tap during an
     * animation reverses direction.
     */
    private boolean collapsed;
    /**
     * Height cap applied in onMeasure; Integer.MAX_VALUE leaves the view uncapped until an
     * animation frame writes a real height.
     */
    private int currentHeight;
    private ValueAnimator animator;
    private final int animDuration = 400;
    /**
     * Read only in setTags, so it must be set before the tags are set to get an arrow.
     */
    private boolean expandable;
    /**
     * A set, so adding the same listener twice registers it once; the order of notification is not
     * defined.
     */
    private Set<OnTagListener> listeners = new HashSet<>();

    public ExpandTagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        currentHeight = Integer.MAX_VALUE;
        collapsed = true;
        expandable = false;
        selectedPosition = -1;
    }

    public void addListener(OnTagListener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void notifyExpandChanged(boolean isExpand) {
        for (OnTagListener listener : listeners) {
            listener.onExpandChanged(isExpand);
        }
    }

    /**
     * Updates the selection before notifying, so a listener calling getSelectedPosition sees the
     * new value; listeners are notified even when the tapped tag was already selected.
     */
    private void notifyTagSelected(int selectedPosition) {
        setSelectedPosition(selectedPosition);
        for (OnTagListener listener : listeners) {
            listener.onTagSelected(selectedPosition);
        }
    }

    /**
     * Two rows' height, or the full height when there are fewer rows, as of the last measure; 0
     * before the first measure.
     */
    public int getCollapseHeight() {
        return collapseHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Every visible child, the arrow included, is measured first so the arrow's width is known
        // when the wrap limit is computed.
        final int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = this.getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }

        int arrowViewWidth = arrowView == null ? 0 : arrowView.getMeasuredWidth();
        // The wrap limit reserves room for the arrow on every row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - arrowViewWidth;

        int usedWidth = 0;
        int childCount = getChildCount();
        int totalHeight = getPaddingTop();
        int lineHeight = 0;
        if (arrowView != null) {
            // The arrow is the last child and takes no part in wrapping.
            childCount--;
        }
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // The last tag's height is left in lineHeight and used as the row height for
            // collapseHeight.
            lineHeight = child.getMeasuredHeight();
            int lineWidth = child.getMeasuredWidth();

            // The first tag opens the first row.
            if (i == 0) {
                usedWidth = getPaddingLeft();
                totalHeight += lineHeight;
            }

            usedWidth += lineWidth;
            // Wrap: the tag starts a new row. Example: maxWidth 260, left padding 0 and tags 100
            // wide give running widths 100, 200, then 300, which wraps, so the third tag opens row
            // two with usedWidth 100.
            if (usedWidth > maxWidth) {
                usedWidth = getPaddingLeft();
                usedWidth += lineWidth;
                totalHeight += lineHeight;
            }
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        contentWidth = widthSize;
        expandedHeight = totalHeight;
        // At most two rows: with 40px rows and three rows (120 plus top padding), collapseHeight
        // is 80; a single-row view keeps its full height.
        collapseHeight = lineHeight * 2 > expandedHeight ? expandedHeight : lineHeight * 2;
        // Capping at currentHeight is what makes each animation frame grow or shrink the view.
        int measuredHeight = Math.min(expandedHeight, currentHeight);
        setMeasuredDimension(widthSize, measuredHeight);
    }

    private void collapse(int duration) {
        // Stops a running animation so two animators never write currentHeight at once.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }

        // Always starts from the full height, not from where a cancelled animation stopped.
        animator = ValueAnimator.ofInt(expandedHeight, collapseHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the height and requests layout, so onMeasure clips to it.
                currentHeight = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (arrowView != null) {
                    arrowView.setImageResource(downIconRes);
                }
                notifyExpandChanged(false);
            }
        });
        animator.start();
        collapsed = true;
    }

    private void expand(int duration) {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }

        animator = ValueAnimator.ofInt(collapseHeight, expandedHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentHeight = (int) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (arrowView != null) {
                    arrowView.setImageResource(R.drawable.icon_expand_tag_up_red);
                }
                notifyExpandChanged(true);
            }
        });
        animator.start();
        collapsed = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frames from requesting layout on a detached view and drops the animator reference.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places tags left to right and wraps when the right edge would pass contentWidth minus the
        // arrow's width, as onMeasure does; usedWidth is the right edge of the current child.
        int usedWidth;
        int usedHeight = getPaddingTop();
        int childCount = getChildCount();
        int maxWidth = this.contentWidth;

        usedWidth = getPaddingLeft();
        int rowHeight = 0;
        if (arrowView != null) {
            childCount--;
        }
        for (int i = 0; i < childCount; i++){
            View child = getChildAt(i);
            rowHeight =  child.getMeasuredHeight();
            int width = child.getMeasuredWidth();
            usedWidth += width;

            if (usedWidth > maxWidth - (arrowView == null ? 0 : arrowView.getMeasuredWidth())) {
                usedWidth = getPaddingLeft();
                usedWidth += width;
                usedHeight += rowHeight;
            }
            child.layout(usedWidth - width, usedHeight, usedWidth, usedHeight + rowHeight);
        }

        // The arrow is placed only when showTextDrawable is on and the last tag's top is at least
        // two rows below the top padding; with top padding 0 and 40px rows, usedHeight reaches 80
        // only once a third row starts.
        if (arrowView != null && showTextDrawable && usedHeight >= rowHeight * 2) {
            int arrowViewWidth = arrowView.getMeasuredWidth();
            int arrowViewHeight = arrowView.getMeasuredHeight();

            // The arrow's bottom edge sits distance_8 above the currently visible bottom, so it
            // follows the animated height.
            int desTop = (int) (Math.min(expandedHeight, currentHeight) - ResourceUtil.getDimension(R.dimen.distance_8));
            arrowView.layout(maxWidth - getPaddingRight() - arrowViewWidth, desTop - arrowViewHeight, maxWidth - getPaddingRight(), desTop);//位于右边界
        }
    }

    public void readAttributes(AttributeSet attrs) {
        // Each attribute falls back to an app resource default; the TypedArray is recycled once
        // all reads are done.
        TypedArray styledAttributes = this.getContext().obtainStyledAttributes(attrs, R.styleable.ExpandTagView);
        textColor = styledAttributes.getColor(R.styleable.ExpandTagView_expandTagTextColor,
                ResourceUtil.getColor3(R.color.color_black_60));
        selectedTextColor = styledAttributes.getColor(R.styleable.ExpandTagView_expandTagTextSelectedColor,
                ResourceUtil.getColor3(R.color.main_theme_color));

        // Default text size: 10sp converted to pixels for the current display.
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getContext().getResources().getDisplayMetrics());
        textSize = styledAttributes.getDimensionPixelSize(R.styleable.ExpandTagView_expandTagTextSize, (int) defaultSize);
        downIconRes = R.drawable.icon_expand_tag_down_red;

        paddingV = styledAttributes.getDimensionPixelSize(R.styleable.ExpandTagView_expandTagPaddingV, 0);
        paddingH = styledAttributes.getDimensionPixelSize(R.styleable.ExpandTagView_expandTagPaddingH, 0);
        styledAttributes.recycle();
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    private boolean showTextDrawable = false;
    /**
     * Controls both the bottom drawable on the selected tag and whether onLayout places the arrow.
     */
    public void setShowTextDrawable(boolean showTextDrawable) {
        this.showTextDrawable = showTextDrawable;
    }

    public void setSelectedPosition(int position) {
        // A repeated position changes nothing; any value outside 0 to size-1, such as -1, leaves
        // every tag unselected.
        if (selectedPosition == position) return;
        selectedPosition = position;
        for (int i = 0; i < tagViews.size(); i++) {
            TextView textView = tagViews.get(i);
            if (i == position) {
                textView.setTextColor(selectedTextColor);
                // The selected tag gets a bottom drawable only when showTextDrawable is on;
                // unselected tags are always cleared.
                if (showTextDrawable) {
                    textView.setCompoundDrawablePadding((int) ResourceUtil.getDimension(R.dimen.distance_1));
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                            ResourceUtil.getDrawable(R.drawable.bg_filter_tv_selected));
                }
            } else {
                textView.setTextColor(textColor);
                textView.setCompoundDrawablePadding(0);
                textView.setCompoundDrawables(null, null, null, null);
            }
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Builds one TextView per tag, in place of the tags and arrow of an earlier call, all
     * unselected. The arrow is created only for a non-empty list when setExpandable(true) was
     * called before this.
     */
    public void setTags(@NonNull List<String> tags) {
        // Keeps the caller's list reference.
        this.tags = tags;
        tagViews.clear();
        removeAllViews();
        arrowView = null;
        // Reset directly rather than through setSelectedPosition; the new views already use the
        // unselected colour.
        selectedPosition = -1;
        for (int i = 0; i < this.tags.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setPadding(paddingH, paddingV, paddingH, paddingV);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setMaxLines(1);
            tv.setTextColor(textColor);
            tv.setText(this.tags.get(i));
            tagViews.add(tv);
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final int position = i;
            // position is a final copy of i, so each click reports its own index.
            tv.setOnClickListener(v -> notifyTagSelected(position));
        }

        if (!tags.isEmpty() && expandable) {
            arrowView = new ImageView(getContext());
            arrowView.setImageResource(downIconRes);
            addView(arrowView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Toggles on the collapsed flag, which flips as soon as an animation starts.
            arrowView.setOnClickListener(v -> {
                if (collapsed) {
                    expand(animDuration);
                } else {
                    collapse(animDuration);
                }
            });
        }
        // Posted to run later on the UI thread; with duration 0 it caps the view at collapseHeight
        // and reports onExpandChanged(false), so a view without an arrow stays at two rows at
        // most.
        post(() -> collapse(0));
    }

    public interface OnTagListener {
        void onTagSelected(int position);
        void onExpandChanged(boolean expanded);
    }
}
