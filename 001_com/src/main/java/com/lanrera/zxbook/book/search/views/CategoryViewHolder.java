/*
 * Binds a category search result: its name with a fixed category suffix and up to two cover images
 * from its first books. A tap goes to the click listener, if any, as ACTION_ITEM_CLICK.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.book.list.e.DownloadableBookItem;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;

import java.util.List;

public class CategoryViewHolder extends ItemStatViewHolder<SearchResultCategory> {

    ImageView backgroundView;
    ImageView foregroundView;
    TextView nameView;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        backgroundView = (ImageView) findViewById(R.id.iv_book_background);
        foregroundView = (ImageView) findViewById(R.id.iv_book_foreground);
        nameView = (TextView) findViewById(R.id.tv_name);
    }

    @Override
    protected void bind(SearchResultCategory item, int position) {
        super.bind(item, position);
        nameView.setText(String.format("%s(分类)", item.name));

        // Book 0 fills the background image and book 1 the foreground; with one book only the
        // background shows, and with none or a null list both are hidden.
        List<DownloadableBookItem> books = item.mBooks;
        loadCover(backgroundView, books, 0);
        loadCover(foregroundView, books, 1);

        itemView.setOnClickListener(v -> {
            ItemClickListener listener = getClickListener();
            if (listener != null) {
                listener.onItemAction(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, position);
            }
        });
    }

    /**
     * Shows the view and loads the cover at index only when the list is long enough; otherwise
     * sets it GONE so a recycled view shows no old cover.
     */
    private void loadCover(ImageView imageView, List<DownloadableBookItem> books, int index) {
        if (books != null && books.size() > index) {
            DownloadableBookItem book = books.get(index);
            imageView.setVisibility(View.VISIBLE);

            ImageUtils.loadUrlWithRadius(imageView.getContext(), imageView, book.coverUrl, 4);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

}
