/*
 * Binds a free-list row with name, description and up to two cover images taken from the item's
 * image URL array. A tap goes to the click listener, if set, as ACTION_ITEM_CLICK.
 */
package com.lanrera.zxbook.book.search.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.book.search.items.FreelistItem;

public class CoverBookViewHolder extends ItemStatViewHolder<FreelistItem> {

    ImageView backgroundView;
    ImageView foregroundView;
    TextView nameView;
    TextView descView;

    public CoverBookViewHolder(View itemView) {
        super(itemView);
        backgroundView = (ImageView) findViewById(R.id.iv_book_background);
        foregroundView = (ImageView) findViewById(R.id.iv_book_foreground);
        nameView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    @Override
    protected void bind(FreelistItem item, int position) {
        super.bind(item, position);
        nameView.setText(item.name);
        descView.setText(item.desc);
        // imgs[0] fills the background and imgs[1] the foreground; an array of length 1 shows only
        // the background, and a null array hides both.
        String[] images = item.imgs;
        loadCover(backgroundView, images, 0);
        loadCover(foregroundView, images, 1);

        itemView.setOnClickListener(v -> {
            ItemClickListener listener = getClickListener();
            if (listener != null) {
                listener.onItemAction(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, position);
            }
        });
    }

    /**
     * Shows and loads the URL at index only when the array reaches it, passing even a null element
     * to the loader; otherwise the view is set GONE.
     */
    private void loadCover(ImageView imageView, String[] images, int index) {
        String url = null;
        if (images != null && images.length > index) {
            url = images[index];
            imageView.setVisibility(View.VISIBLE);

            ImageUtils.loadUrlWithRadius(imageView.getContext(), imageView, url, 4);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }


}
