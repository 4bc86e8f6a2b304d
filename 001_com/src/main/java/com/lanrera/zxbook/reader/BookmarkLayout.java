/*
 * Shows a header strip that follows a pull-down drag reported by ReaderContainerLayout and
 * previews whether releasing will add or remove a bookmark. The container calls onDragStart,
 * onDragMove as the finger or the settle animation moves, onDragFlip on each threshold crossing,
 * onDragEnd at release, and onDragReset when settling ends. The reader passed to setReader answers
 * hasBookmark and receives addBookmark or deleteBookmark, so it must be set before the first drag
 * arrives.
 */
package com.lanrera.zxbook.reader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * Header strip that slides in above the page during a pull-down drag. Its label and icon depend on
 * reader.hasBookmark(): a bookmarked page uses the delete wording, any other page the add wording.
 */
public class BookmarkLayout extends FrameLayout implements ReaderContainerLayout.ScrollListener {

    /**
     * Strip height in pixels, read from the distance_32 dimension; between drags the content rests
     * at -offset, fully above the view.
     */
    private float offset;
    private View contentView;
    private ImageView arrowView;
    private TextView descView;
    private ImageView bookmarkView;

    /**
     * Arrow rotation animation shared by onDragFlip; it is cancelled at drag start and on detach
     * so an old rotation cannot overwrite a new one.
     */
    private ObjectAnimator animator;
    private ReaderPresenter reader;

    public BookmarkLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.bookmark_view_container, this);
        contentView = findViewById(R.id.bookmark_content);
        arrowView = findViewById(R.id.iv_arrow);
        descView = findViewById(R.id.tv_desc);
        bookmarkView = findViewById(R.id.iv_bookmark);
        offset = ResourceUtil.getDimension(R.dimen.distance_32);
        contentView.setTranslationY(-offset);
    }

    @Override
    public void onDragStart() {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }

        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        setBackgroundColor(theme.getTitleTextColor());

        // Wording and icon are chosen once per drag start; lastPage holds reader.hasBookmark().
        boolean lastPage = reader.hasBookmark();
        // Rotation goes back to 0 after any running flip animation is cancelled, so each drag
        // starts with the arrow unturned.
        arrowView.setRotation(0f);
        descView.setText(lastPage ? "下拉删除书签" : "下拉添加书签");
        bookmarkView.setBackground(lastPage ?
                theme.getBookmarkAddedDrawable() : theme.getBookmarkRemovedDrawable());

        bookmarkView.setVisibility(VISIBLE);
    }

    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    @Override
    public void onDragMove(PointF startPoint, PointF currPoint) {
        float distance = currPoint.y - startPoint.y;
        // The strip is revealed one pixel per pixel dragged and clamped at 0. With offset 96, a 40
        // px drag gives translationY -56, and a 150 px drag gives 54, clamped to 0 so the strip
        // never goes below its resting place.
        distance = distance - offset;
        distance = distance > 0 ? 0 : distance;
        contentView.setTranslationY(distance);
    }

    @Override
    public void onDragFlip(boolean toFlip) {

        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }

        // Turns the arrow from 0 to 180 when the drag crosses the threshold and from 180 back to 0
        // when it returns, over 400 ms.
        animator = ObjectAnimator.ofFloat(arrowView, "rotation", toFlip ? 0 : 180, toFlip ? 180 : 0);
        animator.setDuration(400);
        animator.start();

        boolean lastPage = reader.hasBookmark();
        if (lastPage) {
            descView.setText(toFlip ? "松手删除书签" : "下拉删除书签");
        }
        else {
            descView.setText(toFlip ? "松手添加书签" : "下拉添加书签");
        }

        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        // The icon shows what a release would produce: past the threshold, a bookmarked page shows
        // the removed drawable and any other page shows the added one.
        if (lastPage) {
            bookmarkView.setBackground(toFlip ? theme.getBookmarkRemovedDrawable() : theme.getBookmarkAddedDrawable());
        } else {
            bookmarkView.setBackground(toFlip ? theme.getBookmarkAddedDrawable() : theme.getBookmarkRemovedDrawable());
        }
    }

    @Override
    public void onDragEnd(boolean flipped) {
        boolean lastPage = reader.hasBookmark();
        // Only a release past the threshold acts. A bookmarked page goes to deleteBookmark; any
        // other page goes to addBookmark and hides the icon.
        if (flipped) {
            if (lastPage) {
                this.reader.deleteBookmark();
            }
            else {
                this.reader.addBookmark();
                bookmarkView.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onDragReset() {
        // Hides the strip again once the container's settle scroll has finished.
        contentView.setTranslationY(-offset);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }
}
