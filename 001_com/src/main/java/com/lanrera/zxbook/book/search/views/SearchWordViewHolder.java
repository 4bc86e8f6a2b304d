/*
 * Binds a row that frames the searched keyword in fixed text, records an exposure when the item
 * has stat info, and reports a row tap as ACTION_ITEM_CLICK.
 */
package com.lanrera.zxbook.book.search.views;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.search.items.StatefulSearchItem;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.SpanUtil;

public class SearchWordViewHolder extends BaseViewHolder<StatefulSearchItem> {

    protected TextView nameView;

    public SearchWordViewHolder(View itemView) {
        super(itemView);

        nameView = itemView.findViewById(R.id.tv_name);
    }

    @Override
    protected void bind(StatefulSearchItem item, int position) {
        StatItemInfo itemInfo = item.getItemInfo();
        if (itemInfo != null) {
            itemInfo.expose();
        }
        // Each setForegroundColor follows the segment it colors, so the keyword gets
        // text_color_red and the fixed text on both sides gets text_color.
        final SpannableStringBuilder builder = SpanUtil.newBuilder("搜过“")
                .setForegroundColor(ResourceUtil.getColor3(R.color.text_color).intValue())
                .append(item.keyword)
                .setForegroundColor(ResourceUtil.getColor3(R.color.text_color_red).intValue())
                .append("”的人都在看")
                .setForegroundColor(ResourceUtil.getColor3(R.color.text_color).intValue())
                .build();
        nameView.setText(builder);

        // A fresh listener is set on every bind so the lambda captures the current item and
        // position.
        itemView.setOnClickListener(v -> {
            dispatchClick(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, position);
        });
    }
}
