/*
 * Butterknife view binding for TitleViewHolder, used by ButterKnife.bind: it assigns tvHot and
 * ivDelete from the source view, and unbind sets both back to null.
 */
package com.lanrera.zxbook.book.search.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class TitleViewHolder_ViewBinding implements Unbinder {
  private TitleViewHolder target;

  @UiThread
  public TitleViewHolder_ViewBinding(TitleViewHolder target, View source) {
    this.target = target;

    target.tvHot = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvHot'", TextView.class);
    // Each lookup throws if its id is absent or the view has another type, so a wrong layout fails
    // here rather than later in bind.
    target.ivDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'ivDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a second unbind throw.
    this.target = null;

    target.tvHot = null;
    target.ivDelete = null;
  }
}
