/*
 * Connects ReaderCatalogActivity's four @BindView fields to views in the given root and later
 * clears them again.
 */
package com.lanrera.zxbook.book.catalog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.widget.ZXDrawerlayout;

public class ReaderCatalogActivity_ViewBinding implements Unbinder {
  private ReaderCatalogActivity target;

  @UiThread
  public ReaderCatalogActivity_ViewBinding(ReaderCatalogActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // the wrong type, so the activity never gets a null binding here.
    target.mSmartTabLayout = Utils.findRequiredViewAsType(source, R.id.smart_tab_layout, "field 'mSmartTabLayout'", SmartTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mLlContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mLlContent'", LinearLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", ZXDrawerlayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared first, so a second unbind throws instead of clearing twice; afterwards
    // the activity's four fields are null.
    ReaderCatalogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSmartTabLayout = null;
    target.mViewPager = null;
    target.mLlContent = null;
    target.mDrawerLayout = null;
  }
}
