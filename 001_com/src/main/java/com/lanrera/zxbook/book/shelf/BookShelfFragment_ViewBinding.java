/*
 * Binds the book-shelf fragment's views from an inflated layout into the fragment's fields, and
 * routes the clicks of eight views to the fragment's single onViewClicked handler. The constructor
 * must run on the UI thread after the layout is inflated. For each view it looks up the id, checks
 * the type and stores the view on the fragment; for clickable views it also keeps its own
 * reference. unbind later uses those references to detach the listeners, clears every fragment
 * field, and may run only once per instance.
 */
package com.lanrera.zxbook.book.shelf;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.shelf.recommend.RecommendLayout;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.widget.refreshlayout.RefreshLayout;

public class BookShelfFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields get filled; unbind sets this to null, which is how a second unbind
     * call is detected.
     */
    private BookShelfFragment target;

    /**
     * Kept only so unbind can remove the click listener; the same holds for the other View fields
     * below.
     */
    private View viewIvAd;

    private View viewIvUser;

    private View viewSearchInput;

    private View viewIvSearch;

    private View viewIvSearchWhite;

    private View viewIvMore;

    private View viewIvMoreWhite;

    private View viewPickBook;

    @UiThread
    public BookShelfFragment_ViewBinding(final BookShelfFragment target, View source) {
        this.target = target;

        // Reused for each clickable view: the view is looked up once, cast and stored on the
        // fragment, then saved in this binding's own field and given a listener.
        View view;
        target.mListview = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mListview'", RecyclerView.class);
        target.mLlTopBar = Utils.findRequiredView(source, R.id.top_bar, "field 'mLlTopBar'");
        target.mTopbarBackground = Utils.findRequiredView(source, R.id.top_bar_background, "field 'mTopbarBackground'");
        target.mStatusBarMask = Utils.findRequiredView(source, R.id.status_bar_mask, "field 'mStatusBarMask'");
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
        target.mFlRecommend = Utils.findRequiredViewAsType(source, R.id.shadow_layout_recommend, "field 'mFlRecommend'", ViewGroup.class);
        // The description names both the field and the method, so the error for a missing view
        // reports both uses.
        view = Utils.findRequiredView(source, R.id.iv_ad, "field 'mIvAd' and method 'onViewClicked'");
        target.mIvAd = Utils.castView(view, R.id.iv_ad, "field 'mIvAd'", ImageView.class);
        viewIvAd = view;
        // DebouncingOnClickListener drops repeated clicks that arrive before the previous one is
        // handled. All eight listeners pass the clicked view to the same onViewClicked, so that
        // method must tell them apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mTopBarRedPoint = Utils.findRequiredView(source, R.id.red_point, "field 'mTopBarRedPoint'");
        view = Utils.findRequiredView(source, R.id.iv_user, "field 'mTopbarIvUser' and method 'onViewClicked'");
        target.mTopbarIvUser = Utils.castView(view, R.id.iv_user, "field 'mTopbarIvUser'", ImageView.class);
        viewIvUser = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mTopbarViewMask = Utils.findRequiredView(source, R.id.view_mask, "field 'mTopbarViewMask'");
        view = Utils.findRequiredView(source, R.id.search_input, "field 'mTopbarSearchInput' and method 'onViewClicked'");
        target.mTopbarSearchInput = Utils.castView(view, R.id.search_input, "field 'mTopbarSearchInput'", TextView.class);
        viewSearchInput = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_search, "field 'mTopbarIvSearch' and method 'onViewClicked'");
        target.mTopbarIvSearch = Utils.castView(view, R.id.iv_search, "field 'mTopbarIvSearch'", ImageView.class);
        viewIvSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The white search and more icons are bound separately from the plain ones but reach the
        // same handler, so both variants of each icon stay clickable.
        view = Utils.findRequiredView(source, R.id.iv_search_white, "field 'mTopbarIvSearchWhite' and method 'onViewClicked'");
        target.mTopbarIvSearchWhite = Utils.castView(view, R.id.iv_search_white, "field 'mTopbarIvSearchWhite'", ImageView.class);
        viewIvSearchWhite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "field 'mTopbarIvMore' and method 'onViewClicked'");
        target.mTopbarIvMore = Utils.castView(view, R.id.iv_more, "field 'mTopbarIvMore'", ImageView.class);
        viewIvMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more_white, "field 'mTopbarIvMoreWhite' and method 'onViewClicked'");
        target.mTopbarIvMoreWhite = Utils.castView(view, R.id.iv_more_white, "field 'mTopbarIvMoreWhite'", ImageView.class);
        viewIvMoreWhite = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", RefreshLayout.class);
        target.mRecommendLayout = Utils.findRequiredViewAsType(source, R.id.recommend_layout, "field 'mRecommendLayout'", RecommendLayout.class);
        target.mCoordinatorLayoutRoot = Utils.findRequiredViewAsType(source, R.id.coordinator_root, "field 'mCoordinatorLayoutRoot'", CoordinatorLayout.class);
        target.mLlEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'mLlEmpty'", LinearLayout.class);
        // The pick-book view has no fragment field and is bound only for its click, so
        // viewPickBook is its only reference here.
        view = Utils.findRequiredView(source, R.id.tv_pick_book, "method 'onViewClicked'");
        viewPickBook = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        BookShelfFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before any other work, so a repeated call fails at the null check instead of
        // touching fields again.
        this.target = null;

        target.mListview = null;
        target.mLlTopBar = null;
        target.mTopbarBackground = null;
        target.mStatusBarMask = null;
        target.mStateLayout = null;
        target.mFlRecommend = null;
        target.mIvAd = null;
        target.mTopBarRedPoint = null;
        target.mTopbarIvUser = null;
        target.mTopbarViewMask = null;
        target.mTopbarSearchInput = null;
        target.mTopbarIvSearch = null;
        target.mTopbarIvSearchWhite = null;
        target.mTopbarIvMore = null;
        target.mTopbarIvMoreWhite = null;
        target.mRefreshLayout = null;
        target.mRecommendLayout = null;
        target.mCoordinatorLayoutRoot = null;
        target.mLlEmpty = null;

        // Listeners are removed through this binding's own references, not the fragment fields,
        // because those fields were nulled above and the pick-book view never had one.
        viewIvAd.setOnClickListener(null);
        viewIvAd = null;
        viewIvUser.setOnClickListener(null);
        viewIvUser = null;
        viewSearchInput.setOnClickListener(null);
        viewSearchInput = null;
        viewIvSearch.setOnClickListener(null);
        viewIvSearch = null;
        viewIvSearchWhite.setOnClickListener(null);
        viewIvSearchWhite = null;
        viewIvMore.setOnClickListener(null);
        viewIvMore = null;
        viewIvMoreWhite.setOnClickListener(null);
        viewIvMoreWhite = null;
        viewPickBook.setOnClickListener(null);
        viewPickBook = null;
    }
}
