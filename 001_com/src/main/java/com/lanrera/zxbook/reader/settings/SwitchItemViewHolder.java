/*
 * Shows a CheckableItem as a title next to a Switch that only mirrors isChecked. Taps on the whole
 * row go to the item's listener, which changes the config and rebuilds the list.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class SwitchItemViewHolder extends BaseViewHolder<CheckableItem> {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.checkbox)
    Switch checkbox;

    public SwitchItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(CheckableItem item, int position) {
        tvTitle.setText(item.getTitle());
        // The title uses the theme's highlight colour, read again on each bind.
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        tvTitle.setTextColor(theme.getHighlightColor());
        checkbox.setChecked(item.isChecked());
        checkbox.invalidate();
        itemView.setOnClickListener(item.getClickListener());
        // The switch is made non-clickable, so taps reach the row listener and the switch cannot
        // drift from the stored value.
        checkbox.setClickable(false);
    }
}
