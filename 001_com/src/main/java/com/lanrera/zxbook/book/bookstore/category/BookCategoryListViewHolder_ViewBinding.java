/*
 * Looks up the row's recycler view in the inflated layout and assigns it to the holder's field;
 * unbind() drops that reference and can run only once.
 */
package com.lanrera.zxbook.book.bookstore.category;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookCategoryListViewHolder_ViewBinding implements Unbinder {
    private BookCategoryListViewHolder target;

    @UiThread
    public BookCategoryListViewHolder_ViewBinding(BookCategoryListViewHolder target, View source) {
        this.target = target;

        // Throws IllegalStateException, naming the quoted field, if the layout has no
        // recycler_view of that type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookCategoryListViewHolder target = this.target;
        // A second unbind() throws because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
    }
}
