/*
 * Binds a local book file found by search: name, readable size, format icon and label, and an
 * import button. A row tap asks the listener to open the reader; the button either imports the
 * file or, once imported, opens it. Import state lives on the BookFile itself, so the flag set on
 * tap persists across rebinds of the same item.
 */
package com.lanrera.zxbook.book.search.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.book.search.items.LocalBookHolderItem;
import com.lanrera.zxbook.book.shelf.BookFormatStyles;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.local.BookFile;

public class BookResultViewHolder extends BaseViewHolder<LocalBookHolderItem> {
    BookView coverView;
    TextView nameView;
    TextView sizeView;
    TextView actionView;
    TextView typeView;

    public BookResultViewHolder(View itemView) {
        super(itemView);

        coverView = (BookView) findViewById(R.id.book_view);
        nameView = (TextView) findViewById(R.id.tv_name);
        sizeView = (TextView) findViewById(R.id.tv_size);
        actionView = (TextView) findViewById(R.id.tv_action);
        typeView = (TextView) findViewById(R.id.tv_type);
    }

    @Override
    protected void bind(LocalBookHolderItem item, int position) {
        StatItemInfo itemInfo = item.getItemInfo();
        if (itemInfo != null) {
            itemInfo.expose();
        }
        BookFile bookFile = item.localBook;
        Context context = itemView.getContext();

        updateImportButton(bookFile.imported, actionView);

        nameView.setText(bookFile.name);
        // formatShortFileSize turns the byte count into a short size string formatted for the
        // context's locale.
        sizeView.setText(Formatter.formatShortFileSize(context, bookFile.size));

        // The extension is upper-cased, so "epub" becomes "EPUB", before choosing the icon and
        // label; a null extension is passed on as null.
        String extension = bookFile.extension == null ? null : bookFile.extension.toUpperCase();
        BookFormatStyles.setCoverFormatIcon(coverView, extension);
        BookFormatStyles.setFormatLabel(typeView, extension);

        itemView.setOnClickListener(v -> {
            dispatchClick(ItemClickListener.ItemAction.TO_READER, item, position);
        });
        actionView.setOnClickListener(v -> {
            if (bookFile.imported) {
                dispatchClick(ItemClickListener.ItemAction.TO_READER, item, position);
            } else {
                // The listener is told to import first, then the flag and button are updated
                // locally without waiting for any result.
                dispatchClick(ItemClickListener.ItemAction.ADD_TO_BOOK_SHELF, item, position);
                bookFile.imported = true;
                updateImportButton(bookFile.imported, actionView);
            }
        });
    }

    /**
     * Added shows the imported text, disables the button and tints it white; otherwise it shows
     * the import text with the light-blue tint.
     */
    private void updateImportButton(boolean added, TextView buttonView) {
        Context context = buttonView.getContext();
        buttonView.setText(added ? context.getString(R.string.imported) : context.getString(R.string.import_now));
        buttonView.setEnabled(!added);
        buttonView.setBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(added ? R.color.white : R.color.color_blue_light)));
    }
}
