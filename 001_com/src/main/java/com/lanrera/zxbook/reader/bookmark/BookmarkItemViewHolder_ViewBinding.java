/*
 * Connects and disconnects the view fields of BookmarkItemViewHolder: the constructor looks up
 * each id in the row view and assigns it to the matching field, and unbind clears them all.
 */
package com.lanrera.zxbook.reader.bookmark;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookmarkItemViewHolder_ViewBinding implements Unbinder {
    private BookmarkItemViewHolder target;

    @UiThread
    public BookmarkItemViewHolder_ViewBinding(BookmarkItemViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails, naming the quoted field, if an id is missing from the
        // layout or has a different view type.
        target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
        target.tvChapterName = Utils.findRequiredViewAsType(source, R.id.tv_chapter_name, "field 'tvChapterName'", TextView.class);
        target.ivBookmark = Utils.findRequiredViewAsType(source, R.id.iv_bookmark, "field 'ivBookmark'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookmarkItemViewHolder target = this.target;
        // A second unbind throws, because target is set to null on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvContent = null;
        target.tvProgress = null;
        target.tvTime = null;
        target.tvChapterName = null;
        target.ivBookmark = null;
    }
}
