/*
 * Connects CatalogFragment's view fields to the views with the matching ids under a given root,
 * and clears them again. The constructor looks up each required view, casting it where a type is
 * given, and assigns it to the fragment's field. unbind nulls the same fields and drops the stored
 * target.
 */
package com.lanrera.zxbook.book.catalog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.fastscorller.VerticalRecyclerViewFastScroller;

public class CatalogFragment_ViewBinding implements Unbinder {
    private CatalogFragment target;

    @UiThread
    public CatalogFragment_ViewBinding(CatalogFragment target, View source) {
        this.target = target;

        // The description string names the field in the exception thrown when a required view is
        // missing or has the wrong type.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mViewFastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'mViewFastScroller'", VerticalRecyclerViewFastScroller.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
        target.mDownloadDivider = Utils.findRequiredView(source, R.id.download_divider, "field 'mDownloadDivider'");
        target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTvDownload'", TextView.class);
        target.mTvChapterCount = Utils.findRequiredViewAsType(source, R.id.tv_chapter_count, "field 'mTvChapterCount'", TextView.class);
        target.mTvSort = Utils.findRequiredViewAsType(source, R.id.tv_sort, "field 'mTvSort'", TextView.class);
        target.mRlSort = Utils.findRequiredViewAsType(source, R.id.rl_sort, "field 'mRlSort'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CatalogFragment target = this.target;
        // A second unbind throws, because the first one has already nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the same eight fields the constructor set, so the fragment keeps no views after
        // unbinding.
        target.mRecyclerView = null;
        target.mViewFastScroller = null;
        target.mStateLayout = null;
        target.mDownloadDivider = null;
        target.mTvDownload = null;
        target.mTvChapterCount = null;
        target.mTvSort = null;
        target.mRlSort = null;
    }
}
