/*
 * Connects FolderFragment's three view fields to views looked up by id in the source view, and
 * clears them again. The constructor fills mRecyclerView, mRoot and mCommonTitleView, and
 * Utils.findRequiredViewAsType fails if a view is missing or has the wrong type. unbind nulls the
 * fields and works once; a second call finds target null and throws IllegalStateException.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class FolderFragment_ViewBinding implements Unbinder {
  private FolderFragment target;

  @UiThread
  public FolderFragment_ViewBinding(FolderFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'mRoot'", ViewGroup.class);
    target.mCommonTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mCommonTitleView'", CommonTitleView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FolderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so any later unbind call hits the exception
    // above.
    this.target = null;

    target.mRecyclerView = null;
    target.mRoot = null;
    target.mCommonTitleView = null;
  }
}
