/*
 * Binds a ShareItem row: it shows the item's icon and passes taps to the holder's click listener
 * as ACTION_ITEM_CLICK.
 */
package com.lanrera.zxbook.common.share;

import android.view.View;
import android.widget.ImageView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class ShareItemHolder extends BaseViewHolder<ShareItem> {

    private final ImageView imageView;

    public ShareItemHolder(final View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_share_img);
    }

    @Override
    protected void bind(final ShareItem item, final int position) {
        imageView.setImageResource(item.iconRes);

        // The click listener is replaced on every bind and keeps the position from that bind,
        // which ShareDialog then uses as an index into its item list.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getClickListener().onItemAction(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, position);
            }
        });
    }
}
