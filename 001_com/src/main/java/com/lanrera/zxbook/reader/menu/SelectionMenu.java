/*
 * A floating menu shown over a text selection in the reader, with actions to write a note, mark or
 * erase a highlight, copy, and share. showSelection stores the selection and maps its end through
 * the current chapter to get a position for the note editor. It decides between mark and erase by
 * asking the book whether it already holds the mapped region, then places itself and its arrow
 * indicator above the selection's rectangles. onClick rebuilds the mapped region from the stored
 * selection, sends the chosen action to the ReaderPresenter and hides the menu. Without setReader,
 * showSelection returns without showing.
 */
package com.lanrera.zxbook.reader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.book.OnlineBook;

import java.util.List;
import java.util.Map;

/**
 * 文本选区菜单
 */

public class SelectionMenu extends RelativeLayout implements View.OnClickListener {
    private final String TAG = "SelectionMenu";
    private ReaderPresenter reader;
    /**
     * Set only by showSelection and read by onClick, so a show must come before any click.
     */
    private TextRegion selection;
    /**
     * The selection end mapped through getPageStart, then getPageEnd, then getPageStart again. It
     * is null when that result is missing or earlier than the mapped end. It is passed to
     * openNoteEditor.
     */
    private ReadPosition alignedPosition;
    /**
     * Whether the book already contains the mapped region when the menu was shown; the mark button
     * removes the note if true and adds it if false.
     */
    private boolean marked;

    private TextView tvWriteThoughts;
    private TextView tvMark;
    private TextView tvCopy;
    private TextView tvShare;
    private ImageView ivIndicator;

    public SelectionMenu(Context context) {
        super(context);
        initViews(context);
    }

    public SelectionMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.reader_selection_menu, this);

        tvWriteThoughts = findViewById(R.id.tv_write_thoughts);
        tvWriteThoughts.setOnClickListener(this);
        tvMark = findViewById(R.id.tv_mark);
        tvMark.setOnClickListener(this);
        tvCopy = findViewById(R.id.tv_copy);
        tvCopy.setOnClickListener(this);
        tvShare = findViewById(R.id.tv_share);
        tvShare.setOnClickListener(this);
        ivIndicator = findViewById(R.id.iv_indicator);
    }

    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    /**
     * @param rects 选区对应的坐标矩形列表
     */
    public void showSelection(TextRegion region, List<Rect> rects) {
        // A null region leaves the menu unchanged. An empty rects list hides it, because there is
        // nothing to position against.
        if (region == null) {
            return;
        }
        if (rects == null || rects.isEmpty()) {
            hide();
            return;
        }
        if (reader == null) {
            return;
        }
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            return;
        }

        Chapter chapter = reader.getPageState().getCurrentChapter();
        if (chapter == null) {
            return;
        }

        // 对齐后的位置不早于选区终点时才记录
        alignedPosition = null;
        ReadPosition endPosition = chapter.getPageStart(region.getEndPosition());
        ReadPosition alignPos = chapter.getPageStart(chapter.getPageEnd(endPosition));
        if (alignPos != null && alignPos.compareTo(endPosition) >= 0) {
            alignedPosition = alignPos;
        }
        if (alignedPosition == null) {
            Logger2.error(TAG, "show: alignPos: null !!! region: " + region);
        }

        region.setStartPosition(region.getStartPosition());
        region.setEndPosition(region.getEndPosition());
        this.selection = region;

        // 判断标记状态
        TextRegion alignedRegion = new TextRegion();
        alignedRegion.setStartPosition(chapter.getPageStart(selection.getStartPosition()));
        alignedRegion.setEndPosition(chapter.getPageStart(selection.getEndPosition()));

        marked = bookModel.containsRegion(alignedRegion);
        tvMark.setText(marked ? "擦除" : "标记");
        Drawable drawable = getResources().getDrawable(marked ? R.drawable.ic_text_clear : R.drawable.ic_text_edit);
        tvMark.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

        // 设置菜单正确位置
        Rect firstRect = rects.get(0);
        Rect lastRect = rects.get(rects.size() - 1);
        int requestPosition = (firstRect.left + lastRect.right) / 2;
        Logger2.debug(TAG, "show: firstRect = " + firstRect + ", lastRect = " + lastRect);
        // Zero measure specs are UNSPECIFIED, so the menu reports its natural size before layout;
        // the centering below needs that size.
        this.measure(0, 0);
        int height = getMeasuredHeight();
        int screenWidth = DeviceUtils.getScreenRect(getContext()).width();
        int width = getMeasuredWidth();
        int padding = getResources().getDimensionPixelSize(R.dimen.distance_8);
        Logger2.debug(TAG, "updateMenuPosition: height = " + height);
        // This cast requires the parent to be a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) getLayoutParams();
        // The top is the menu's height above the first line, but never less than padding. The left
        // is centered on the anchor and clamped between padding and screenWidth minus width minus
        // padding: with screen 1080, width 400, padding 16 and anchor 1000, min(800, 664) gives
        // 664.
        fp.topMargin = Math.max(firstRect.top - height, padding);
        fp.leftMargin = Math.max(padding, Math.min(requestPosition - width / 2, screenWidth - width - padding));
        setLayoutParams(fp);

        // The arrow offset inside the menu is the anchor minus half the indicator width minus the
        // menu's left, never below 0. With anchor 1000, indicator width 40 and left 664, it is
        // 316.
        int indicatorPosition = Math.max(0, requestPosition - ivIndicator.getWidth() / 2 - fp.leftMargin);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ivIndicator.getLayoutParams();
        rlp.leftMargin = indicatorPosition;
        ivIndicator.setLayoutParams(rlp);
        setVisibility(View.VISIBLE);
        // Share is shown only when the book is an OnlineBook.
        tvShare.setVisibility(bookModel instanceof OnlineBook ? View.VISIBLE : View.GONE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Each action hides the menu afterwards. The mark button acts on the marked state captured in
     * showSelection, not on a fresh check.
     */
    @Override
    public void onClick(View view) {
        Chapter chapter = reader.getPageState().getCurrentChapter();
        if (chapter == null) {
            return;
        }
        TextRegion alignedRegion = new TextRegion();
        alignedRegion.setStartPosition(chapter.getPageStart(selection.getStartPosition()));
        alignedRegion.setEndPosition(chapter.getPageStart(selection.getEndPosition()));
        int id = view.getId();
        if (id == R.id.tv_write_thoughts) {
            reader.openNoteEditor(alignedRegion, alignedPosition);
            hide();
        } else if (id == R.id.tv_mark) {
            if (marked) {
                reader.removeNote(alignedRegion);
                StatsUtils.onEvent("reader_clear_mark", "reader", (Map<String, String>) null);
            } else {
                reader.addNote(alignedRegion);
                StatsUtils.onEvent("reader_add_mark", "reader", (Map<String, String>) null);
            }
            hide();
        } else if (id == R.id.tv_copy) {
            reader.copyText(alignedRegion);
            hide();
        } else if (id == R.id.tv_share) {
            reader.shareSelection(alignedRegion);
            StatsUtils.onEvent("click_book_content_share", "reader", (Map<String, String>) null);
            hide();
        }
    }
}
