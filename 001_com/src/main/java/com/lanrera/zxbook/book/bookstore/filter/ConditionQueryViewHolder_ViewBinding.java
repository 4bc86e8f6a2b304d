/*
 * Finds the row's cover, four text views and second divider in the inflated layout and assigns
 * them to the holder's fields; unbind() clears them and refuses a second call.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class ConditionQueryViewHolder_ViewBinding implements Unbinder {
    private ConditionQueryViewHolder target;

    @UiThread
    public ConditionQueryViewHolder_ViewBinding(ConditionQueryViewHolder target, View source) {
        this.target = target;

        // Each typed lookup throws IllegalStateException naming the quoted field if the id is
        // absent or the view has another class.
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", BookView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
        target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
        target.tvWordCounts = Utils.findRequiredViewAsType(source, R.id.tv_word_counts, "field 'tvWordCounts'", TextView.class);
        // The divider is only used as a plain View, so no type check is made.
        target.secondDivider = Utils.findRequiredView(source, R.id.second_divider, "field 'secondDivider'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ConditionQueryViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the fields means a repeated unbind() hits the exception above.
        this.target = null;

        target.cover = null;
        target.tvName = null;
        target.tvAuthor = null;
        target.tvDesc = null;
        target.tvWordCounts = null;
        target.secondDivider = null;
    }
}
