/*
 * Binds one purchased-book row: it logs an exposure, fills name, author, purchased-chapter count
 * and a rounded cover, and on tap logs a click and opens the book detail screen. ButterKnife fills
 * the four view fields in the constructor through the matching binding class.
 */
package com.lanrera.zxbook.user.purchase;

import com.lanrera.zxbook.R;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.view.StrokeImageView;

public class PurchasedBookViewHolder extends BaseViewHolder<PurchasedBookItem> {
    @BindView(R.id.cover)
    StrokeImageView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_purchased)
    TextView tvPurchased;
    @BindView(R.id.tv_author)
    TextView tvAuthor;

    public PurchasedBookViewHolder(View itemView) {
        super(itemView);
        // Must run before bind, which uses all four views; the fields are package-private so the
        // binding class can assign them.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(final PurchasedBookItem item, final int position) {
        // The exposed flag sits on the item, so an exposure is logged only once, however often
        // the row is rebound.
        if (item.stat != null && !item.stat.exposed) {
            StatsUtils.reportItemExposedAt(item.stat, position, item.name, item.bookId);
            item.stat.exposed = true;
        }
        // The count is a boxed value that may be null. Null or zero clears the text so a reused
        // row drops an old count; a count of 12 shows as 共 12 章.
        if (item.purchasedChapterSize != null && item.purchasedChapterSize > 0) {
            tvPurchased.setText("共 " + item.purchasedChapterSize + " 章");
        } else {
            tvPurchased.setText("");
        }
        tvName.setText(item.name);
        tvAuthor.setText(item.author);
        ImageUtils.loadUrlWithRadius(itemView.getContext(), cover, item.coverUrl, 4);

        // Each bind replaces the listener, capturing this item and the position it was bound at.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.stat != null) {
                    StatsUtils.reportItemClickAt(item.stat, position, item.name, item.bookId);
                }
                BookDetailActivity.start(itemView.getContext(), item.bookId, "PurchasedBookViewHolder");
            }
        });
    }
}
