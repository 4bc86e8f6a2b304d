/*
 * Binds RankBookViewHolder's six view fields by id from the row view and clears them again in
 * unbind.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RankBookViewHolder_ViewBinding implements Unbinder {
  private RankBookViewHolder target;

  @UiThread
  public RankBookViewHolder_ViewBinding(RankBookViewHolder target, View source) {
    this.target = target;

    // Each lookup is required and typed: a missing id or a view of another class throws, naming
    // the field in the message.
    target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvBookName'", TextView.class);
    target.tvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'tvAuthor'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tv_desc, "field 'tvDesc'", TextView.class);
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.iv_rank, "field 'ivRank'", ImageView.class);
    target.mTvTag = Utils.findRequiredViewAsType(source, R.id.tv_tag, "field 'mTvTag'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RankBookViewHolder target = this.target;
    // unbind works once: target is cleared before the fields, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivCover = null;
    target.tvBookName = null;
    target.tvAuthor = null;
    target.tvDesc = null;
    target.ivRank = null;
    target.mTvTag = null;
  }
}
