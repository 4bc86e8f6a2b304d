/*
 * Connects the views of the book detail layout to fields of a BookDetailActivity and sends taps on
 * fourteen views to the activity's single onViewClicked handler. The constructor looks up each
 * view in the source tree by resource id, throwing at once if a required view is absent or has the
 * wrong type, and keeps its own reference to every clickable view. unbind reverses this: it nulls
 * the activity's view fields, removes each click listener and drops the kept references. unbind
 * may run only once per binding, because the first call clears target and any later call throws.
 */
package com.lanrera.zxbook.book.detail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;
import com.lanrera.zxbook.view.BlurringView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.TimeView;
import com.lanrera.zxbook.widget.FoldableTextView;

public class BookDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; unbind sets it to null, and that null is how a second unbind call is
   * detected and rejected.
   */
  private BookDetailActivity target;

  /**
   * This and the following view fields each keep one clickable view so that unbind can remove its
   * listener. They are held here rather than read back from the activity because nine of them have
   * no activity field at all.
   */
  private View viewCatalogInfo;

  private View viewAddShelf;

  private View viewDownload;

  private View viewTopBar;

  private View viewRecommendMoreIcon;

  private View viewAuthorMoreIcon;

  private View viewRead;

  private View viewRecommendMoreText;

  private View viewAuthorMoreText;

  private View viewBackWhite;

  private View viewBackBlack;

  private View viewShareWhite;

  private View viewShareBlack;

  private View viewCatalog;

  /**
   * Must run on the UI thread with source being an inflated tree that contains every id used
   * below. A missing id throws, and the quoted field or method description ends up in the error
   * message, which tells the maintainer which layout entry is absent.
   */
  @UiThread
  public BookDetailActivity_ViewBinding(final BookDetailActivity target, View source) {
    this.target = target;

    // Scratch reference reused for each view that needs both a lookup and a click listener; it is
    // reassigned before every use, so its value never carries over between blocks.
    View view;
    // findRequiredViewAsType both locates and casts, so a view whose class differs from the
    // field's declared type fails here during binding rather than later when the activity uses it.
    target.mImgBookHeader = Utils.findRequiredViewAsType(source, R.id.img_book_header, "field 'mImgBookHeader'", ImageView.class);
    target.flBlurView = Utils.findRequiredViewAsType(source, R.id.fl_blur_view, "field 'flBlurView'", FrameLayout.class);
    target.mBlurringView = Utils.findRequiredViewAsType(source, R.id.blur_view, "field 'mBlurringView'", BlurringView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvAuthor = Utils.findRequiredViewAsType(source, R.id.tv_author, "field 'mTvAuthor'", TextView.class);
    target.mTvWord = Utils.findRequiredViewAsType(source, R.id.tv_word, "field 'mTvWord'", TextView.class);
    target.mTvDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'mTvDiscountPrice'", TextView.class);
    target.mTvOriginPrice = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'mTvOriginPrice'", TextView.class);
    target.tvDiscountType = Utils.findRequiredViewAsType(source, R.id.tv_discount_type, "field 'tvDiscountType'", TextView.class);
    target.mFtSummary = Utils.findRequiredViewAsType(source, R.id.ft_summary, "field 'mFtSummary'", FoldableTextView.class);
    // Clickable views that also have a field are first found as a plain View and then cast, so the
    // same reference fills the activity field, the kept copy and the listener target.
    view = Utils.findRequiredView(source, R.id.tv_catalog_info, "field 'mTvCatalogInfo' and method 'onViewClicked'");
    target.mTvCatalogInfo = Utils.castView(view, R.id.tv_catalog_info, "field 'mTvCatalogInfo'", TextView.class);
    viewCatalogInfo = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a rapid double tap reaches onViewClicked once. The handler gets the tapped view and must
    // tell the fourteen views apart by it, since they all share this one method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvCopyRight = Utils.findRequiredViewAsType(source, R.id.tv_copy_right, "field 'mTvCopyRight'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mTvAddShelf = Utils.findRequiredViewAsType(source, R.id.tv_add_shelf, "field 'mTvAddShelf'", TextView.class);
    target.mIvAddShelf = Utils.findRequiredViewAsType(source, R.id.iv_add_shelf, "field 'mIvAddShelf'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_add_shelf, "field 'mLlAddShelf' and method 'onViewClicked'");
    target.mLlAddShelf = Utils.castView(view, R.id.ll_add_shelf, "field 'mLlAddShelf'", LinearLayout.class);
    viewAddShelf = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.state_layout, "field 'mStateLayout'", StateLayout.class);
    target.mTvDownload = Utils.findRequiredViewAsType(source, R.id.tv_download, "field 'mTvDownload'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_download, "field 'mLlDownload' and method 'onViewClicked'");
    // mLlDownload is assigned the View without a cast, so its field accepts any View and no type
    // check happens for it.
    target.mLlDownload = view;
    viewDownload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIvDownload = Utils.findRequiredViewAsType(source, R.id.iv_download, "field 'mIvDownload'", ImageView.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_top_bar, "field 'mRlTopBar' and method 'onViewClicked'");
    target.mRlTopBar = Utils.castView(view, R.id.rl_top_bar, "field 'mRlTopBar'", RelativeLayout.class);
    viewTopBar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvCatalogCount = Utils.findRequiredViewAsType(source, R.id.tv_catalog_count, "field 'mTvCatalogCount'", TextView.class);
    target.mAuthorList = Utils.findRequiredViewAsType(source, R.id.rl_author_works, "field 'mAuthorList'", RecyclerView.class);
    target.mRecommendList = Utils.findRequiredViewAsType(source, R.id.rl_recommend_works, "field 'mRecommendList'", RecyclerView.class);
    target.mBookCover = Utils.findRequiredViewAsType(source, R.id.book_cover, "field 'mBookCover'", BookView.class);
    target.mLlCopyRight = Utils.findRequiredViewAsType(source, R.id.ll_Copy_Right, "field 'mLlCopyRight'", LinearLayout.class);
    target.mFlAuthorWorks = Utils.findRequiredViewAsType(source, R.id.fl_author_works, "field 'mFlAuthorWorks'", FrameLayout.class);
    target.mFlRecommendWorks = Utils.findRequiredViewAsType(source, R.id.fl_recommend_works, "field 'mFlRecommendWorks'", FrameLayout.class);
    target.mTvDownloadTip = Utils.findRequiredViewAsType(source, R.id.tv_download_tip, "field 'mTvDownloadTip'", TextView.class);
    target.mTvCategory = Utils.findRequiredViewAsType(source, R.id.tv_category, "field 'mTvCategory'", TextView.class);
    target.mTvRanking = Utils.findRequiredViewAsType(source, R.id.tv_ranking, "field 'mTvRanking'", TextView.class);
    // The dividers and the download container are likewise bound as plain Views with no type
    // check.
    target.mRankingDivider = Utils.findRequiredView(source, R.id.ranking_divider, "field 'mRankingDivider'");
    target.mLlMark = Utils.findRequiredViewAsType(source, R.id.ll_author_mark, "field 'mLlMark'", LinearLayout.class);
    target.mTvAuthorMark = Utils.findRequiredViewAsType(source, R.id.tv_author_mark, "field 'mTvAuthorMark'", TextView.class);
    target.mBtnFreeReadTime = Utils.findRequiredViewAsType(source, R.id.btn_free_read_time, "field 'mBtnFreeReadTime'", TimeView.class);
    target.mCategoryDivider = Utils.findRequiredView(source, R.id.category_divider, "field 'mCategoryDivider'");
    target.mDownloadContainer = Utils.findRequiredView(source, R.id.download_container, "field 'mDownloadContainer'");
    // These fields hold the ViewStubs themselves, not the views they inflate later.
    target.mVsFreeBookAnim = Utils.findRequiredViewAsType(source, R.id.vs_free_book_anim, "field 'mVsFreeBookAnim'", ViewStub.class);
    target.mVsFreeReadAnim = Utils.findRequiredViewAsType(source, R.id.vs_free_read_anim, "field 'mVsFreeReadAnim'", ViewStub.class);
    target.mTryReadView = Utils.findRequiredViewAsType(source, R.id.try_read_view, "field 'mTryReadView'", BookDetailTryReadView.class);
    target.mFlCustomDesc = Utils.findRequiredViewAsType(source, R.id.fl_custom_desc, "field 'mFlCustomDesc'", FrameLayout.class);
    target.mTvCustomDesc = Utils.findRequiredViewAsType(source, R.id.tv_custom_desc, "field 'mTvCustomDesc'", TextView.class);
    // The remaining clickable views have no activity field; the kept reference below is the only
    // one this binding holds, and unbind needs it to detach the listener.
    view = Utils.findRequiredView(source, R.id.iv_recommend_more, "method 'onViewClicked'");
    viewRecommendMoreIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_author_more, "method 'onViewClicked'");
    viewAuthorMoreIcon = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_read, "method 'onViewClicked'");
    viewRead = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_recommend_more, "method 'onViewClicked'");
    viewRecommendMoreText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_author_more, "method 'onViewClicked'");
    viewAuthorMoreText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back_white, "method 'onViewClicked'");
    viewBackWhite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back_black, "method 'onViewClicked'");
    viewBackBlack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share_white, "method 'onViewClicked'");
    viewShareWhite = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_share_black, "method 'onViewClicked'");
    viewShareBlack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_catalog, "method 'onViewClicked'");
    viewCatalog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Clears every binding the constructor made; a second call throws IllegalStateException because
   * target is already null. Subclasses that override it must call this version, as CallSuper
   * marks.
   */
  @Override
  @CallSuper
  public void unbind() {
    BookDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else means any later call hits the guard above.
    this.target = null;

    // After these assignments every bound field of the activity reads null, so activity code that
    // runs after unbind must not touch them.
    target.mImgBookHeader = null;
    target.flBlurView = null;
    target.mBlurringView = null;
    target.mTvName = null;
    target.mTvAuthor = null;
    target.mTvWord = null;
    target.mTvDiscountPrice = null;
    target.mTvOriginPrice = null;
    target.tvDiscountType = null;
    target.mFtSummary = null;
    target.mTvCatalogInfo = null;
    target.mTvCopyRight = null;
    target.mScrollView = null;
    target.mTvAddShelf = null;
    target.mIvAddShelf = null;
    target.mLlAddShelf = null;
    target.mStateLayout = null;
    target.mTvDownload = null;
    target.mLlDownload = null;
    target.mIvDownload = null;
    target.mTvTitle = null;
    target.mRlTopBar = null;
    target.mTvCatalogCount = null;
    target.mAuthorList = null;
    target.mRecommendList = null;
    target.mBookCover = null;
    target.mLlCopyRight = null;
    target.mFlAuthorWorks = null;
    target.mFlRecommendWorks = null;
    target.mTvDownloadTip = null;
    target.mTvCategory = null;
    target.mTvRanking = null;
    target.mRankingDivider = null;
    target.mLlMark = null;
    target.mTvAuthorMark = null;
    target.mBtnFreeReadTime = null;
    target.mCategoryDivider = null;
    target.mDownloadContainer = null;
    target.mVsFreeBookAnim = null;
    target.mVsFreeReadAnim = null;
    target.mTryReadView = null;
    target.mFlCustomDesc = null;
    target.mTvCustomDesc = null;

    // Each listener is removed before its reference is dropped. The anonymous listeners capture
    // the activity, so a view that kept its listener would keep the activity reachable.
    viewCatalogInfo.setOnClickListener(null);
    viewCatalogInfo = null;
    viewAddShelf.setOnClickListener(null);
    viewAddShelf = null;
    viewDownload.setOnClickListener(null);
    viewDownload = null;
    viewTopBar.setOnClickListener(null);
    viewTopBar = null;
    viewRecommendMoreIcon.setOnClickListener(null);
    viewRecommendMoreIcon = null;
    viewAuthorMoreIcon.setOnClickListener(null);
    viewAuthorMoreIcon = null;
    viewRead.setOnClickListener(null);
    viewRead = null;
    viewRecommendMoreText.setOnClickListener(null);
    viewRecommendMoreText = null;
    viewAuthorMoreText.setOnClickListener(null);
    viewAuthorMoreText = null;
    viewBackWhite.setOnClickListener(null);
    viewBackWhite = null;
    viewBackBlack.setOnClickListener(null);
    viewBackBlack = null;
    viewShareWhite.setOnClickListener(null);
    viewShareWhite = null;
    viewShareBlack.setOnClickListener(null);
    viewShareBlack = null;
    viewCatalog.setOnClickListener(null);
    viewCatalog = null;
  }
}
