/*
 * Connects ExpandFilterFragment's annotated fields and its onViewClicked method to the inflated
 * layout. The constructor looks up each view by id in source and casts it to the field's type. For
 * the five clickable views it also installs a listener that forwards to onViewClicked, and keeps
 * the view so unbind can detach it. unbind nulls every bound field on the fragment and removes
 * those listeners, and it may run only once.
 */
package com.lanrera.zxbook.book.bookstore.filter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ExpandFilterFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. The null test there turns a second unbind into an
   * IllegalStateException.
   */
  private ExpandFilterFragment target;

  /**
   * Kept only so unbind can remove the click listener installed on this view.
   */
  private View viewSortDefault;

  private View viewSortPopular;

  private View viewSort;

  private View viewSortWordAll;

  private View viewOk;

  @UiThread
  public ExpandFilterFragment_ViewBinding(ExpandFilterFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view has the wrong type, so the layout must contain all of these views.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mExpandTagViewFirst = Utils.findRequiredViewAsType(source, R.id.expandTagViewFirst, "field 'mExpandTagViewFirst'", ExpandTagView.class);
    target.mExpandTagViewSecond = Utils.findRequiredViewAsType(source, R.id.expandTagViewSecond, "field 'mExpandTagViewSecond'", ExpandTagView.class);
    target.mCollapseLayout = Utils.findRequiredViewAsType(source, R.id.collapseLayout, "field 'mCollapseLayout'", CollapseLayout.class);
    target.mCollapseLayoutFilter = Utils.findRequiredViewAsType(source, R.id.collapseLayout_filter, "field 'mCollapseLayoutFilter'", CollapseLayout.class);
    target.mExpandTagViewThird = Utils.findRequiredViewAsType(source, R.id.expandTagViewThird, "field 'mExpandTagViewThird'", ExpandTagView.class);
    target.mExpandTagViewFourth = Utils.findRequiredViewAsType(source, R.id.expandTagViewFourth, "field 'mExpandTagViewFourth'", ExpandTagView.class);
    // The description names both the field and the method, so an error for a missing view points
    // at both.
    view = Utils.findRequiredView(source, R.id.tv_sort_default, "field 'mTvSortDefault' and method 'onViewClicked'");
    target.mTvSortDefault = Utils.castView(view, R.id.tv_sort_default, "field 'mTvSortDefault'", TextView.class);
    viewSortDefault = view;
    // DebouncingOnClickListener drops further clicks until the main thread runs its reset, so a
    // fast double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sort_popular, "field 'mTvSortPopular' and method 'onViewClicked'");
    target.mTvSortPopular = Utils.castView(view, R.id.tv_sort_popular, "field 'mTvSortPopular'", TextView.class);
    viewSortPopular = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIvFilter = Utils.findRequiredViewAsType(source, R.id.iv_filter, "field 'mIvFilter'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_sort, "field 'mTvSort' and method 'onViewClicked'");
    target.mTvSort = Utils.castView(view, R.id.tv_sort, "field 'mTvSort'", TextView.class);
    viewSort = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sort_word_all, "field 'mTvSortWordAll' and method 'onViewClicked'");
    target.mTvSortWordAll = Utils.castView(view, R.id.tv_sort_word_all, "field 'mTvSortWordAll'", TextView.class);
    viewSortWordAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_ok, "field 'mTvOk' and method 'onViewClicked'");
    target.mTvOk = Utils.castView(view, R.id.tv_ok, "field 'mTvOk'", TextView.class);
    viewOk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No cast is needed here because the field's type is plain View.
    target.mMaskView = Utils.findRequiredView(source, R.id.mask, "field 'mMaskView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Fields are nulled before the listeners are removed. All five saved views are non-null here,
    // because the constructor either set them or threw.
    ExpandFilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mExpandTagViewFirst = null;
    target.mExpandTagViewSecond = null;
    target.mCollapseLayout = null;
    target.mCollapseLayoutFilter = null;
    target.mExpandTagViewThird = null;
    target.mExpandTagViewFourth = null;
    target.mTvSortDefault = null;
    target.mTvSortPopular = null;
    target.mIvFilter = null;
    target.mTvSort = null;
    target.mTvSortWordAll = null;
    target.mTvOk = null;
    target.mMaskView = null;

    viewSortDefault.setOnClickListener(null);
    viewSortDefault = null;
    viewSortPopular.setOnClickListener(null);
    viewSortPopular = null;
    viewSort.setOnClickListener(null);
    viewSort = null;
    viewSortWordAll.setOnClickListener(null);
    viewSortWordAll = null;
    viewOk.setOnClickListener(null);
    viewOk = null;
  }
}
