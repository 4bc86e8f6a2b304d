/*
 * ButterKnife binding that assigns the holder's name TextView and cover ImageView, then clears
 * both on unbind.
 */
package com.lanrera.zxbook.book.search.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SearchSuggestBookHolder_ViewBinding implements Unbinder {
    private SearchSuggestBookHolder target;

    @UiThread
    public SearchSuggestBookHolder_ViewBinding(final SearchSuggestBookHolder target, View source) {
        this.target = target;

        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        // Throws if iv_book is absent or is not an ImageView, so bindItem can load the cover
        // without a null check.
        target.mIvBook = Utils.findRequiredViewAsType(source, R.id.iv_book, "field 'mIvBook'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Clearing target before the fields makes a second unbind throw IllegalStateException
        // instead of silently running again.
        SearchSuggestBookHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvName = null;
        target.mIvBook = null;
    }
}
