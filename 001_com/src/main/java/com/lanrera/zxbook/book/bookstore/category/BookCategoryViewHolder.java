/*
 * Binds one category card: its name, up to two sub-category labels, up to two book covers, and
 * click targets. Clicks on the card and on each label read the link from the item at click time
 * and pass it to openLink, which hands the parsed URI to UriRouter. onRecycled clears the covers
 * so a reused card does not show the previous item's images.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.common.router.UriRouter;

public class BookCategoryViewHolder extends BaseViewHolder<BookCategoryItem> {
    @BindView(R.id.tv_category_name)
    TextView categoryNameTv;
    @BindView(R.id.tv_sub_category_1)
    TextView subCategory1Tv;
    @BindView(R.id.tv_sub_category_2)
    TextView subCategory2Tv;
    @BindView(R.id.iv_book_first)
    ImageView ivFirstBook;
    @BindView(R.id.iv_book_second)
    ImageView ivSecondBook;

    public BookCategoryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(BookCategoryItem item, int position) {
        // Without at least one sub-category the rest of the bind is skipped. The card shows only
        // the category name and the views set by an earlier bind are cleared.
        if (item.subCategories == null || item.subCategories.isEmpty()) {
            Logger2.logWarn("subItems is empty");
            categoryNameTv.setText(item.name);
            subCategory1Tv.setText("");
            subCategory1Tv.setOnClickListener(null);
            subCategory2Tv.setText("");
            subCategory2Tv.setOnClickListener(null);
            ImageUtils.clearImage(ivFirstBook);
            ImageUtils.clearImage(ivSecondBook);
            itemView.setOnClickListener(null);
            return;
        }

        final BookCategoryItem.SubCategory subItem = item.subCategories.get(0);
        // A null first entry returns here without touching any view, unlike the empty-list case
        // above.
        if (subItem == null) {
            Logger2.logWarn("subItem is null");
            return;
        }

        subCategory1Tv.setText(subItem.name);

        // The float overload reads the size in scaled pixels, so the name is drawn at 14sp.
        categoryNameTv.setTextSize(14);
        categoryNameTv.setText(item.name);

        // The second sub-category is filled and made clickable only when it exists. Otherwise
        // subCategory2Tv is cleared.
        if (item.subCategories.size() >= 2) {
            final BookCategoryItem.SubCategory subItem2 = item.subCategories.get(1);
            subCategory2Tv.setText(subItem2.name);
            subCategory2Tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the second entry again at click time instead of using subItem2, so it
                    // follows the list as it is when tapped.
                    openLink(itemView.getContext(), item.subCategories.get(1).linkUrl);
                }
            });
        } else {
            subCategory2Tv.setText("");
            subCategory2Tv.setOnClickListener(null);
        }

        // Cover sizes are dp values converted to pixels for the current screen density; only the
        // first cover gets the stroke colour.
        if (item.bookItems == null || item.bookItems.isEmpty()) {
            Logger2.logWarn("bookItems is empty");
        } else {
            ImageUtils.loadRoundedUrlWithStroke(ivFirstBook, item.bookItems.get(0).coverUrl,
                    1, DeviceUtils.dpToPx(AppHelper.getContext(), 0.5f), R.color.color_black_10,
                    DeviceUtils.dpToPx(AppHelper.getContext(), 4));
            // With a single book, only the first cover is loaded in this bind.
            if (item.bookItems.size() > 1) {
                ImageUtils.loadRoundedUrl(ivSecondBook, item.bookItems.get(1).coverUrl, 1,
                        DeviceUtils.dpToPx(AppHelper.getContext(), 0.5f),
                        DeviceUtils.dpToPx(AppHelper.getContext(), 4));
            }
        }

        // The whole card opens the category's own link, while each label opens its sub-category's
        // link.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String linkUrl = item.linkUrl;

                openLink(itemView.getContext(), linkUrl);
            }
        });

        subCategory1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String linkUrl = item.subCategories.get(0).linkUrl;

                openLink(itemView.getContext(), linkUrl);
            }
        });
    }

    private void openLink(Context context, String linkUrl) {
        // A null or empty link is logged and ignored.
        if (TextUtils.isEmpty(linkUrl)) {
            Logger2.warn("BookCategoryViewHolder", "bookCategoryItem.linkUrl is null");
            return;
        }

        // Any exception from parsing or routing the URI is caught and logged, so a bad link ends
        // the tap quietly instead of crashing it.
        try {
            UriRouter.open(context, Uri.parse(linkUrl));
        } catch (Exception e) {
            Logger2.logWarn("BookCategoryViewHolder", e);
        }
    }

    /**
     * Clears both covers so a card reused for another item does not keep the old images.
     */
    @Override
    public void onRecycled() {
        ImageUtils.clearImage(ivFirstBook);
        ImageUtils.clearImage(ivSecondBook);
    }
}
