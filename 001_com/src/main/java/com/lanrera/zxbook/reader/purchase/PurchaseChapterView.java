/*
 * Shows the in-reader chapter purchase panel: the price with an optional book discount, the user's
 * coin balance, an auto-buy checkbox, a main buy button, and a secondary row. That row can be a
 * batch-purchase offer, an ad reward entry or a single-chapter buy. Construction inflates the
 * layout, wires the click handlers and applies the reader theme. bindPurchase then stores the
 * price, user and welfare, fills in the price and balance text, and picks the labels and handlers
 * for the secondary buttons. The view only decides which path a click takes; the inherited
 * clickListener receives the buy, recharge, coupon or batch callback. Because binding and click
 * handling share the price, balance, userId and welfare fields, a click acts on the values from
 * the latest bindPurchase or updateBalance call.
 */
package com.lanrera.zxbook.reader.purchase;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.NightTheme;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.user.account.UserInfo;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 阅读器内的章节购买view,包含逐章购买、批量购买与充值提示.
 */
public class PurchaseChapterView extends BasePurchaseView {

    private View topView;
    private TextView discountText;
    private TextView originPriceText;
    private ViewGroup bottomView;
    private TextView balanceText;
    private TextView balanceCoinsText;
    /**
     * Drives the buy button label, recharge tip and buy hint from price, balance and welfare; it
     * is rebound on every bindPurchase and updateBalance call.
     */
    PurchaseButtonHelper presentHelper;
    private TextView priceLabel;
    private TextView priceText;
    private CheckBox autoBuyCheckBox;
    private ViewGroup autoBuyContainer;
    private TextView tipText;
    private ViewGroup buyContainer;
    private TextView buyText;
    private TextView rechargeTipText;
    /**
     * Coin balance from the last updateBalance call; -1 means unknown, which shows an
     * unknown-balance text and sends a buy click to onUnknownBalanceBuy.
     */
    private int balance;
    /**
     * Per-chapter price in coins set by bindPurchase; the buy click compares this value, not the
     * chapter's own price, against balance and passes it to buyWithCoins.
     */
    private int price;
    private TextView presentTagText;
    private ViewGroup buyMoreContainer;
    private TextView buyMoreText;
    private TextView buyMoreTag;
    private TextView buyChaptersTag;
    private TextView buyChaptersText;
    private ViewGroup rootView;
    private OnClickListener buyClickListener;
    private TextView buyHintText;

    /**
     * User id from bindPurchase; a buy click treats -1 as an unknown user.
     */
    private long userId;
    /**
     * Nullable; only a welfare whose type code is 3 changes behaviour here, turning buys into
     * coupon buys.
     */
    private ExclusiveWelfare welfare;
    private View spaceView;
    /**
     * Shared handler for every batch-purchase entry; it only forwards to onBuyChaptersAction.
     */
    private OnClickListener chaptersClickListener;
    private View buyChaptersIcon;
    private ViewGroup recommendDiscountView;
    private TextView recommendDiscountText;

    public PurchaseChapterView(Context context) {
        super(context);
        initView(context);
    }

