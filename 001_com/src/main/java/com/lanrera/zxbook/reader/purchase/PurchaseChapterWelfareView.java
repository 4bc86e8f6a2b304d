/*
 * Shows a welfare offer before a chapter in one of three styles picked by the welfare's type code:
 * 1 buys a welfare with its money and value, 2 offers a recharge package, and 3 offers a coupon
 * buy. bindWelfare stores the welfare and user, switches the style, fills the button and hint
 * text, reports a show event and reloads the cached balance. Buy and skip clicks then dispatch on
 * the stored style to the inherited clickListener and log style-specific events. setBalance,
 * bindWelfare and the coupon buy check all share the balance field, so whichever of the first two
 * ran last decides whether a coupon buy counts as enough.
 */
package com.lanrera.zxbook.reader.purchase;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.CouponsBean;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.android.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 福利购买view,包含专属福利,充值福利,代金券三种样式;
 */
public class PurchaseChapterWelfareView extends BasePurchaseView {

    private View topView;
    private RelativeLayout bottomView;
    private TextView hintText;
    private TextView chapterHintText;
    private Button buyButton;
    private TextView ignoreText;
    private View rewardIcon;
    private TextView buyHintText;

    /**
     * Current style; it starts at 1, so setStyleView skips its work when the first welfare bound
     * is also style 1.
     */
    private int welfareStyle = 1;

    /**
     * Built lazily and then reused for every event, so new_user reflects the userId at its first
     * use.
     */
    private Map<String, String> eventProperties;
    private ExclusiveWelfare welfare;
    private long userId;
    /**
     * Stays -1 until setBalance or cached credits supply a value; a coupon buy compares it against
     * the coupon amount.
     */
    private int balance = -1;

