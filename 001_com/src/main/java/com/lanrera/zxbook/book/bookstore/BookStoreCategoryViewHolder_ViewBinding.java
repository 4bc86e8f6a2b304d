/*
 * Finds the category holder's image and title views inside the source view and assigns them to its
 * fields; unbind later nulls those fields again.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StrokeImageView;

public class BookStoreCategoryViewHolder_ViewBinding implements Unbinder {
    private BookStoreCategoryViewHolder target;

    @UiThread
    public BookStoreCategoryViewHolder_ViewBinding(BookStoreCategoryViewHolder target, View source) {
        this.target = target;

        target.ivCategory = Utils.findRequiredViewAsType(source, R.id.iv_category, "field 'ivCategory'", StrokeImageView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BookStoreCategoryViewHolder target = this.target;
        // Unbind can succeed only once: target is cleared right after this check, so a second call
        // throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCategory = null;
        target.tvTitle = null;
    }
}
