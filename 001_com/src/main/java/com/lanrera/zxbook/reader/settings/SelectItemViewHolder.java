/*
 * Shows a SwitchItem as a radio-style row: the title, plus an image whose selected state follows
 * isChecked, drawn with the theme's radio drawable. Tapping anywhere on the row runs the item's
 * own click listener.
 */
package com.lanrera.zxbook.reader.settings;

import com.lanrera.zxbook.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class SelectItemViewHolder extends BaseViewHolder<SwitchItem> {
    @BindView(R.id.tv_text)
    TextView tvText;
    @BindView(R.id.iv_selected)
    ImageView ivSelected;

    public SelectItemViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Theme colours and the listener are set on every bind because holders are reused; a rebind
     * after a theme change picks up the new look.
     */
    @Override
    protected void bindItem(SwitchItem item, int position) {
        tvText.setText(item.getTitle());
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        tvText.setTextColor(theme.getSettingsTextColor());
        ivSelected.setBackground(theme.getRadioSelectedDrawable());
        ivSelected.setSelected(item.isChecked());
        itemView.setOnClickListener(item.getClickListener());
    }
}
