/*
 * Binds a TwoRowItem to a row that has a title, a description and a trailing arrow icon. The three
 * views are filled in by ButterKnife in the constructor. Each bind colours the texts and tints the
 * icon from the current reader theme, and it puts the item's listener on the whole row.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class TwoRowItemViewHolder extends BaseViewHolder<TwoRowItem> {

    @BindView(R.id.iv_next)
    ImageView ivNext;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_desc)
    TextView tvDesc;

    public TwoRowItemViewHolder(View itemView) {
        super(itemView);
        // Fills the three annotated fields through TwoRowItemViewHolder_ViewBinding; a missing or
        // wrongly typed view makes construction fail.
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void onBind(TwoRowItem item, int position) {
        tvTitle.setText(item.getTitle());
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        tvTitle.setTextColor(theme.getHighlightColor());
        tvDesc.setText(item.getSubtitle());
        tvDesc.setTextColor(theme.getFirstLineColor());
        ImageUtils.setViewTintColor((View) ivNext, theme.getTipTextColor());

        // Replaces any listener from an earlier bound item, so a recycled row never fires a stale
        // one; a null listener just clears it.
        itemView.setOnClickListener(item.getClickListener());
    }
}
