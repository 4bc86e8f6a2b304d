/*
 * Binds a ChapterItem to a catalog row, showing either a lock icon or a free-count badge, coloring
 * the summary by the item's reader theme, and sending taps to the reader.
 */
package com.lanrera.zxbook.book.catalog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class ChapterViewHolder extends BaseViewHolder<ChapterItem> {
    private TextView summaryView;
    private TextView freeView;
    private ImageView lockView;

    public ChapterViewHolder(View itemView) {
        super(itemView);
        summaryView = itemView.findViewById(R.id.tv_summary);
        freeView = itemView.findViewById(R.id.tv_free);
        lockView = itemView.findViewById(R.id.iv_lock);
    }

    @Override
    protected void bindItem(ChapterItem item, int position) {
        // The item's theme must be set; every color below comes from it.
        ReaderTheme2 theme = item.getTheme();
        freeView.setTextColor(theme.getSliderColor());

        // An expanded item never shows the lock, even when it still needs purchase; a freeCount of
        // 0 hides both indicators.
        if (item.isExpanded() || !item.needsPurchase()) {
            if (item.freeCount == 0) {
                freeView.setVisibility(View.GONE);
                lockView.setVisibility(View.GONE);
            } else {
                freeView.setText(String.valueOf(item.freeCount));
                freeView.setVisibility(View.VISIBLE);
                lockView.setVisibility(View.GONE);
            }
        } else {
            lockView.setImageResource(theme.getLockIconRes());
            freeView.setVisibility(View.GONE);
            lockView.setVisibility(View.VISIBLE);
        }
        summaryView.setText(item.getSummary());
        // Current wins over expanded, so a current expanded row uses the theme color.
        if (item.isCurrent()) {
            summaryView.setTextColor(theme.getThemeColor());
        } else if (item.isExpanded()) {
            summaryView.setTextColor(theme.getSelectedTextColor());
        } else {
            summaryView.setTextColor(theme.getBorderColor());
        }

        // Replaces the listener on each bind, so a recycled row reports its latest item and
        // position; the click is dispatched before the stat is reported.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.TO_READER, item, position);
                StatsUtils.reportClickCatalogItem();
            }
        });
    }
}
