/*
 * Connects ReadRecommendActivity's annotated fields to views in its layout and routes three
 * clickable views to onViewClicked, then undoes all of it in unbind. The constructor looks up each
 * view by id through ButterKnife's Utils, which throws if a required view is absent or has the
 * wrong type. It keeps the three click views in its own fields so unbind can detach their
 * listeners. unbind may run only once; it clears the target reference first, so a second call
 * fails.
 */
package com.lanrera.zxbook.reader.page;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ReaderTopBar;

public class ReadRecommendActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled. It is null after unbind, which is how a repeated unbind is
   * detected.
   */
  private ReadRecommendActivity target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View viewToBookShelf;

  private View viewRecommendMore;

  private View viewRecommendArrowRight;

  @UiThread
  public ReadRecommendActivity_ViewBinding(final ReadRecommendActivity target, View source) {
    this.target = target;

    View view;
    // The quoted strings describe the field; they appear in the error raised when a view is
    // missing or has another type.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopBar'", ReaderTopBar.class);
    target.mTvMainInfo = Utils.findRequiredViewAsType(source, R.id.tv_main_info, "field 'mTvMainInfo'", TextView.class);
    target.mTvSubInfo = Utils.findRequiredViewAsType(source, R.id.tv_sub_info, "field 'mTvSubInfo'", TextView.class);
    target.mLlInfo = Utils.findRequiredViewAsType(source, R.id.ll_info, "field 'mLlInfo'", LinearLayout.class);
    target.mTvShelf = Utils.findRequiredViewAsType(source, R.id.tv_shelf, "field 'mTvShelf'", TextView.class);
    // Clickable views are found once as a plain View and then cast to the field's type, so the
    // same instance gets both the field and the listener.
    view = Utils.findRequiredView(source, R.id.tv_to_book_shelf, "field 'mTvToShelf' and method 'onViewClicked'");
    target.mTvToShelf = Utils.castView(view, R.id.tv_to_book_shelf, "field 'mTvToShelf'", TextView.class);
    viewToBookShelf = view;
    // DebouncingOnClickListener drops rapid repeat clicks before forwarding them. All three
    // listeners call the same onViewClicked, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mListviewShelf = Utils.findRequiredViewAsType(source, R.id.listview_shelf, "field 'mListviewShelf'", RecyclerView.class);
    target.mTvRecommend = Utils.findRequiredViewAsType(source, R.id.tv_recommend, "field 'mTvRecommend'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_recommend_more, "field 'mTvRecommendMore' and method 'onViewClicked'");
    target.mTvRecommendMore = Utils.castView(view, R.id.tv_recommend_more, "field 'mTvRecommendMore'", TextView.class);
    viewRecommendMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_recommend_arrow_right, "field 'mIvRecommendArrowRight' and method 'onViewClicked'");
    target.mIvRecommendArrowRight = Utils.castView(view, R.id.iv_recommend_arrow_right, "field 'mIvRecommendArrowRight'", ImageView.class);
    viewRecommendArrowRight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.mListviewRecommend = Utils.findRequiredViewAsType(source, R.id.listview_recommend, "field 'mListviewRecommend'", RecyclerView.class);
    target.mLlRecommendBook = Utils.findRequiredViewAsType(source, R.id.ll_recommend_book, "field 'mLlRecommendBook'", LinearLayout.class);
    target.mLlShelfBook = Utils.findRequiredViewAsType(source, R.id.ll_shelf_book, "field 'mLlShelfBook'", LinearLayout.class);
    target.mLlRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mLlRoot'", LinearLayout.class);
    // Plain View fields need no cast.
    target.mTopDivider = Utils.findRequiredView(source, R.id.top_divider, "field 'mTopDivider'");
    target.mGoBookStore = Utils.findRequiredView(source, R.id.go_bookstore, "field 'mGoBookStore'");
    target.mIvBookStatus = Utils.findRequiredViewAsType(source, R.id.iv_book_status, "field 'mIvBookStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReadRecommendActivity target = this.target;
    // Reading and clearing target at the start makes any later unbind throw here instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.mTvMainInfo = null;
    target.mTvSubInfo = null;
    target.mLlInfo = null;
    target.mTvShelf = null;
    target.mTvToShelf = null;
    target.mListviewShelf = null;
    target.mTvRecommend = null;
    target.mTvRecommendMore = null;
    target.mIvRecommendArrowRight = null;
    target.mListviewRecommend = null;
    target.mLlRecommendBook = null;
    target.mLlShelfBook = null;
    target.mLlRoot = null;
    target.mTopDivider = null;
    target.mGoBookStore = null;
    target.mIvBookStatus = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // listener classes, which capture target.
    viewToBookShelf.setOnClickListener(null);
    viewToBookShelf = null;
    viewRecommendMore.setOnClickListener(null);
    viewRecommendMore = null;
    viewRecommendArrowRight.setOnClickListener(null);
    viewRecommendArrowRight = null;
  }
}
