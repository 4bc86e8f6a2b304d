/*
 * Binds SideListFragment's three annotated views to their ids in the inflated layout.
 * Butterknife's findRequiredViewAsType throws if a view is missing or has a different type, and
 * unbind clears the fields.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

public class SideListFragment_ViewBinding implements Unbinder {
    private SideListFragment target;

    @UiThread
    public SideListFragment_ViewBinding(SideListFragment target, View source) {
        this.target = target;

        // Each lookup passes a field description, which Butterknife uses in its error message when
        // the view is missing.
        target.mListViewSide = Utils.findRequiredViewAsType(source, R.id.list_view_side, "field 'mListViewSide'", RecyclerView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SideListFragment target = this.target;
        if (target == null) {
            // A second unbind throws, because the first one already set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the reference first means the fragment is not held by this binding after
        // unbinding.
        this.target = null;

        target.mListViewSide = null;
        target.mStateLayout = null;
        target.mRefreshLayout = null;
    }
}
