/*
 * A full-screen dialog that confirms a discounted chapter purchase described by a
 * PurchaseInfoBuilder. onCreate restores the builder from saved state when present. It then binds
 * the builder to the views and logs an exposure, or dismisses the dialog when there is no builder.
 * The confirm button hands the builder to PurchaseClickListener.onDiscountExposed when the balance
 * covers the price; otherwise it opens the recharge dialog for the missing coins. updateBalance
 * rebinds with a new balance and can trigger the purchase directly. onSaveInstanceState stores the
 * builder under the same key that onCreate reads.
 */
package com.lanrera.zxbook.reader.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Locale;

public class PurchaseViewConfirmDialog extends Dialog {
    private Activity activity;
    private PurchaseInfoBuilder purchaseInfo;
    private PurchaseClickListener listener;
    private int requestCode;

    public PurchaseViewConfirmDialog(@NonNull Activity context, PurchaseInfoBuilder purchaseInfo, PurchaseClickListener listener) {
        // The request code defaults to 8001.
        this(context, purchaseInfo, listener, 8001);
    }

    public PurchaseViewConfirmDialog(@NonNull Activity context, PurchaseInfoBuilder purchaseInfo, PurchaseClickListener listener, int requestCode) {
        super(context, R.style.AppTheme_Dialog_FullScreen);
        this.activity = context;
        this.purchaseInfo = purchaseInfo;
        this.listener = listener;
        this.requestCode = requestCode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the constructor argument, so a recreated dialog shows
        // the builder it saved.
        if (savedInstanceState != null) {
            purchaseInfo = (PurchaseInfoBuilder) savedInstanceState.getSerializable("purchase_confirm_dialog");
        }
        initViews();
        if (purchaseInfo != null) {
            bindData(purchaseInfo);
            StatsUtils.pageExposedWithoutProps("reader_recommend_discount_dialog");
        } else {
            // Without a builder there is nothing to show, so the dialog closes at once.
            dismiss();
        }
    }

    private void initViews() {
        setContentView(R.layout.dialog_purchase_confirm);

        // Must come after setContentView, because ButterKnife looks up the @BindView ids in the
        // content view. Every view field stays null until this call.
        ButterKnife.bind(this);

        // Adds the strike-through flag to the original price while keeping its other paint flags.
        mTvOriginPrice.getPaint().setFlags(mTvOriginPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        applyTheme();
    }

    private void applyTheme() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        ImageUtils.setViewTintColor(mContainer, themeStyle.getClockColor());
        int selectedTextColor = themeStyle.getSelectedTextColor();
        int borderColor = themeStyle.getBorderColor();
        int sliderColor = themeStyle.getSliderColor();
        mLabelStartChapter.setTextColor(borderColor);
        mLabelEndChapter.setTextColor(borderColor);

        mTvStartChapter.setTextColor(selectedTextColor);
        mTvEndChapter.setTextColor(selectedTextColor);

        mLabelChapterCount.setTextColor(selectedTextColor);
        mLabelPriceCount.setTextColor(selectedTextColor);
        mLabelBalance.setTextColor(selectedTextColor);

        mTvChapterCount.setTextColor(selectedTextColor);
        mTvDiscountPrice.setTextColor(selectedTextColor);
        mTvBalance.setTextColor(selectedTextColor);

        mTvOriginPrice.setTextColor(sliderColor);
        mTvBalanceInsufficient.setTextColor(sliderColor);
    }

