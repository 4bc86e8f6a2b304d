/*
 * Binds one row of the font list, colouring both texts from the current reader theme and handing
 * the md5, url and font to the row's FontItemButton. The button reports a font selection or a
 * download start back through dispatchClick, using CHANGE_FONT or DOWNLOAD_FONT with the item and
 * position.
 */
package com.lanrera.zxbook.reader.settings;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

/**
 * 设置字体-字体列表
 */
public class FontItemViewHolder extends BaseViewHolder<FontItemInfo> {
    private TextView tvName;
    private TextView tvDesc;
    private FontItemButton button;

    public FontItemViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_name);
        tvDesc = itemView.findViewById(R.id.tv_desc);
        button = itemView.findViewById(R.id.button);
    }

    @Override
    protected void onBind(final FontItemInfo info, final int position) {
        // Theme is read on every bind, so rows bound after a theme switch pick up the new colours
        // without any other refresh.
        ReaderTheme2 readerTheme = ReadingConfig.getInstance().getThemeStyle();
        tvName.setTextColor(readerTheme.getHighlightColor());
        tvName.setText(info.name);
        tvDesc.setTextColor(readerTheme.getHintTextColor());
        tvDesc.setText(info.desc);
        button.setMd5(info.md5);
        button.setUrl(info.url);
        button.setFont(info.font);
        // A fresh listener is set on each bind, replacing the one from the item this holder showed
        // before; position is captured at bind time, so dispatched positions are only current
        // until the row is bound again.
        button.setOnFontChangedListener(new FontItemButton.OnFontChangedListener() {
            @Override
            public void onFontSelected() {
                dispatchClick(ItemClickListener.ItemAction.CHANGE_FONT, info, position);
            }

            @Override
            public void onDownloadStarted() {
                dispatchClick(ItemClickListener.ItemAction.DOWNLOAD_FONT, info, position);
            }
        });
        // Runs after md5, url and font are all set, so the button's state is worked out from this
        // item's values and not from a previously bound item.
        button.refreshState();
    }

}
