/*
 * Assigns the card's name label, two sub-category labels and two cover images from the inflated
 * layout to the holder's fields. unbind() sets them all back to null and drops the holder, and it
 * works only once.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookCategoryViewHolder_ViewBinding implements Unbinder {
    private BookCategoryViewHolder target;

    @UiThread
    public BookCategoryViewHolder_ViewBinding(BookCategoryViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, with the quoted field name in its message, if
        // the id is missing or the view has another type.
        target.categoryNameTv = Utils.findRequiredViewAsType(source, R.id.tv_category_name, "field 'categoryNameTv'", TextView.class);
        target.subCategory1Tv = Utils.findRequiredViewAsType(source, R.id.tv_sub_category_1, "field 'subCategory1Tv'", TextView.class);
        target.subCategory2Tv = Utils.findRequiredViewAsType(source, R.id.tv_sub_category_2, "field 'subCategory2Tv'", TextView.class);
        target.ivFirstBook = Utils.findRequiredViewAsType(source, R.id.iv_book_first, "field 'ivFirstBook'", ImageView.class);
        target.ivSecondBook = Utils.findRequiredViewAsType(source, R.id.iv_book_second, "field 'ivSecondBook'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookCategoryViewHolder target = this.target;
        // Clearing target first makes any later unbind() throw instead of nulling the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.categoryNameTv = null;
        target.subCategory1Tv = null;
        target.subCategory2Tv = null;
        target.ivFirstBook = null;
        target.ivSecondBook = null;
    }
}
