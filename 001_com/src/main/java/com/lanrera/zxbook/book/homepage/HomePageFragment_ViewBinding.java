/*
 * ButterKnife binding for HomePageFragment. The constructor finds five views by id and assigns
 * them to the fragment's fields. It also routes clicks on the three search views to onViewClicked
 * through debouncing listeners. unbind nulls the fields and detaches those listeners, and it may
 * be called only once.
 */
package com.lanrera.zxbook.book.homepage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class HomePageFragment_ViewBinding implements Unbinder {
    private HomePageFragment target;

    /**
     * Kept only so unbind can remove the click listeners from these views.
     */
    private View viewSearchMask;

    private View ivSearchWhite;

    private View ivSearch;

    @UiThread
    public HomePageFragment_ViewBinding(HomePageFragment target, View source) {
        this.target = target;

        View view;
        // The search mask is assigned as a plain View. The other two search views are cast to
        // ImageView, which fails if the layout uses another type.
        view = Utils.findRequiredView(source, R.id.view_search_mask, "field 'mViewSearMask' and method 'onViewClicked'");
        target.mViewSearMask = view;
        viewSearchMask = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap opens
        // search once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_search_white, "field 'mIvSearchWhite' and method 'onViewClicked'");
        // Any missing id here throws at bind time, naming the field in the message.
        target.mIvSearchWhite = Utils.castView(view, R.id.iv_search_white, "field 'mIvSearchWhite'", ImageView.class);
        ivSearchWhite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'mIvSearch' and method 'onViewClicked'");
        target.mIvSearch = Utils.castView(view, R.id.iv_search, "field 'mIvSearch'", ImageView.class);
        ivSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        // The top bar and status bar mask get no listener, only field assignment.
        target.mRlTop = Utils.findRequiredViewAsType(source, R.id.rl_top, "field 'mRlTop'", RelativeLayout.class);
        target.mStatusBarMask = Utils.findRequiredView(source, R.id.status_bar_mask, "field 'mStatusBarMask'");
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is nulled first, so a second call throws.
        HomePageFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewSearMask = null;
        target.mIvSearchWhite = null;
        target.mIvSearch = null;
        target.mRlTop = null;
        target.mStatusBarMask = null;

        // Removing the listeners stops the views from calling into the fragment after unbinding.
        viewSearchMask.setOnClickListener(null);
        viewSearchMask = null;
        ivSearchWhite.setOnClickListener(null);
        ivSearchWhite = null;
        ivSearch.setOnClickListener(null);
        ivSearch = null;
    }
}
