/*
 * Binds a SyncBookItem row on the sync list: its name, a file-type icon, and either an on/off
 * switch or a status text when the row is blocked. Taps on the switch and on the rest of the row
 * go to the adapter's listener as two different actions.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class SyncBookViewHolder extends BaseViewHolder<SyncBookItem> {
    TextView nameView;
    CompoundButton checkBox;
    TextView statusTextView;
    ImageView iconView;

    public SyncBookViewHolder(View view) {
        super(view);
        nameView = view.findViewById(R.id.text);
        statusTextView = view.findViewById(R.id.status_text);
        iconView = view.findViewById(R.id.icon);

        // The switch layout is inflated into the stub first, and the status view is looked up only
        // after inflation has put it in the row.
        ViewStub stub = view.findViewById(R.id.vs_status);
        stub.setLayoutResource(R.layout.viewstub_sync_switch);
        stub.inflate();
        checkBox = view.findViewById(R.id.status);
    }

    @Override
    protected void bindItem(final SyncBookItem item, final int position) {
        final String name = item.book.bookName;
        nameView.setText(name);
        iconView.setImageResource(getBookIconRes(name));

        // A blocked row hides the switch, so it cannot be turned on past the limit.
        if (item.isBlocked()) {
            showStatusText();
        } else {
            bindSwitch(item);
        }

        // The position is captured at bind time and passed back with the item.
        checkBox.setOnClickListener(v -> {
            ItemClickListener listener = getClickListener();
            if (listener != null) {
                listener.onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, position);
            }
        });

        // A tap elsewhere on the row asks to open the book instead of toggling sync.
        itemView.setOnClickListener(v -> {
            ItemClickListener listener = getClickListener();
            if (listener != null) {
                listener.onItemAction(ItemClickListener.ItemAction.TO_READER, item, position);
            }
        });
    }

    private void bindSwitch(SyncBookItem item) {
        statusTextView.setVisibility(View.INVISIBLE);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(item.isSynced());
    }

    private void showStatusText() {
        statusTextView.setVisibility(View.VISIBLE);
        checkBox.setVisibility(View.INVISIBLE);
    }

    @DrawableRes
    private int getBookIconRes(String name) {
        if (name == null) {
            return R.drawable.ic_book_txt;
        }
        String suffix = null;
        // The suffix is taken after the last dot and compared without case: "a.EPUB" gives epub,
        // while "notes" has no dot, keeps a null suffix and falls back to the txt icon.
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            suffix = name.substring(index + 1);
        }
        if ("txt".equalsIgnoreCase(suffix)) {
            return R.drawable.ic_book_txt;
        } else if ("epub".equalsIgnoreCase(suffix)) {
            return R.drawable.ic_book_epub;
        } else {
            return R.drawable.ic_book_txt;
        }
    }


}
