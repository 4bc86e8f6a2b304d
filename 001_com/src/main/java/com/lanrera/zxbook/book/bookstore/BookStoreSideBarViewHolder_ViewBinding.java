/*
 * Assigns the single name view of BookStoreSideBarViewHolder, looked up by id in the row view.
 * unbind clears the field and throws if it is called again after the first time.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class BookStoreSideBarViewHolder_ViewBinding implements Unbinder {
  private BookStoreSideBarViewHolder target;

  @UiThread
  public BookStoreSideBarViewHolder_ViewBinding(BookStoreSideBarViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreSideBarViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
  }
}
