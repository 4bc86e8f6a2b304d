/*
 * Binds one shelf book: the cover image and its mark tag, the title passed through
 * TextUtil.toHalfWidth, and the author. Clicks route to the book's link. The stat is optional
 * here, so exposure and click are recorded only when it is present. ShelfHolder drives four of
 * these and sets their compact mode.
 */
package com.lanrera.zxbook.book.list.e;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.utils.TextUtil;

public class BookHolder extends BaseViewHolder<ShelfBookItem> implements View.OnClickListener {

    private BookView cover;
    private TextView title;
    private TextView author;

    private ShelfBookItem data;

    public BookHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.book_view);
        title = itemView.findViewById(R.id.tv_name);
        author = itemView.findViewById(R.id.tv_author);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(ShelfBookItem data, int position) {
        if (data.stat != null) {
            data.stat.expose();
        }
        this.data = data;

        this.cover.setImageUrl(data.coverUrl);
        this.cover.setTag(data.mark);
        this.title.setText(TextUtil.toHalfWidth(data.name));
        this.author.setText(data.author);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        cover.clearImage();
    }

    @Override
    public void onClick(View v) {
        if (data.stat != null) {
            data.stat.click();
        }
        UriRouter.route(v.getContext(), Uri.parse(data.linkUrl));
    }

    public void setCompact(boolean compact) {
        // Compact shows the author line and sets the title to 12 (sp, the TextView default unit);
        // non-compact hides the author and uses 14.
        author.setVisibility(compact ? View.VISIBLE : View.GONE);
        title.setTextSize(compact ? 12 : 14);
    }
}
