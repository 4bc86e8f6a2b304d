/*
 * ButterKnife binding for PageListActivity. The constructor takes the title bar, tab strip, pager
 * and state layout from the source view and assigns them to the activity's fields. unbind nulls
 * them again.
 */
package com.lanrera.zxbook.book.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.StateLayout;

public class PageListActivity_ViewBinding implements Unbinder {
    private PageListActivity target;

    @UiThread
    public PageListActivity_ViewBinding(PageListActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, so a layout
        // without these views fails at bind time.
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
        target.mStlTab = Utils.findRequiredViewAsType(source, R.id.stl_tab, "field 'mStlTab'", SmartTabLayout.class);
        target.mViewPage = Utils.findRequiredViewAsType(source, R.id.view_page, "field 'mViewPage'", ViewPager.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    }

    /**
     * The target is cleared first, so a second call throws. Afterwards all four activity fields
     * are null.
     */
    @Override
    @CallSuper
    public void unbind() {
        PageListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mStlTab = null;
        target.mViewPage = null;
        target.mStateLayout = null;
    }
}
