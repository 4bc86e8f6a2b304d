/*
 * Row with a title whose view-more text and arrow both open the bound item's url through
 * UriRouter. Binding reports the exposure stat only when one is present and keeps the item for the
 * click handler.
 */
package com.lanrera.zxbook.book.list.g;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.common.router.UriRouter;

public class LinkHolder extends BaseViewHolder<LinkItemModel> implements View.OnClickListener {
    private TextView titleView;
    private LinkItemModel boundItem;

    public LinkHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        TextView viewMoreView = (TextView) itemView.findViewById(R.id.tv_view_more);
        ImageView arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        viewMoreView.setOnClickListener(this);
        arrowView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(LinkItemModel item, int position) {
        if (item.exposure != null) {
            item.exposure.expose();
        }
        // Stored on each bind so a recycled holder opens the url of the item it currently shows,
        // not an earlier one.
        this.boundItem = item;
        titleView.setText(item.title);
    }

    @Override
    public void onClick(View v) {
        UriRouter.handleUri(v.getContext(), Uri.parse(boundItem.url));
    }
}
