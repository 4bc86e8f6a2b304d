/*
 * Binds one BookmarkItem to a list row. It fills the text views, sets the icon from the item's
 * catalog, and forwards taps and long presses through dispatchClick as BOOKMARK_ITEM_CLICK and
 * BOOKMARK_ITEM_LONG_CLICK actions. Text colours then come from the reader's current theme.
 */
package com.lanrera.zxbook.reader.bookmark;

import com.lanrera.zxbook.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class BookmarkItemViewHolder extends BaseViewHolder<BookmarkItem> {
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.tv_chapter_name)
    TextView tvChapterName;
    @BindView(R.id.iv_bookmark)
    ImageView ivBookmark;

    public BookmarkItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(BookmarkItem item, int position) {
        tvContent.setText(item.content);
        tvProgress.setText(item.progress);
        tvTime.setText(item.time);
        tvChapterName.setText(item.chapterName);
        ivBookmark.setImageResource(item.catalog.getBookmarkIconRes());
        // Listeners are reset on every bind because a recycled row must report its current item
        // and position; returning true consumes the long press, so no click follows it.
        itemView.setOnLongClickListener(view -> {
            dispatchClick(ItemClickListener.ItemAction.BOOKMARK_ITEM_LONG_CLICK, item, position);
            return true;
        });
        itemView.setOnClickListener(v -> dispatchClick(ItemClickListener.ItemAction.BOOKMARK_ITEM_CLICK, item, position));

        applyTheme();
    }

    /**
     * Text colours come from the ReadingConfig theme, not from the item's catalog, so they follow
     * the reader theme even when the icon uses the light or night catalog.
     */
    private void applyTheme() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        tvContent.setTextColor(theme.getSelectedTextColor());
        tvProgress.setTextColor(theme.getBorderColor());
        tvTime.setTextColor(theme.getBorderColor());
        tvChapterName.setTextColor(theme.getBorderColor());
    }
}
