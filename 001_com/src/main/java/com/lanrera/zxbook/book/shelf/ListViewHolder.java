/*
 * Fills one bookshelf cell from a ShelfListItem. It reports the item's exposure once and picks
 * either a remote cover or a local-file format cover. It also shows the edit-mode selection mark
 * and a corner tag. Clicks and long clicks go to the adapter's listener with the item and the
 * position bound here.
 */
package com.lanrera.zxbook.book.shelf;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.utils.TextUtil;

/**
 * 书架列表
 */
public class ListViewHolder extends BaseViewHolder<ShelfListItem> {

    @BindView(R.id.tv_name)
    TextView tvName;

    @BindView(R.id.tv_cover_name)
    TextView tvCoverName;

    @BindView(R.id.tv_selected)
    TextView tvSelected;

    @BindView(R.id.book_view)
    BookView mBookView;

    @BindView(R.id.tv_local)
    TextView tvLocal;

    public ListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bind(ShelfListItem item, int position) {
        Logger2.debug("ListViewHolder", "onBind position : " + position + " item : " + item);
        // The exposed flag lives on the item, so rebinding the same item after scrolling does not
        // report it twice.
        if (item.stat != null && !item.stat.exposed) {
            StatsUtils.reportItemExposedAt(item.stat, position, String.valueOf(item.bookType), item.bookId);
            item.stat.exposed = true;
        }
        // INVISIBLE rather than GONE keeps the cell's slot occupied.
        itemView.setVisibility(item.hidden ? View.INVISIBLE : View.VISIBLE);
        // An empty path means an online book shown from its cover URL; a non-empty path is a local
        // file styled by its extension.
        if (TextUtils.isEmpty(item.path)) {
            mBookView.setImageUrl(item.cover);
            tvLocal.setVisibility(View.GONE);
            tvCoverName.setVisibility(View.GONE);
        } else {
            mBookView.clearImage();
            tvLocal.setVisibility(View.VISIBLE);
            tvCoverName.setVisibility(View.VISIBLE);

            String format = "";
            // Example: "/sd/books/a.epub" gives "EPUB"; a path with no dot leaves format empty, so
            // the BookFormatStyles calls below change nothing.
            int i = item.path.lastIndexOf('.');
            if (i > -1) {
                format = item.path.substring(i + 1).toUpperCase();
            }

            BookFormatStyles.setCoverFormatIcon(mBookView, format);
            BookFormatStyles.setFormatLabel(tvLocal, format);
            tvCoverName.setText(item.name);
        }

        tvName.setText(TextUtil.toHalfWidth(item.name));
        if (item.editMode) {
            tvSelected.setVisibility(View.VISIBLE);
            tvSelected.setSelected(item.selected);
        } else {
            tvSelected.setVisibility(View.GONE);
        }

        // The tag shows the bookmark text first, then an update count such as "更新3章" for
        // updateChapters 3, and otherwise nothing.
        if (!TextUtils.isEmpty(item.bookMark)) {
            mBookView.setTag(item.bookMark);
        } else if (item.updateChapters > 0) {
            mBookView.setTag("更新" + item.updateChapters + "章");
        } else {
            mBookView.setTag(null);
        }

        // Selection is toggled here only when the item is both in edit mode and pinned; the click
        // is dispatched in every case.
        itemView.setOnClickListener(v -> {
            if (item.editMode && item.pinned) {
                item.selected = !item.selected;
                tvSelected.setSelected(item.selected);
            }
            dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_SHELF_ITEM, item, position);
        });
        // Returning true consumes the long press, so no ordinary click follows it.
        itemView.setOnLongClickListener(v -> {
            dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK, item, position);
            return true;
        });
    }

    @Override
    public void onRecycled() {
        mBookView.clearImage();
    }
}
