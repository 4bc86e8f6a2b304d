/*
 * ButterKnife binding that fills the word holder's tv_name field and clears it on unbind.
 */
package com.lanrera.zxbook.book.search.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SearchSuggestWordHolder_ViewBinding implements Unbinder {
    private SearchSuggestWordHolder target;

    @UiThread
    public SearchSuggestWordHolder_ViewBinding(final SearchSuggestWordHolder target, View source) {
        this.target = target;

        // A missing or mistyped tv_name throws when the holder is created.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws because target was already cleared.
        SearchSuggestWordHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvName = null;
    }
}
