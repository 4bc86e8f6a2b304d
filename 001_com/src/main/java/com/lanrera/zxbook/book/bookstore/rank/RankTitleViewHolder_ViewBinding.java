/*
 * Binds the title TextView and the selection marker view of RankTitleViewHolder by id, and nulls
 * both in unbind.
 */
package com.lanrera.zxbook.book.bookstore.rank;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RankTitleViewHolder_ViewBinding implements Unbinder {
  private RankTitleViewHolder target;

  @UiThread
  public RankTitleViewHolder_ViewBinding(RankTitleViewHolder target, View source) {
    this.target = target;

    target.rankTitle = Utils.findRequiredViewAsType(source, R.id.rank_title, "field 'rankTitle'", TextView.class);
    // The marker is looked up as a plain View, so only its presence is checked, not its type.
    target.rankSelected = Utils.findRequiredView(source, R.id.rank_selected, "field 'rankSelected'");
  }

  @Override
  @CallSuper
  public void unbind() {
    RankTitleViewHolder target = this.target;
    // A second unbind throws because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rankTitle = null;
    target.rankSelected = null;
  }
}