    public PurchaseChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PurchaseChapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PurchaseChapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates the layout into this view and finds the children in the inflated tree.
     * buyClickListener must exist before updateSpaceVisibility attaches it, and refresh at the end
     * needs every view found above.
     */
    private void initView(Context context) {
        View view = inflate(context, R.layout.view_purchase_chapter, this);

        chaptersClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuyChaptersClick();
            }
        };

        // Handles the main buy button, and also the bottom area and spacer. Only the ids
        // tv_buy_chapters, buy_chapters_tag and buy trigger anything. For buy the checks run in
        // order: no listener, unknown user, unknown balance, coupon welfare, then coins. Example:
        // price 30, balance 25, no coupon gives onRechargeRequired; balance 40 gives
        // buyWithCoins(30).
        buyClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.tv_buy_chapters || id == R.id.buy_chapters_tag) {
                    onBuyChaptersClick();
                } else if (id == R.id.buy) {
                    if (clickListener == null) {
                        return;
                    }

                    if (userId == -1) {
                        clickListener.onUnknownUserBuy();
                        return;
                    }

                    if (balance == -1) {
                        clickListener.onUnknownBalanceBuy();
                        return;
                    }

                    // A coupon welfare compares the balance with the coupon amount instead of the
                    // chapter price, and logs its own stats event before returning.
                    if (isCouponWelfare(welfare)){
                        if (balance >= welfare.couponsBean.amount) {
                            clickListener.onCouponBuyEnough();
                        } else {
                            clickListener.onCouponBuyInsufficient();
                        }

                        StatsUtils.onEvent("welfare_coupons_buy_click", "reader", getEventProperties());
                        return;
                    }

                    if (balance >= price) {
                        clickListener.buyWithCoins(price);
                    } else {
                        clickListener.onRechargeRequired();
                    }
                }
            }
        };

        rootView = (ViewGroup) view.findViewById(R.id.root);
        topView = view.findViewById(R.id.top_view);
        bottomView = (ViewGroup) view.findViewById(R.id.bottom_view);
        priceLabel = (TextView) view.findViewById(R.id.price_label);
        priceText = (TextView) view.findViewById(R.id.price);
        discountText = (TextView) view.findViewById(R.id.discount);
        originPriceText = (TextView) view.findViewById(R.id.origin_price);
        balanceText = (TextView) view.findViewById(R.id.balance);
        balanceCoinsText = (TextView) view.findViewById(R.id.balance_coins);
        autoBuyContainer = (ViewGroup) view.findViewById(R.id.auto_buy_container);
        autoBuyCheckBox = (CheckBox) view.findViewById(R.id.auto_buy);
        tipText = (TextView) view.findViewById(R.id.tip);
        buyContainer = (ViewGroup) view.findViewById(R.id.buy);
        buyText = (TextView) view.findViewById(R.id.buy_text);
        presentTagText = (TextView) view.findViewById(R.id.present_tag);
        buyMoreContainer = (ViewGroup) view.findViewById(R.id.buy_more);
        buyMoreText = (TextView) view.findViewById(R.id.buy_more_text);
        buyMoreTag = (TextView) view.findViewById(R.id.buy_more_tag);
        recommendDiscountView = (ViewGroup) view.findViewById(R.id.buy_recommend_discount);
        recommendDiscountText = (TextView) view.findViewById(R.id.buy_recommend_text);
        buyChaptersText = (TextView) view.findViewById(R.id.tv_buy_chapters);
        buyChaptersTag = (TextView) view.findViewById(R.id.buy_chapters_tag);
        buyChaptersIcon = view.findViewById(R.id.iv_buy_chapters);

        rechargeTipText = (TextView) view.findViewById(R.id.recharge_tip);
        buyHintText = (TextView) view.findViewById(R.id.tv_buy_hint);

        spaceView = view.findViewById(R.id.space);

        // ORs in the strike-through flag so the paint keeps its other flags and the original price
        // reads as crossed out.
        originPriceText.getPaint().setFlags(originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // buyMoreContainer keeps this listener only until bindPurchase replaces it with a
        // case-specific handler.
        buyMoreContainer.setOnClickListener(buyClickListener);
        buyContainer.setOnClickListener(buyClickListener);
        spaceView.setOnClickListener(buyClickListener);
        updateSpaceVisibility();

        presentHelper = new PurchaseButtonHelper(buyText, rechargeTipText);
        presentHelper.setPresentTextRes(R.string.recharge_present);

        // Applies the theme colours once at creation; a later theme change needs refresh to be
        // called again.
        refresh();

    }

    /**
     * Built fresh on each call, so new_user follows the userId of the latest bind.
     */
    private Map<String, String> getEventProperties() {
        Map<String, String> map = new HashMap<>();
        map.put("new_user", String.valueOf(UserManager.getInstance().getUserInfo(userId).newUser));
        return map;
    }

    /**
     * Re-reads the current reader theme and recolours the labels, the struck-through original
     * price through both its text colour and its paint, the checkbox background (dark for
     * NightTheme), the buy button tint and the borders. It then reapplies the orientation padding.
     */
    @Override
    public void refresh() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();

        priceLabel.setTextColor(theme.getAnnotationColor());
        balanceText.setTextColor(theme.getAnnotationColor());
        int themeColor = theme.getThemeColor();
        priceText.setTextColor(themeColor);
        balanceCoinsText.setTextColor(themeColor);
        tipText.setTextColor(theme.getPopupTextColor());
        originPriceText.setTextColor(theme.getDisabledTextColor());
        originPriceText.getPaint().setColor(theme.getDisabledTextColor());
        buyMoreText.setTextColor(themeColor);
        recommendDiscountText.setTextColor(themeColor);

        autoBuyCheckBox.setBackgroundResource(theme instanceof NightTheme ? R.drawable.bg_checkbox_simple_dark : R.drawable.bg_checkbox_simple);
        ImageUtils.setViewTintColor(buyContainer, themeColor);

        // 杂七杂八的颜色
        PurchaseViewHelper.updateSelectedState(topView);
        PurchaseViewHelper.updateSelectedState(bottomView);
        ImageUtils.setViewTintColor(topView, theme.getBorderColor());
        ImageUtils.setViewTintColor(bottomView, theme.getBorderColor());

        updateBottomPadding();
    }

    public boolean isAutoBuyChecked() {
        return autoBuyCheckBox.isChecked();
    }

    /**
     * Order matters. price and userId are stored first because bindPriceInfo shows price, and its
     * updateBalance compares the balance against it. smallBalance is read only after that call has
     * set balance. The secondary button is configured twice: bindBuyButtonAction sets its text and
     * handler, then bindBuyMoreButton may override the text and, in its last case, the handler.
     * Both methods test the cases in the same order: ad award, coin reward with a short balance,
     * coupon welfare, default.
     */
    public void bindPurchase(ChargeableBook book, BaseBookInfo chapter,
                             int pricePerChapter, long userId, @Nullable ExclusiveWelfare welfare,
                             PurchaseViewAdInfo adInfo) {
        price = pricePerChapter;
        this.userId = userId;
        this.welfare = welfare;
        bindPriceInfo(book, chapter, userId, welfare);
        boolean smallBalance = balance < price;
        bindBuyButtonAction(adInfo, smallBalance);
        boolean isNewDiscount;
        // The recommended-discount row is offered only in the default case. isNewDiscount is true
        // whenever no recommendation is shown. Example: no coupon, no award, no coin reward, and
        // getRecommendDiscount returns a builder, so the row shows and isNewDiscount is false.
        if (!isCouponWelfare(welfare) && !adInfo.isAwardReceivable()
                && !(adInfo.canReceiveCoin() && smallBalance)) {
            isNewDiscount = !bindRecommendDiscount(chapter);
        } else {
            recommendDiscountView.setVisibility(GONE);
            isNewDiscount = true;
        }
        bindBuyMoreButton(adInfo, book, smallBalance, isNewDiscount);
        // Rebinds the helper with the final balance; updateBalance already did this once inside
        // bindPriceInfo.
        presentHelper.bindChapterPurchase(price, balance, userId, welfare, chapter, buyHintText);
        UserInfo info = UserManager.getInstance().getUserInfo(userId);
        // The exposure reports whether the balance covers the per-chapter price, even when a
        // coupon welfare is active.
        reportExpose(balance >= price, info.userLabel, adInfo);
    }

    /**
     * Asks the listener for a recommended discount and shows it as a clickable row, returning
     * true; a null builder hides the row and returns false. clickListener is called without a null
     * check, so a listener must be attached before this runs. The builder receives the current
     * balance before it is shown or handed back on click.
     */
    private boolean bindRecommendDiscount(BaseBookInfo chapter) {
        PurchaseInfoBuilder builder = clickListener.getRecommendDiscount();
        if (builder == null) {
            recommendDiscountView.setVisibility(GONE);
            return false;
        }

        builder.setBalance(balance);
        // The label takes its discount figure from getEndChapter and its chapter count from
        // getStartChapter, formatted with the default locale.
        String discount = StringUtil.formatTenths(builder.getEndChapter());
        recommendDiscountText.setText(String.format(Locale.getDefault(), "%s折买%d章",
                discount, builder.getStartChapter()));
        // The lambda captures this builder, so a click reports the builder from the bind that
        // created the row.
        recommendDiscountView.setOnClickListener((v) -> {
            if (clickListener != null) {
                clickListener.onDiscountSelected(builder);
                onRecommendDiscountClick(builder);
            }
        });
        onRecommendDiscountExpose(builder);
        recommendDiscountView.setVisibility(VISIBLE);
        return true;
    }

    /**
     * Logs a fixed click event with no properties.
     */
    private void onRecommendDiscountClick(PurchaseInfoBuilder builder) {
        StatsUtils.onEvent("click_reader_recommend_discount", "reader", (Map<String,String>)null);
    }

    /**
     * Logs a fixed exposure event with no properties each time the row is bound.
     */
    private void onRecommendDiscountExpose(PurchaseInfoBuilder builder) {
        StatsUtils.onEvent("expose_reader_recommend_discount", "reader", (Map<String,String>)null);
    }

    /**
     * Builds a batch-discount tag and decides where it appears. The tag uses the last entry of the
     * loaded batch discounts; the book's own rate replaces it when that rate is nonzero and lower.
     * Example: a book rate of 85 against a last-entry rate of 90 formats 85 with formatTenths,
     * while a book rate of 0 or 95 uses the entry's own string. With no entries the tag stays null
     * and is never shown.
     */
    private void bindBuyMoreButton(PurchaseViewAdInfo adInfo, ChargeableBook book,
                                   boolean smallChapterBalance, boolean isNewDiscount) {
        List<BatchDiscount> discounts = PurchaseManager.getInstance().loadBatchDiscounts();
        String tag = null;
        if (discounts != null && discounts.size() > 0) {
            BatchDiscount discount = discounts.get(discounts.size()-1);
            String strDiscount =  book.getDiscountRate() != 0 && book.getDiscountRate() <
                    discount.discountRate ?
                    StringUtil.formatTenths(book.getDiscountRate()) : discount.getStrDiscount();
            tag = getResources().getString(R.string.buy_more_chapter_discount,
                    strDiscount);
        }

        // In the award, coin-reward and coupon cases the container keeps the handler from
        // bindBuyButtonAction, so a separate buy-chapters row with its own text, icon and tag
        // offers the batch purchase.
        if (adInfo.isAwardReceivable()) {
            buyMoreTag.setVisibility(GONE);
            buyChaptersText.setVisibility(VISIBLE);
            buyChaptersIcon.setVisibility(VISIBLE);
            buyChaptersText.setText(R.string.buy_chapters);
            if (tag != null) {
                buyChaptersTag.setVisibility(VISIBLE);
                buyChaptersTag.setText(tag);
            } else {
                buyChaptersTag.setVisibility(GONE);
            }

            buyChaptersText.setOnClickListener(chaptersClickListener);
            buyChaptersTag.setOnClickListener(chaptersClickListener);
            buyChaptersIcon.setOnClickListener(chaptersClickListener);
        } else if (adInfo.canReceiveCoin() && smallChapterBalance) {

            buyMoreTag.setVisibility(GONE);
            buyChaptersText.setVisibility(VISIBLE);
            buyChaptersIcon.setVisibility(VISIBLE);
            buyChaptersText.setText(R.string.buy_chapters);
            if (tag != null && isNewDiscount) {
                buyChaptersTag.setVisibility(VISIBLE);
                buyChaptersTag.setText(tag);
            } else {
                buyChaptersTag.setVisibility(GONE);
            }

            buyChaptersText.setOnClickListener(chaptersClickListener);
            buyChaptersTag.setOnClickListener(chaptersClickListener);
            buyChaptersIcon.setOnClickListener(chaptersClickListener);
        } else if (isCouponWelfare(welfare)) {

            buyMoreTag.setVisibility(GONE);
            buyChaptersText.setVisibility(VISIBLE);
            buyChaptersIcon.setVisibility(VISIBLE);
            buyChaptersText.setText(R.string.buy_chapters);
            if (tag != null) {
                buyChaptersTag.setVisibility(VISIBLE);
                buyChaptersTag.setText(tag);
            } else {
                buyChaptersTag.setVisibility(GONE);
            }

            buyChaptersText.setOnClickListener(chaptersClickListener);
            buyChaptersTag.setOnClickListener(chaptersClickListener);
            buyChaptersIcon.setOnClickListener(chaptersClickListener);
        } else {
            // Default case: the separate row is hidden and the container itself becomes the
            // batch-purchase button.
            buyChaptersText.setVisibility(GONE);
            buyChaptersTag.setVisibility(GONE);
            buyChaptersIcon.setVisibility(GONE);

            // When the recommendation row is visible (isNewDiscount false), the tag is appended to
            // the button text instead of getting its own label.
            if (tag != null && isNewDiscount) {
                buyMoreTag.setText(tag);
                buyMoreTag.setVisibility(VISIBLE);
                buyMoreText.setText(R.string.buy_chapters);
            } else {
                buyMoreTag.setVisibility(GONE);

                String content = getResources().getString(R.string.buy_chapters);
                if (tag != null) {
                    content += tag;
                }
                buyMoreText.setText(content);
            }

            // Replaces the handler set by bindBuyButtonAction; both end in onBuyChaptersAction.
            buyMoreContainer.setOnClickListener(chaptersClickListener);
        }
    }

    private void onBuyChaptersClick() {
        if (clickListener != null) {
            clickListener.onBuyChaptersAction();
        }
    }

    /**
     * Single-chapter buy used by the secondary button while a coupon welfare is active. It runs
     * the same checks as the main button's coin path but without the coupon branch, so it compares
     * balance with price directly. Without a listener it does nothing.
     */
    private void onBuyChapterClick() {
        if (clickListener != null) {

            if (userId == -1) {
                clickListener.onUnknownUserBuy();
                return;
            }

            if (balance == -1) {
                clickListener.onUnknownBalanceBuy();
                return;
            }

            if (balance >= price) {
                clickListener.buyWithCoins(price);
            } else {
                clickListener.onRechargeRequired();
            }
        }

    }

    /**
     * Sets the secondary container's text and click target. pendingState is the short-balance flag
     * and only gates the coin reward entry. The award and coin cases also record an exposure as
     * they are shown.
     */
    private void bindBuyButtonAction(PurchaseViewAdInfo adInfo, boolean pendingState) {
        if (adInfo.isAwardReceivable()) {
            PurchaseViewHelper.onAwardExpose();
            buyMoreText.setText(R.string.ad_award_tip);
            buyMoreTag.setVisibility(View.GONE);

            buyMoreContainer.setOnClickListener(v -> {
                PurchaseViewHelper.onAwardClick(getContext());
            });
        } else if (adInfo.canReceiveCoin() && pendingState) {
            adInfo.exposeAwardEntry();
            CoinRewardVideoConfig config = adInfo.coinConfig;
            buyMoreText.setText(config.title);
            buyMoreTag.setVisibility(View.GONE);
            buyMoreContainer.setOnClickListener((v) -> {
                adInfo.claimAward(getContext());
            });
        } else if (isCouponWelfare(welfare)) {

            buyMoreText.setText(R.string.buy_this_chapter);
            buyMoreContainer.setOnClickListener(v -> onBuyChapterClick());
        } else {
            buyMoreText.setText(R.string.buy_chapters);
            buyMoreContainer.setOnClickListener(v -> onBuyChaptersClick());
        }
    }

    /**
     * Type code 3 marks a coupon welfare; null never counts.
     */
    private boolean isCouponWelfare(ExclusiveWelfare welfare) {
        return welfare != null && PurchaseViewHelper.getWelfareTypeCode(welfare)
                == 3;
    }

    /**
     * A book discount strictly between 0 and 100 shows the chapter's own price struck through,
     * next to a discount label; a rate of 0, or of 100 and above, hides both. The current price
     * shown is the price field, not the chapter price. The balance comes from cached credits; with
     * no cache it is bound as 0, not -1, so the view shows a zero balance rather than an unknown
     * one.
     */
    private void bindPriceInfo(ChargeableBook book, BaseBookInfo chapter, long userId, ExclusiveWelfare welfare) {
        int discountRate = book.getDiscountRate();
        if (discountRate > 0 && discountRate < 100) {
            originPriceText.setText(getResources().getString(R.string.coins_detail_content, chapter.getPrice()));
            String s = StringUtil.formatTenths(discountRate);
            String disCountStr = String.format(Locale.CHINA, getResources()
                    .getString(R.string.discount_desc), s);
            discountText.setText(disCountStr);
            originPriceText.setVisibility(VISIBLE);
            discountText.setVisibility(VISIBLE);
        } else {
            originPriceText.setVisibility(GONE);
            discountText.setVisibility(GONE);
        }
        priceText.setText(getResources().getString(R.string.coins_detail_content, price));

        int totalAmount = 0;
        CreditsBean creditsBean = PurchaseManager.getInstance().getCachedCredits(userId);
        if (creditsBean != null) {
            Logger2.info("PurchaseChapterView", "setChapter: user coin: " + creditsBean.totalAmount);
            totalAmount = creditsBean.totalAmount;
        }

        updateBalance(totalAmount, welfare, chapter);

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSpaceVisibility();
    }

    /**
     * In landscape the spacer is shown and the bottom area is made non-clickable. In portrait the
     * spacer is hidden and the bottom area gets buyClickListener, which also makes it clickable.
     */
    private void updateSpaceVisibility() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            spaceView.setVisibility(VISIBLE);
            bottomView.setOnClickListener(null);
            bottomView.setClickable(false);
        } else {
            spaceView.setVisibility(GONE);
            bottomView.setOnClickListener(buyClickListener);
        }
    }

    /**
     * Public so callers can change the balance without a full bind; it also rebinds the helper.
     * There are three displays: -1 as red unknown-balance text, a balance below price with its
     * digits in red, and otherwise a plain balance.
     */
    public void updateBalance(int balance, ExclusiveWelfare welfare, BaseBookInfo chapter) {
        this.balance = balance;
        if (balance == -1) {
            balanceCoinsText.setTextColor(getResources().getColor(R.color.text_color_red));
            balanceCoinsText.setText(R.string.unknown_balance);
        } else if (balance < price) {
            balanceCoinsText.setTextColor(ReadingConfig.getInstance().getThemeStyle().getAnnotationColor());
            String content = getResources().getString(R.string.coins_detail_content, balance);
            SpannableString pendingText = new SpannableString(content);
            ForegroundColorSpan color = new ForegroundColorSpan(getResources().getColor(R.color.text_color_red));
            // Colours as many leading characters as the balance has digits, so it relies on the
            // formatted string starting with the number. Example: balance 25 against price 30
            // colours the first two characters.
            pendingText.setSpan(color, 0, String.valueOf(balance).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            balanceCoinsText.setText(pendingText);
        } else {
            balanceCoinsText.setTextColor(ReadingConfig.getInstance().getThemeStyle().getAnnotationColor());
            balanceCoinsText.setText(getResources().getString(R.string.coins_detail_content, balance));
        }
        presentHelper.bindChapterPurchase(price, balance, userId, welfare, chapter, buyHintText);
    }

    /**
     * Returns without reporting when adInfo.isFeatureEnabled() is true. award_type is time for a
     * receivable award and coin when a coin reward is available; it is left out otherwise, and an
     * award takes precedence when both apply.
     */
    void reportExpose(boolean balanceEnough, int userType, PurchaseViewAdInfo adInfo) {
        if (adInfo.isFeatureEnabled()) {
            return;
        }

        HashMap<String, String> event = new HashMap<>();
        event.put("balance_enough", String.valueOf(balanceEnough));
        event.put("user_type", String.valueOf(userType));
        if (adInfo.isAwardReceivable()) {
            event.put("award_type", "time");
        } else if (adInfo.canReceiveCoin()) {
            event.put("award_type", "coin");
        }
        StatsUtils.onEvent("reader_purchase_chapter_expose", "reader", event);
    }

    /**
     * Landscape adds top padding only; portrait adds bottom padding only. It runs from refresh, so
     * it follows the orientation at the time of that call.
     */
    private void updateBottomPadding() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            int padding = ResourceUtil.getDimensionPixelSize(R.dimen.distance_16);
            bottomView.setPadding(0, padding, 0, 0);
        } else {
            int paddingTop = 0;
            int paddingBottom = ResourceUtil.getDimensionPixelSize(R.dimen.distance_32);
            bottomView.setPadding(0, paddingTop, 0, paddingBottom);
        }
    }

    /**
     * Callbacks through which this view hands off each purchase path: the view picks the path and
     * the listener carries it out. getRecommendDiscount may return null to hide the recommendation
     * row.
     */
    public interface ChapterActionListener {

        void buyWithCoins(int price);

        void onUnknownUserBuy();

        void onUnknownBalanceBuy();

        void onRechargeRequired();

        void onCouponBuyEnough();

        void onCouponBuyInsufficient();

        void onDiscountSelected(PurchaseInfoBuilder builder);

        void onBuyChaptersAction();

        PurchaseInfoBuilder getRecommendDiscount();

        void onDiscountExposed(PurchaseInfoBuilder discount);
    }
}
