/*
 * Binds a TextItem's text into the tv_text view of a row.
 */
package com.lanrera.zxbook.user.account;

import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class TextItemHolder extends BaseViewHolder<TextItem> {

    private TextView textView;

    public TextItemHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.tv_text);
    }

    @Override
    protected void bind(final TextItem item, final int position) {
        textView.setText(item.text);
        // A click dispatches CHARGE_TO_DEFAULT with the item and its position, not the common item
        // click.
        itemView.setOnClickListener(view -> dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position));
    }
}
