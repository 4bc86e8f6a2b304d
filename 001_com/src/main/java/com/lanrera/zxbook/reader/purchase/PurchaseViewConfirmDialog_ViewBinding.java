/*
 * Connects PurchaseViewConfirmDialog's view fields to the views of its layout. The constructor
 * looks up each view by id in source and assigns it, and unbind clears them all. The dialog's
 * fields must be reachable from this package for the direct assignments to compile.
 */
package com.lanrera.zxbook.reader.purchase;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class PurchaseViewConfirmDialog_ViewBinding implements Unbinder {
    private PurchaseViewConfirmDialog target;

    @UiThread
    public PurchaseViewConfirmDialog_ViewBinding(PurchaseViewConfirmDialog target, View source) {
        this.target = target;

        target.mContainer = Utils.findRequiredView(source, R.id.dialog_container, "field 'mContainer'");
        target.mIvClose = Utils.findRequiredViewAsType(source, R.id.iv_close, "field 'mIvClose'", ImageView.class);
        target.mLabelStartChapter = Utils.findRequiredViewAsType(source, R.id.label_start_chapter, "field 'mLabelStartChapter'", TextView.class);
        // Ids and field names differ here: tv_origin_chapter fills mTvStartChapter, just as tv_tip
        // below fills mTvBalanceInsufficient.
        target.mTvStartChapter = Utils.findRequiredViewAsType(source, R.id.tv_origin_chapter, "field 'mTvStartChapter'", TextView.class);
        target.mLabelEndChapter = Utils.findRequiredViewAsType(source, R.id.label_end_chapter, "field 'mLabelEndChapter'", TextView.class);
        target.mTvEndChapter = Utils.findRequiredViewAsType(source, R.id.tv_end_chapter, "field 'mTvEndChapter'", TextView.class);
        target.mLabelChapterCount = Utils.findRequiredViewAsType(source, R.id.label_chapter_count, "field 'mLabelChapterCount'", TextView.class);
        target.mTvChapterCount = Utils.findRequiredViewAsType(source, R.id.tv_chapter_count, "field 'mTvChapterCount'", TextView.class);
        target.mLabelPriceCount = Utils.findRequiredViewAsType(source, R.id.label_price_count, "field 'mLabelPriceCount'", TextView.class);
        target.mTvDiscountTag = Utils.findRequiredViewAsType(source, R.id.tv_discount_tag, "field 'mTvDiscountTag'", TextView.class);
        target.mTvOriginPrice = Utils.findRequiredViewAsType(source, R.id.tv_origin_price, "field 'mTvOriginPrice'", TextView.class);
        target.mTvDiscountPrice = Utils.findRequiredViewAsType(source, R.id.tv_discount_price, "field 'mTvDiscountPrice'", TextView.class);
        target.mTvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'mTvBalance'", TextView.class);
        target.mLabelBalance = Utils.findRequiredViewAsType(source, R.id.label_balance, "field 'mLabelBalance'", TextView.class);
        target.mTvBalanceInsufficient = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'mTvBalanceInsufficient'", TextView.class);
        target.mTvConfirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mTvConfirm'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PurchaseViewConfirmDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContainer = null;
        target.mIvClose = null;
        target.mLabelStartChapter = null;
        target.mTvStartChapter = null;
        target.mLabelEndChapter = null;
        target.mTvEndChapter = null;
        target.mLabelChapterCount = null;
        target.mTvChapterCount = null;
        target.mLabelPriceCount = null;
        target.mTvDiscountTag = null;
        target.mTvOriginPrice = null;
        target.mTvDiscountPrice = null;
        target.mTvBalance = null;
        target.mLabelBalance = null;
        target.mTvBalanceInsufficient = null;
        target.mTvConfirm = null;
    }
}
