/*
 * Binds the origin chapter row and the tile grid of DownloadBatchFragment from its root view. The
 * other views on that page are looked up by hand in initViews and are not cleared here.
 */
package com.lanrera.zxbook.book.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class DownloadBatchFragment_ViewBinding implements Unbinder {
    private DownloadBatchFragment target;

    @UiThread
    public DownloadBatchFragment_ViewBinding(DownloadBatchFragment target, View source) {
        this.target = target;

        target.llOriginChapter = Utils.findRequiredViewAsType(source, R.id.ll_origin_chapter, "field 'llOriginChapter'", LinearLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DownloadBatchFragment target = this.target;
        // Unbinding twice throws. After unbind both fields are null, so no code may touch the grid
        // afterwards.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llOriginChapter = null;
        target.recyclerView = null;
    }
}
