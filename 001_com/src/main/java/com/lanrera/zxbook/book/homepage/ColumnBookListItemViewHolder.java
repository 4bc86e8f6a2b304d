/*
 * Binds one book entry from a home page column into a row view: cover, name, author, description,
 * and optional tag, category and mark labels. bindItem fills the views and reports the exposure
 * once per item. It then installs a click handler that notifies the holder's listener, reports the
 * click, and opens either the reader or the book detail screen. onRecycled clears the cover when
 * the row is reused.
 */
package com.lanrera.zxbook.book.homepage;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.view.StrokeImageView;

public class ColumnBookListItemViewHolder extends BaseViewHolder<HomePageItem.HomePageItemParams> {

    /**
     * Set by the latest bindItem call; the click handler reads it when the click happens, so it
     * reflects the current binding rather than the one the listener was created for.
     */
    private HomePageItem.HomePageItemParams item;

    @BindView(R.id.cover)
    StrokeImageView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_mark)
    TextView tvMark;
    @BindView(R.id.tv_tag)
    TextView tvTag;
    @BindView(R.id.tv_category)
    TextView tvCategory;

    public ColumnBookListItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(HomePageItem.HomePageItemParams item, final int position) {
        this.item = item;

        // The exposed flag is kept on statInfo, not on the holder, so binding the same item again
        // after scrolling does not report it twice; items without statInfo are never reported.
        if (this.item.statInfo != null && !this.item.statInfo.exposed) {
            StatsUtils.reportItemExposedAt(this.item.statInfo, position, this.item.name, this.item.id);
            this.item.statInfo.exposed = true;
        }

        // tag
        if (item.tags != null && !item.tags.isEmpty()) {
            // Only the first tag is shown, and a list whose first entry is empty hides the label
            // just as an empty list does.
            setTextOrHide(tvTag, item.tags.get(0));
        } else {
            tvTag.setVisibility(View.GONE);
        }

        setTextOrHide(tvCategory, item.extra);

        // mark
        if (!TextUtils.isEmpty(this.item.subtitle)) {
            // Any mark whose module type is not limited_free, a null type included, gets the
            // discount background.
            if (HomePageBean.ModuleBean.TYPE_LIMITED_FREE.equals(this.item.moduleType)) {
                tvMark.setBackgroundResource(R.drawable.bg_home_limited_free_mark);
            } else {
                tvMark.setBackgroundResource(R.drawable.bg_home_limited_discount_mark);
            }
            tvMark.setText(this.item.subtitle);
            tvMark.setVisibility(View.VISIBLE);
        } else {
            tvMark.setVisibility(View.GONE);
        }

        tvName.setText(this.item.name);
        tvAuthor.setText(this.item.author);
        tvDesc.setText(this.item.description);
        ImageUtils.loadUrlWithRadius(itemView.getContext(), cover, this.item.coverUrl, 2);

        // Each bind replaces the previous listener, and the new one keeps the position passed to
        // that bind. The listener callback runs first, then the click report, then the navigation.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemClickListener listener = getClickListener();
                if (listener != null) {
                    listener.onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, position);
                }

                if (ColumnBookListItemViewHolder.this.item.statInfo != null) {
                    StatsUtils.reportItemClickAt(ColumnBookListItemViewHolder.this.item.statInfo, position, ColumnBookListItemViewHolder.this.item.name, ColumnBookListItemViewHolder.this.item.id);
                }

                // The literal matches ModuleBean.TARGET_TYPE_READER; any other value, null
                // included, opens the detail screen instead.
                if ("reader".equals(ColumnBookListItemViewHolder.this.item.targetType)) {
                    ReaderActivity.startReader(itemView.getContext(), ColumnBookListItemViewHolder.this.item.id, 3);

                } else {
                    BookDetailActivity.start(itemView.getContext(), ColumnBookListItemViewHolder.this.item.id, "ColumnBookListItemViewHolder");
                }
            }
        });
    }

    private void setTextOrHide(TextView textView, String text) {
        // Empty or null text hides the view, and non-empty text makes it visible again, because a
        // reused row may have been hidden by an earlier item.
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRecycled() {
        ImageUtils.clearImage(cover);
    }
}
