/*
 * Fills FolderListViewHolder's tvName, tvSelected and mFolderBookView by id from the source view,
 * and throws if a view is missing or has the wrong type. unbind nulls the three fields and can run
 * only once; a second call finds target null and throws IllegalStateException.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class FolderListViewHolder_ViewBinding implements Unbinder {
  private FolderListViewHolder target;

  @UiThread
  public FolderListViewHolder_ViewBinding(FolderListViewHolder target, View source) {
    this.target = target;

    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvSelected = Utils.findRequiredViewAsType(source, R.id.tv_selected, "field 'tvSelected'", TextView.class);
    target.mFolderBookView = Utils.findRequiredViewAsType(source, R.id.group_book_view, "field 'mFolderBookView'", FolderBookView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the null check above guards against a repeated
    // unbind.
    this.target = null;

    target.tvName = null;
    target.tvSelected = null;
    target.mFolderBookView = null;
  }
}
