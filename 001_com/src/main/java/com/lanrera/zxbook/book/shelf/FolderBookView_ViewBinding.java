/*
 * Binds the sixteen child views of FolderBookView into its fields by id and type, and clears them
 * again on unbind. Each of the four slots gets a format label, a name text, a container and a book
 * view; no click listeners are set. The constructor must run on the UI thread after the layout is
 * inflated, and unbind may be called only once.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

public class FolderBookView_ViewBinding implements Unbinder {
    /**
     * Set to null on unbind; a null value marks the bindings as already cleared.
     */
    private FolderBookView target;

    @UiThread
    public FolderBookView_ViewBinding(FolderBookView target, View source) {
        this.target = target;

        target.tvLocalFirst = Utils.findRequiredViewAsType(source, R.id.tv_local_first, "field 'tvLocalFirst'", TextView.class);
        target.tvCoverNameFirst = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_first, "field 'tvCoverNameFirst'", TextView.class);
        target.flFirst = Utils.findRequiredViewAsType(source, R.id.fl_first, "field 'flFirst'", FrameLayout.class);
        target.mBookViewFirst = Utils.findRequiredViewAsType(source, R.id.book_view_first, "field 'mBookViewFirst'", BookView.class);
        target.tvLocalSecond = Utils.findRequiredViewAsType(source, R.id.tv_local_second, "field 'tvLocalSecond'", TextView.class);
        target.tvCoverNameSecond = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_second, "field 'tvCoverNameSecond'", TextView.class);
        target.flSecond = Utils.findRequiredViewAsType(source, R.id.fl_second, "field 'flSecond'", FrameLayout.class);
        target.mBookViewSecond = Utils.findRequiredViewAsType(source, R.id.book_view_second, "field 'mBookViewSecond'", BookView.class);
        target.tvLocalThird = Utils.findRequiredViewAsType(source, R.id.tv_local_third, "field 'tvLocalThird'", TextView.class);
        target.tvCoverNameThird = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_third, "field 'tvCoverNameThird'", TextView.class);
        target.flThird = Utils.findRequiredViewAsType(source, R.id.fl_third, "field 'flThird'", FrameLayout.class);
        target.mBookViewThird = Utils.findRequiredViewAsType(source, R.id.book_view_third, "field 'mBookViewThird'", BookView.class);
        target.tvLocalFourth = Utils.findRequiredViewAsType(source, R.id.tv_local_fourth, "field 'tvLocalFourth'", TextView.class);
        target.tvCoverNameFourth = Utils.findRequiredViewAsType(source, R.id.tv_cover_name_fourth, "field 'tvCoverNameFourth'", TextView.class);
        target.flFourth = Utils.findRequiredViewAsType(source, R.id.fl_fourth, "field 'flFourth'", FrameLayout.class);
        target.mBookViewFourth = Utils.findRequiredViewAsType(source, R.id.book_view_fourth, "field 'mBookViewFourth'", BookView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FolderBookView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvLocalFirst = null;
        target.tvCoverNameFirst = null;
        target.flFirst = null;
        target.mBookViewFirst = null;
        target.tvLocalSecond = null;
        target.tvCoverNameSecond = null;
        target.flSecond = null;
        target.mBookViewSecond = null;
        target.tvLocalThird = null;
        target.tvCoverNameThird = null;
        target.flThird = null;
        target.mBookViewThird = null;
        target.tvLocalFourth = null;
        target.tvCoverNameFourth = null;
        target.flFourth = null;
        target.mBookViewFourth = null;
    }
}
