/*
 * Renders one rank list row with the item's name, author, description and cover. A numbered badge
 * shows the 1-based adapter position, with special backgrounds for the first three places.
 * Clicking the row dispatches CHARGE_TO_DEFAULT with the item and its position.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreRankListViewHolder extends BaseViewHolder<RankListItem> {

    @BindView(R.id.cover)
    StrokeImageView cover;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_author)
    TextView tvAuthor;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.tv_rank)
    TextView tvRank;

    public BookStoreRankListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final RankListItem item, final int position) {
        tvName.setText(item.name);
        tvAuthor.setText(item.author);
        tvDesc.setText(item.desc);
        // Rank text is the position plus one, so position 0 shows "1".
        tvRank.setText((position + 1) + "");
        // Positions 0 to 2 get their own backgrounds; position 5, for example, shows "6" on the
        // shared "other" background.
        switch (position) {
            case 0:
                tvRank.setBackgroundResource(R.drawable.ic_bookstore_rank_list_first);
                break;

            case 1:
                tvRank.setBackgroundResource(R.drawable.ic_bookstore_rank_list_second);
                break;

            case 2:
                tvRank.setBackgroundResource(R.drawable.ic_bookstore_rank_list_third);
                break;

            default:
                tvRank.setBackgroundResource(R.drawable.ic_bookstore_rank_list_other);
                break;
        }
        // Loads the cover with rounded corners, passing 2 as the radius argument.
        ImageUtils.loadUrlWithRadius(itemView.getContext(), cover, item.coverUrl, 2);
        // The listener is replaced on every bind so that a recycled row reports the item and
        // position it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
