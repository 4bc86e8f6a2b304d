/*
 * A compound layout that inflates the buy panel into itself and exposes each child view as a
 * public field that the fragments set directly. updateSummary is the main entry: it fills the
 * price and discount line, the promotion note, the chapter counts and the balance warning, in that
 * order.
 */
package com.lanrera.zxbook.book.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.NumberFormatUtil;

public class DownloadBuyView extends RelativeLayout {
    public TextView promotionTips;    //折扣提示
    public TextView chaptersLabel; //章节
    public TextView chapterCountSelect; //已选取多少章
    public TextView chapterCountNeedBuy; //需要购买多少章
    public TextView totalCountLabel; //总计
    public TextView totalCount; //折后价格
    public TextView originPrice;//原始价
    public TextView discount; //折扣
    public TextView balanceLabel; //账户余额

    public TextView balance; //余额
    public TextView insufficientBalance; //余额不足
    public Button buyButton; //购买按钮


    public DownloadBuyView(Context context) {
        this(context, null);
    }

    public DownloadBuyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadBuyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DownloadBuyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Lollipop-only constructor. The shorter constructors chain to the three-argument one, so
        // initViews runs exactly once per instance.
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.dialog_buy, this);

        promotionTips = findViewById(R.id.promotion_tips);
        chaptersLabel = findViewById(R.id.chapters_label);
        chapterCountSelect = findViewById(R.id.chapter_count_select);
        chapterCountNeedBuy = findViewById(R.id.chapter_count_needbuy);
        totalCountLabel = findViewById(R.id.total_count_label);
        totalCount = findViewById(R.id.total_count);
        originPrice = findViewById(R.id.origin_price);
        discount = findViewById(R.id.discount);
        balanceLabel = findViewById(R.id.balance_label);
        balance = findViewById(R.id.balance);
        insufficientBalance = findViewById(R.id.insufficient_balance);
        buyButton = findViewById(R.id.buy_layout_buy);

        // The strike-through marks the original price shown beside a discounted total.
        originPrice.getPaint().setFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    void setPromotionTips(CharSequence tips) {
        if (tips != null) {
            // Any non-null tips shows this fixed text instead of the passed value, and null hides
            // the line.
            promotionTips.setText("\u514d\u8d39\u53ca\u5df2\u8d2d\u7ae0\u8282\u4e0d\u4f1a\u91cd\u590d\u6263\u8d39");
            promotionTips.setVisibility(VISIBLE);
        } else {
            promotionTips.setVisibility(GONE);
        }
    }

    void setPromotionNext(String next) {

    }

    void updateDiscount(int totalDiscount, @IntRange(from = 1, to = 100) int discount) {
        // Only a real discount, strictly between 0 and 100, shows the struck original price and
        // the discount label; 0 or 100 falls through and the total shows the unchanged price. Here
        // totalDiscount is the price before discount, and the total shown is percentOf of it and
        // the rate.
        if (discount > 0 && discount < 100) {
            originPrice.setVisibility(VISIBLE);
            this.discount.setVisibility(VISIBLE);
            originPrice.setText(String.valueOf(totalDiscount));
            this.discount.setText(String.format(getContext().getString(R.string.discount_desc), StringUtil.formatTenths(discount)));
            this.totalCount.setText(String.format(getContext().getString(R.string.coins_detail_content), NumberFormatUtil.percentOf(totalDiscount, discount)));
        } else {
            originPrice.setVisibility(GONE);
            this.discount.setVisibility(GONE);
            this.totalCount.setText(String.format(getContext().getString(R.string.coins_detail_content), totalDiscount));
        }
    }

    void updateChapterCount(int needBuyCount, int selectedSize) {
        this.chapterCountSelect.setText(String.format(getContext().getString(R.string.selected_chapters_count), selectedSize));
        this.chapterCountNeedBuy.setText(String.format(getContext().getString(R.string.buy_chapters_count), needBuyCount));
    }

    void updateBalance(long balance, int totalDiscount) {
        // -1 marks an unknown balance: the warning shows and the balance text is left as it was.
        // Otherwise the warning shows only when the balance is below the total, for example 50
        // against 60.
        if (balance != -1) {
            if (balance < totalDiscount) { //余额不足
                insufficientBalance.setVisibility(VISIBLE);
            } else {
                insufficientBalance.setVisibility(GONE);
            }
            this.balance.setText(String.format(getContext().getString(R.string.coins_detail_content), balance));
            this.balance.setVisibility(VISIBLE);
        } else {
            insufficientBalance.setVisibility(VISIBLE);
        }
    }

    void updateSummary(int allSize, int selectedSize, CharSequence promotionTips, String promotionNext, int discountPrice, int totalDiscount, int discount, long balance) {
        // Arguments are used by position: discountPrice and discount set the price line,
        // totalDiscount is the amount for the balance check, and allSize fills the need-to-buy
        // count beside selectedSize.
        updateDiscount(discountPrice, discount);
        setPromotionTips(promotionTips);
        setPromotionNext(promotionNext);
        updateChapterCount(allSize, selectedSize);
        updateBalance(balance, totalDiscount);
    }
}