    /**
     * Fills the views from the builder's fields as they stand. Title and subtitle go to the start
     * and end chapter lines, and startChapter is shown with the 章 suffix. endChapter goes through
     * formatTenths into the discount tag, chapterCount becomes the struck-through original price,
     * and price becomes the discounted price.
     */
    private void bindData(final PurchaseInfoBuilder purchaseInfo) {
        mTvStartChapter.setText(purchaseInfo.title);
        mTvEndChapter.setText(purchaseInfo.subtitle);
        mTvChapterCount.setText(String.format(Locale.getDefault(), "%d章", purchaseInfo.startChapter));
        String formattedDiscount = StringUtil.formatTenths(purchaseInfo.endChapter);
        mTvDiscountTag.setText(String.format(Locale.getDefault(), getContext().getString(R.string.discount_desc), formattedDiscount));
        mTvOriginPrice.setText(String.valueOf(purchaseInfo.chapterCount));
        mTvDiscountPrice.setText(String.format(Locale.getDefault(), getContext().getString(R.string.coins_detail_content), purchaseInfo.price));

        String balanceText = String.format(Locale.getDefault(), getContext().getString(R.string.coins_detail_content), purchaseInfo.balance);
        // Equal counts as enough: a balance of 80 with a price of 80 allows buying.
        boolean isBalanceEnough = purchaseInfo.balance >= purchaseInfo.price;
        mTvBalanceInsufficient.setVisibility(isBalanceEnough ? View.GONE : View.VISIBLE);

        CharSequence text;
        if (isBalanceEnough) {
            text = balanceText;
        } else {
            // Colors only the balance digits red. For a balance of 50, the span covers the last
            // "50" in the formatted text, from its index to that index plus 2.
            String balance = String.valueOf(purchaseInfo.balance);
            SpannableString spannableString = new SpannableString(balanceText);
            ForegroundColorSpan redColorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.text_color_red));
            int start = balanceText.lastIndexOf(balance);
            spannableString.setSpan(redColorSpan, start, start + balance.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            text = spannableString;
        }

        mTvBalance.setText(text);

        mIvClose.setOnClickListener(v -> dismiss());
        mTvConfirm.setText(isBalanceEnough ? R.string.confirm_buy : R.string.recharge_and_buy);

        // isBalanceEnough is captured at bind time, so the button acts on the balance from the
        // last bindData call.
        mTvConfirm.setOnClickListener(v -> {
            reportClick(isBalanceEnough);
            if (isBalanceEnough) { // 执行购买
                listener.onDiscountExposed(purchaseInfo);
            } else { // 执行充值
                // The missing coins go to the recharge dialog; for example, a price of 80 and a
                // balance of 50 gives 30.
                int lackCoin = purchaseInfo.price - purchaseInfo.balance;
                RechargePlanActivity.startDialog(activity, lackCoin, 1, "reader", 3007);
            }
        });
    }

    private void reportClick(boolean isBalanceEnough) {
        StatsUtils.onEvent("click_reader_recommend_discount_dialog", "reader", Collections.singletonMap("balance_enough", String.valueOf(isBalanceEnough)));
    }

    /**
     * Needs a non-null builder. It stores the balance and rebinds every view and click handler. It
     * then purchases only when the balance is strictly above the price, so a balance equal to the
     * price just refreshes the dialog.
     */
    public void updateBalance(int balance) {
        purchaseInfo.setBalance(balance);
        bindData(purchaseInfo);
        // 余额超过价格时直接执行购买
        if (balance > purchaseInfo.getPrice()) {
            listener.onDiscountExposed(purchaseInfo);
        }
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        // The cast requires PurchaseInfoBuilder to implement Serializable, otherwise saving state
        // fails.
        Bundle outState = super.onSaveInstanceState();
        outState.putSerializable("purchase_confirm_dialog", (Serializable) purchaseInfo);
        return outState;
    }

    @BindView(R.id.tv_origin_chapter)
    TextView mTvStartChapter;
    @BindView(R.id.tv_end_chapter)
    TextView mTvEndChapter;
    @BindView(R.id.tv_discount_tag)
    TextView mTvDiscountTag;
    @BindView(R.id.tv_chapter_count)
    TextView mTvChapterCount;
    @BindView(R.id.tv_origin_price)
    TextView mTvOriginPrice;
    @BindView(R.id.tv_discount_price)
    TextView mTvDiscountPrice;
    @BindView(R.id.tv_balance)
    TextView mTvBalance;
    @BindView(R.id.btn_confirm)
    TextView mTvConfirm;
    @BindView(R.id.tv_tip)
    TextView mTvBalanceInsufficient;
    @BindView(R.id.iv_close)
    ImageView mIvClose;
    @BindView(R.id.label_start_chapter)
    TextView mLabelStartChapter;
    @BindView(R.id.label_end_chapter)
    TextView mLabelEndChapter;
    @BindView(R.id.label_balance)
    TextView mLabelBalance;
    @BindView(R.id.label_price_count)
    TextView mLabelPriceCount;
    @BindView(R.id.label_chapter_count)
    TextView mLabelChapterCount;
    @BindView(R.id.dialog_container)
    View mContainer;
}
