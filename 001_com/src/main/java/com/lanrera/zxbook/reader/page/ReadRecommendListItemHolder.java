/*
 * Binds one book item, either a shelf entry or a recommendation, into a grid cell: cover image,
 * half-width name in the current theme's colour, and a click passed to the adapter's listener. An
 * exposure event is reported once per item object.
 */
package com.lanrera.zxbook.reader.page;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.detail.RecommendBookItem;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.utils.TextUtil;

public class ReadRecommendListItemHolder extends BaseViewHolder<RecommendBookItem> {
    @BindView(R.id.cover)
    BookView cover;
    @BindView(R.id.tv_name)
    TextView tvName;

    public ReadRecommendListItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(final RecommendBookItem item, final int position) {
        // The exposed flag lives on the item, so rebinding the same item while scrolling does not
        // report it again. Items without stat info are never reported.
        if (item.statInfo != null && !item.statInfo.exposed) {
            StatsUtils.reportItemExposedAt(item.statInfo, position, item.name, item.bookId);
            item.statInfo.exposed = true;
        }
        cover.setImageUrl(item.coverUrl);
        cover.setTag(item.desc);
        tvName.setText(TextUtil.toHalfWidth(item.name));

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_DETAIL_LIST_ITEM, item, position);
            }
        });
        // The colour is read on each bind, so it follows whatever theme is current at that moment.
        ReaderTheme2 theme2 = ReadingConfig.getInstance().getThemeStyle();
        tvName.setTextColor(theme2.getSelectedTextColor());
    }

}
