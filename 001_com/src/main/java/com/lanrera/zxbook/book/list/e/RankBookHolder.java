/*
 * Binds a ranking entry: cover with its mark tag, title, ranking text, description, author,
 * category and reading count. Exposure is recorded on bind; on tap the click stat is recorded
 * before routing to the book's link. Unlike BookHolder, the title is not passed through
 * TextUtil.toHalfWidth, and the stat is used without a null check, so it must be set.
 */
package com.lanrera.zxbook.book.list.e;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.UriRouter;

public class RankBookHolder extends BaseViewHolder<RankBookItem> implements View.OnClickListener {
    private BookView cover;
    private TextView title;
    private TextView popularity;
    private TextView desc;
    private TextView author;
    private TextView category;
    private TextView readCount;
    private RankBookItem item;

    public RankBookHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.book_view);
        title = itemView.findViewById(R.id.tv_name);
        popularity = itemView.findViewById(R.id.tv_popularity_list);
        desc = itemView.findViewById(R.id.tv_desc);
        author = itemView.findViewById(R.id.tv_author);
        category = itemView.findViewById(R.id.tv_category);
        readCount = itemView.findViewById(R.id.tv_read_count);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(RankBookItem rankBookItem, int position) {
        rankBookItem.stat.expose();
        this.item = rankBookItem;

        cover.setImageUrl(rankBookItem.coverUrl);
        cover.setTag(rankBookItem.mark);
        title.setText(rankBookItem.name);
        // The popularity view shows the item's ranking field.
        popularity.setText(rankBookItem.ranking);
        desc.setText(rankBookItem.desc);
        author.setText(rankBookItem.author);
        category.setText(rankBookItem.category);
        readCount.setText(rankBookItem.readingCount);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        cover.clearImage();
    }

    @Override
    public void onClick(View v) {
        item.stat.click();
        UriRouter.route(v.getContext(), Uri.parse(item.linkUrl));
    }
}
