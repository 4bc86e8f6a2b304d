/*
 * Connects BookStoreFragment to its layout by looking up the tab strip, pager and state layout by
 * id in the root view and assigning them to the fragment's fields. It routes clicks on the search
 * icon to onViewClicked. unbind reverses this once, clearing the fields and removing the listener.
 */
package com.lanrera.zxbook.book.bookstore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.StateLayout;

public class BookStoreFragment_ViewBinding implements Unbinder {
  private BookStoreFragment target;

  /**
   * Kept so that unbind can remove the click listener it set.
   */
  private View searchView;

  @UiThread
  public BookStoreFragment_ViewBinding(final BookStoreFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view has a different type.
    target.mSmartTabLayout = Utils.findRequiredViewAsType(source, R.id.smart_tab_layout, "field 'mSmartTabLayout'", SmartTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_search, "method 'onViewClicked'");
    searchView = view;
    // The debouncing listener drops a click that arrives too soon after the previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BookStoreFragment target = this.target;
    // Unbinding is allowed only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartTabLayout = null;
    target.mViewPager = null;
    target.mStateLayout = null;

    searchView.setOnClickListener(null);
    searchView = null;
  }
}