    public PurchaseChapterWelfareView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PurchaseChapterWelfareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PurchaseChapterWelfareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PurchaseChapterWelfareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Wires the reward icon to the ad award flow and routes buy and skip through one listener by
     * view id.
     */
    public void initView(Context context) {
        inflate(context, R.layout.view_purchase_chapter_welfare, this);
        topView = findViewById(R.id.top_view);
        bottomView = (RelativeLayout) findViewById(R.id.bottom_view);
        hintText = (TextView) findViewById(R.id.hint);
        chapterHintText = (TextView) findViewById(R.id.chapter_hint);
        buyButton = (Button) findViewById(R.id.buy);
        ignoreText = (TextView) findViewById(R.id.ignore);
        buyHintText = (TextView) findViewById(R.id.tv_buy_hint);
        rewardIcon = findViewById(R.id.iv_reward);

        rewardIcon.setOnClickListener(view -> {
            PurchaseViewHelper.onAwardClick(getContext());
        });

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if (i == R.id.buy) {
                    onBuyClick();

                } else if (i == R.id.ignore) {
                    onSkipClick();
                }
            }
        };

        buyButton.setOnClickListener(listener);
        ignoreText.setOnClickListener(listener);

    }

    /**
     * Overwritten by bindWelfare whenever cached credits exist.
     */
    public void setBalance(int balance) {
        this.balance = balance;
    }

    /**
     * Every valid style calls onSkip and only the stats event name differs; a style outside 1 to
     * 3, or a missing listener, does nothing.
     */
    private void onSkipClick() {
        if (clickListener == null) {
            return;
        }
        if (welfareStyle == 1) {
            clickListener.onSkip();
            StatsUtils.onEvent("welfare_skip_click", "reader", getEventProperties());
        } else if (welfareStyle == 2) {
            clickListener.onSkip();
            StatsUtils.onEvent("welfare_new_skip_click", "reader", getEventProperties());
        } else if (welfareStyle == 3) {
            clickListener.onSkip();
            StatsUtils.onEvent("welfare_coupon_skip_click", "reader", getEventProperties());
        }
    }

    /**
     * Style 1 goes to onBuy, style 2 to onNewBuy, and style 3 to a coupon decision. Example:
     * balance 50 against a coupon amount of 60 gives onCouponBuyInsufficient; with balance still
     * at -1, any positive amount counts as insufficient.
     */
    private void onBuyClick() {
        if (clickListener == null) {
            return;
        }

        if (welfareStyle == 1) {
            clickListener.onBuy();
            StatsUtils.onEvent("welfare_buy_click", "reader", getEventProperties());
        } else if (welfareStyle == 2) {
            clickListener.onNewBuy();
            StatsUtils.onEvent("welfare_new_buy_click", "reader", getEventProperties());
        } else if (welfareStyle == 3) {
            if (balance >= welfare.couponsBean.amount) {
                clickListener.onCouponBuyEnough();
            } else {
                clickListener.onCouponBuyInsufficient();
            }
            StatsUtils.onEvent("welfare_coupons_buy_click", "reader",
                    getEventProperties());
        }
    }

    private Map<String, String> getEventProperties() {
        if (eventProperties == null) {
            eventProperties = new HashMap<>();
            UserInfo userInfo = UserManager.getInstance().getUserInfo(userId);
            eventProperties.put("new_user", String.valueOf(userInfo.newUser));
        }
        return eventProperties;
    }

    /**
     * Recolours the hint and skip text and the border tints from the current theme; setStyleView
     * also calls it on each style change.
     */
    @Override
    public void refresh() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        chapterHintText.setTextColor(themeStyle.getPopupTextColor());

        // 杂七杂八的颜色
        PurchaseViewHelper.updateSelectedState(topView);
        PurchaseViewHelper.updateSelectedState(bottomView);
        ImageUtils.setViewTintColor(topView, themeStyle.getBorderColor());
        ImageUtils.setViewTintColor(bottomView, themeStyle.getBorderColor());
        ignoreText.setTextColor(themeStyle.getDisabledTextColor());
    }

    /**
     * setStyleView runs before the texts are filled, so the hint and visibility match the new
     * style. The reward icon is hidden first and shown only for a receivable award, so a reused
     * view does not keep it. Styles 2 and 3 send their show event only when their package or
     * coupon data is present. The balance is read from cached credits last; without a cache the
     * previous value stays.
     */
    public void bindWelfare(ExclusiveWelfare welfare, ChargeableBook book, BaseBookInfo chapter
            , long userId, PurchaseViewAdInfo adInfo) {
        this.welfare = welfare;
        this.userId = userId;
        setStyleView(PurchaseViewHelper.getWelfareTypeCode(welfare));


        rewardIcon.setVisibility(View.GONE);
        if (adInfo.isAwardReceivable()) {
            rewardIcon.setVisibility(View.VISIBLE);
            PurchaseViewHelper.onAwardExpose();
        }

        Map<String, String> map = new HashMap<>();
        UserInfo userInfo = UserManager.getInstance().getUserInfo(userId);
        map.put("new_user", String.valueOf(userInfo.newUser));
        switch (welfareStyle) {
            case 1:
                chapterHintText.setText(getResources().getString(R.string.start_chapter, chapter.getTitle()));
                buyButton.setText(getResources().getString(R.string.welfare_buy,
                        StringUtil.formatHundredths(welfare.money), welfare.value));

                buyHintText.setVisibility(GONE);
                map.put("money", String.valueOf(welfare.money));
                map.put("value", String.valueOf(welfare.value));
                StatsUtils.onEvent("welfare_show", "reader", map);
                break;
            case 2:
                buyButton.setText(welfare.title);
                buyHintText.setVisibility(GONE);
                RechargePlanBean.PackagesBean rechargePackageVo = welfare.rechargePackageVo;
                if (rechargePackageVo != null) {
                    map.put("money", String.valueOf(rechargePackageVo.money));
                    // The reported value is paid plus gift credits, for example 600 + 100 gives
                    // 700.
                    int value = rechargePackageVo.credits + rechargePackageVo.creditsGift;
                    map.put("value", String.valueOf(value));
                    StatsUtils.onEvent("welfare_new_show", "reader", map);
                }
                break;
            case 3:
                chapterHintText.setText(getResources().getString(R.string.start_chapter, chapter.getTitle()));
                buyHintText.setVisibility(View.VISIBLE);

                CouponsBean couponsBean = welfare.couponsBean;
                if (couponsBean != null) {
                    buyButton.setText(getResources().getString(R.string.coupons_buy,
                            couponsBean.amount, couponsBean.chapters));
                    map.put("money", String.valueOf(couponsBean.amount));
                    map.put("value", String.valueOf(couponsBean.chapters));
                    StatsUtils.onEvent("welfare_coupon_show", "reader", map);
                }
                break;
        }

        CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(userId);
        if (creditsBean != null) {
            balance = creditsBean.totalAmount;
        }

    }

    /**
     * Applies a style only when it changes, then refreshes the theme colours. Style 3 has no case
     * here, so the hint text, button tint and chapter-hint visibility stay as the previous style
     * left them.
     */
    private void setStyleView(int style) {
        if (style == welfareStyle) {
            return;
        }

        welfareStyle = style;
        refresh();
        switch (style) {
            case 1:
                chapterHintText.setVisibility(VISIBLE);
                hintText.setText(R.string.welfare_hint_buy);
                ImageUtils.setViewTintColor(buyButton, getResources().getColor(R.color.theme_color));
                break;
            case 2:
                chapterHintText.setVisibility(GONE);
                hintText.setText(R.string.welfare_hint_recharge);
                ImageUtils.setViewTintColor(buyButton, getResources().getColor(R.color.text_color_red));
                break;
        }
    }

    /**
     * Accepts exactly styles 1, 2 and 3, the ones that bindWelfare and the click handlers act on.
     */
    public static boolean isValidWelfareStyle(int style) {

        switch (style) {
            case 1:
            case 2:
            case 3:
                return true;
        }
        return false;
    }

    /**
     * Callbacks by style: onBuy for 1, onNewBuy for 2, one of the coupon pair for 3 depending on
     * balance, and onSkip for all three.
     */
    interface WelfareActionListener {
        void onBuy();

        void onNewBuy();

        void onCouponBuyEnough();

        void onCouponBuyInsufficient();

        void onSkip();
    }
}
