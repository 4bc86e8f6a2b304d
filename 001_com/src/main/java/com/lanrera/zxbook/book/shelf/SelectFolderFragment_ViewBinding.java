/*
 * Connects SelectFolderFragment's recycler view and title view fields to their views by id; unbind
 * clears both fields. A missing or wrongly typed view makes the constructor throw.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class SelectFolderFragment_ViewBinding implements Unbinder {
  private SelectFolderFragment target;

  @UiThread
  public SelectFolderFragment_ViewBinding(SelectFolderFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mCommonTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mCommonTitleView'", CommonTitleView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    SelectFolderFragment target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mCommonTitleView = null;
  }
}
