/*
 * Binds a book entry showing its cover with the mark tag, the title passed through
 * TextUtil.toHalfWidth, and the reading count. Exposure is recorded on bind; on tap the click stat
 * is recorded and the book's link opens. The stat must be set, as both bind and click use it
 * without a null check.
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

public class PlainBookHolder extends BaseViewHolder<PlainBookItem> implements View.OnClickListener {

    private BookView cover;
    private TextView title;
    private TextView readCount;

    private PlainBookItem data;

    public PlainBookHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.book_view);
        title = itemView.findViewById(R.id.tv_name);
        readCount = itemView.findViewById(R.id.tv_read_count);

        itemView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(PlainBookItem data, int position) {
        data.stat.expose();
        this.data = data;

        this.cover.setImageUrl(data.coverUrl);
        this.cover.setTag(data.mark);
        this.title.setText(TextUtil.toHalfWidth(data.name));
        this.readCount.setText(data.readingCount);
    }

    @Override
    public void onRecycled() {
        super.onRecycled();

        cover.clearImage();
    }

    @Override
    public void onClick(View v) {
        data.stat.click();
        UriRouter.route(v.getContext(), Uri.parse(data.linkUrl));
    }
}
