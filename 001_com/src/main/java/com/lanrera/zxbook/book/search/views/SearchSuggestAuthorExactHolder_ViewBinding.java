/*
 * ButterKnife binding that assigns the tv_name TextView into the holder and clears it on unbind.
 */
package com.lanrera.zxbook.book.search.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class SearchSuggestAuthorExactHolder_ViewBinding implements Unbinder {
    private SearchSuggestAuthorExactHolder target;

    @UiThread
    public SearchSuggestAuthorExactHolder_ViewBinding(final SearchSuggestAuthorExactHolder target, View source) {
        this.target = target;

        // A missing tv_name or a view of the wrong type throws here, at holder creation.
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Throws IllegalStateException when called again after the bindings are already cleared.
        SearchSuggestAuthorExactHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvName = null;
    }
}
