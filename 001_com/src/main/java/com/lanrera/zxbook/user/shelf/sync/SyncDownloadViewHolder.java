/*
 * Binds a download row: its name, a file-type icon, and either a checkbox for the selected flag or
 * a fixed downloaded label once the book has a local path. Taps on the row are routed through the
 * checkbox, so both report the same action to the listener.
 */
package com.lanrera.zxbook.user.shelf.sync;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;

public class SyncDownloadViewHolder extends BaseViewHolder<SyncDownloadItem> {
    TextView nameView;
    ImageView iconView;
    CompoundButton checkBox;
    TextView statusTextView;
    View rootView;

    public SyncDownloadViewHolder(View view) {
        super(view);
        rootView = view;
        nameView = view.findViewById(R.id.text);
        iconView = view.findViewById(R.id.icon);
        // A checkbox layout fills the stub here, unlike the switch on the sync list, and its view
        // is found only after inflation.
        ViewStub stub = view.findViewById(R.id.vs_status);
        stub.setLayoutResource(R.layout.viewstub_sync_checkbox);
        stub.inflate();
        checkBox = view.findViewById(R.id.status);
        statusTextView = view.findViewById(R.id.status_text);
        // The label is the same for every row, so it is set once here rather than on each bind.
        statusTextView.setText(R.string.downloaded);
    }

    @Override
    protected void bindItem(final SyncDownloadItem item, final int position) {
        final String name = item.book.bookName;
        nameView.setText(name);

        iconView.setImageResource(getBookIconRes(name));

        ImageUtils.loadDrawable(iconView, getBookIconRes(name));

        bindStatus(item);

        checkBox.setOnClickListener(v -> {
            ItemClickListener listener = getClickListener();
            if (listener != null) {
                listener.onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, position);
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the checkbox and runs its listener, so a row tap acts like
                // a checkbox tap.
                checkBox.performClick();
            }
        });
    }

    private void bindStatus(SyncBookItem item) {
        // A non-empty path means the book is already downloaded, so the checkbox is hidden and
        // cannot be ticked again.
        if (!TextUtils.isEmpty(item.book.path)) {
            checkBox.setVisibility(View.INVISIBLE);
            statusTextView.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            statusTextView.setVisibility(View.INVISIBLE);
            // The checkbox is reset from the model on each bind, because recycled holders keep the
            // last row's state.
            checkBox.setChecked(item.selected);
        }
    }

    @DrawableRes
    private int getBookIconRes(String name) {
        if (name == null) {
            return R.drawable.ic_book_txt;
        }
        String suffix = null;
        // This follows the same rule as the sync list: "book.TXT" maps to txt, "x.epub" to epub,
        // and any other or missing suffix to txt.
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
