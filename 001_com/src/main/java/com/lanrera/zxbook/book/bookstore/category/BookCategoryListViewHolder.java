/*
 * Binds a row that shows a BookCategoryList as a two-column grid of category cards. The
 * constructor registers BookCategoryItem with its card layout and BookCategoryViewHolder in the
 * shared ViewHolderFactory, so the inner ItemAdapter can build a card for each category. Each bind
 * then builds a fresh adapter and listens for the CATEGORY_BOOK_ITEM action, which opens the first
 * book of the tapped category.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.reader.ReaderActivity;

public class BookCategoryListViewHolder extends BaseViewHolder<BookCategoryList> {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    public BookCategoryListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // This must run before any inner adapter binds a BookCategoryItem, since the factory maps
        // that item class to the card layout and holder.
        ViewHolderFactory.getInstance().register(BookCategoryItem.class, R.layout.item_category_card_view, BookCategoryViewHolder.class);
    }

    @Override
    protected void bindItem(BookCategoryList item, int position) {
        ItemAdapter itemAdapter = new ItemAdapter();
        itemAdapter.addItems(item.categories);
        // A new adapter and grid are set on every bind, so no card state carries over from the
        // row's previous item.
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 2);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(itemAdapter);

        itemAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object obj, int pos) {
                switch (action) {
                    case CATEGORY_BOOK_ITEM:
                        if (obj instanceof BookCategoryItem) {
                            BookCategoryItem categoryItem = (BookCategoryItem) obj;
                            // Only the first book is opened, so a category without books does
                            // nothing on this action.
                            if (categoryItem.bookItems == null || categoryItem.bookItems.isEmpty()) {
                                break;
                            }
                            String type = categoryItem.type;
                            // An empty or "book_detail" type opens the book's detail page with the
                            // "rank" source; any other type opens the reader directly.
                            if (TextUtils.isEmpty(type) || "book_detail".equals(type)) {
                                BookDetailActivity.start(itemView.getContext(), categoryItem.bookItems.get(0).bookId, "rank");
                            } else {
                                ReaderActivity.startReader(itemView.getContext(), categoryItem.bookItems.get(0).bookId, 9);
                            }
                        } else {
                            // Any object that is not a BookCategoryItem is logged and the action
                            // is dropped.
                            Logger2.warn("OneBookCategoryListView", "cast to BookCategoryItem failed");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
