/*
 * Finds the title RecyclerView in the fragment's view and assigns it to mTitleList; unbind nulls
 * the field again.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookStoreChildFragment_ViewBinding implements Unbinder {
    private BookStoreChildFragment target;

    @UiThread
    public BookStoreChildFragment_ViewBinding(BookStoreChildFragment target, View source) {
        this.target = target;

        target.mTitleList = Utils.findRequiredViewAsType(source, R.id.title_list, "field 'mTitleList'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookStoreChildFragment target = this.target;
        // Unbind works only once, because target is cleared after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleList = null;
    }
}
