/*
 * Binds a VolumeItem to a heading row, setting its name and coloring it with the theme's border
 * color, the same color ChapterViewHolder uses for chapter summaries that are neither current nor
 * expanded.
 */
package com.lanrera.zxbook.book.catalog;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;

public class VolumeViewHolder extends BaseViewHolder<VolumeItem> {
    private TextView nameView;

    public VolumeViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.tv_volume_name);
    }

    @Override
    protected void bindItem(VolumeItem item, int position) {
        nameView.setText(item.getName());
        ReaderTheme2 theme = item.getTheme();
        nameView.setTextColor(theme.getBorderColor());
    }
}
