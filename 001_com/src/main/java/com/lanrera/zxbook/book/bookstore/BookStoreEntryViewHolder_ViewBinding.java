/*
 * Finds the entry holder's name TextView in the source view and assigns it to tvName; unbind nulls
 * it again.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookStoreEntryViewHolder_ViewBinding implements Unbinder {
    private BookStoreEntryViewHolder target;

    @UiThread
    public BookStoreEntryViewHolder_ViewBinding(BookStoreEntryViewHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookStoreEntryViewHolder target = this.target;
        // A second unbind throws, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvName = null;
    }
}
