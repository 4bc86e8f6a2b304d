package com.lanrera.zxbook.reader.purchase;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderJumpHelper;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseView extends FrameLayout implements LoadingTransformer.LoadingCallback {

    /**
     * Placeholders for the four panels. Each is inflated on first use, and the resulting view is
     * kept in the matching nullable field below.
     */
    ViewStub bookStub;
    ViewStub chapterStub;
    ViewStub welfareStub;
    ViewStub jumpAppStub;

    LottieAnimationView floatAnimationView;
    TextView chapterNameView;
    TextView titleView;
    TextView titleDescView;
    TextView copyrightView;
    TextView startChapterView;
    LinearLayout floatTextLayout;

    View llDivider;
    View dividerView;
    View dividerVerticalView;
    View coverView;

    TextView jumpToAppView;

    /**
     * Current fade set for the float texts. startFloatAnimation cancels it and replaces it on
     * every call.
     */
    AnimatorSet floatAnimator;
    /**
     * Drives the repeating title shake. Its callbacks are always removed all together, so anything
     * else posted to it would be dropped as well.
     */
    private Handler handler;

    PurchaseClickListener listener;

    @Nullable PurchaseChapterView chapterView;
    @Nullable PurchaseBookView bookView;
    @Nullable PurchaseChapterWelfareView welfareView;
    @Nullable PurchaseJumpAppView jumpAppView;

    private View loadingView;

    public PurchaseView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PurchaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PurchaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PurchaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by all constructors. The children must be looked up before applyTheme and
     * updateLayoutMargins run, since both touch them. No panel is inflated yet, so the panel null
     * checks in applyTheme skip them.
     */
    private void initView(Context context) {
        inflate(context, R.layout.view_purchase, this);
        coverView = findViewById(R.id.cover);
        loadingView = findViewById(R.id.loading_view);

        bookStub = (ViewStub) findViewById(R.id.vs_pucharse_book);
        chapterStub = (ViewStub) findViewById(R.id.vs_pucharse_chapter);
        welfareStub = (ViewStub) findViewById(R.id.vs_pucharse_welfare);
        jumpAppStub = (ViewStub) findViewById(R.id.vs_purchase_jump_app);

        floatAnimationView = (LottieAnimationView) findViewById(R.id.animation_float_view);
        chapterNameView = (TextView) findViewById(R.id.tv_chapter_name);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleDescView = (TextView) findViewById(R.id.tv_title_desc);
        startChapterView = (TextView) findViewById(R.id.tv_start_chapter);
        floatTextLayout = (LinearLayout) findViewById(R.id.ll_float_text);
        dividerView = findViewById(R.id.divider);

        copyrightView = findViewById(R.id.copyright);
        llDivider = findViewById(R.id.ll_divider);
        dividerVerticalView = findViewById(R.id.divider_v);
        jumpToAppView = findViewById(R.id.tv_jump_to_app);

        // Bound to the looper of the thread that constructs the view; the shake posts run there.
        handler = new Handler();

        applyTheme();
        updateLayoutMargins();
        bindJumpAppClick();
    }

    private void bindJumpAppClick() {
        // The lambda reads the listener field when clicked, so a listener set after construction
        // still takes effect.
        jumpToAppView.setOnClickListener(v -> listener.onJumpToAppClick());
    }

    public void setPurchaseClickListener(PurchaseClickListener listener) {
        this.listener = listener;
    }

    /**
     * Picks between the two chapter-level panels. The welfare panel is used only when a welfare
     * offer exists and auto-buy is unchecked. Otherwise the chapter panel is used, and it still
     * receives the possibly null welfare for its float. For example, a welfare with auto-buy
     * checked goes to the chapter panel.
     */
    protected void showPurchaseView(ExclusiveWelfare exclusiveWelfare, boolean isAutoBuyChecked, ChargeableBook book, BaseBookInfo bookInfo, int balance, long userId, PurchaseViewAdInfo behavior) {
        copyrightView.setText(R.string.chapter_copy_right);
        if (exclusiveWelfare != null && !isAutoBuyChecked) {
            showWelfareView(exclusiveWelfare, book, bookInfo, userId, behavior);
        } else {
            showChapterView(book, bookInfo, balance, userId, exclusiveWelfare, behavior);
        }
    }

    /**
     * Stops the float and any pending shake first, so no animation keeps running on a hidden view.
     * Then it collapses every panel and this container.
     */
    protected void hideAll() {
        hideFloatView();
        hideChapterStub();
        hideJumpAppStub();
        hideBookStub();
        hideWelfareStub();
        setVisibility(GONE);
    }

    //------------ 福利购买 --------------------
    private void showWelfareView(ExclusiveWelfare welfare, ChargeableBook book, BaseBookInfo bookInfo, long userId, PurchaseViewAdInfo adInfo) {
        // showWelfarePurchase always leaves welfareView set; the assert only documents that.
        showWelfarePurchase();
        assert welfareView != null;
        welfareView.bindWelfare(welfare, book, bookInfo, userId, adInfo);
    }

    //-------------- 浮层 ----------------
    protected void showChapterView(ChargeableBook book, BaseBookInfo bookInfo, int balance, long userId, @Nullable ExclusiveWelfare welfare, PurchaseViewAdInfo adInfo) {
        // Order matters here. showChapterPurchase calls hideFloatView, so the float has to be
        // started after it or it would be hidden straight away.
        showChapterPurchase();
        assert chapterView != null;
        chapterView.bindPurchase(book, bookInfo, balance, userId, welfare, adInfo);
        showFloatAnimation(welfare, bookInfo, userId);
    }

    /**
     * Hides the float texts and the Lottie view and cancels the fade set. cancelAnimator also
     * clears the handler, which ends the title shake loop.
     */
    private void hideFloatView() {
        floatTextLayout.setVisibility(GONE);
        if (floatAnimationView.isAnimating()) {
            floatAnimationView.cancelAnimation();
        }
        floatAnimationView.setVisibility(GONE);
        cancelAnimator(floatAnimator);
    }

    private void showFloatAnimation(ExclusiveWelfare welfare, BaseBookInfo bookInfo, long userId) {
        Logger2.debug("PurchaseView", "showFloatAnimationView welfare : " + welfare);
        // No welfare means no float. Coming from showChapterView, the float has just been hidden.
        if (welfare == null) {
            return;
        }
        // The click handler captures this type code and userId, so the next call replaces them
        // with the new offer's values.
        final int welfareType = PurchaseViewHelper.getWelfareTypeCode(welfare);
        floatTextLayout.setOnClickListener(v -> onWelfareClick(welfareType, userId));
        switch (welfareType) {
            // Type 1 shows the title formatted from welfare_buy with "1" and welfare.value, plus
            // the start-chapter and chapter-name lines; the description is hidden.
            case 1:
                floatAnimationView.setVisibility(VISIBLE);
                floatAnimationView.playAnimation();
                floatTextLayout.setVisibility(VISIBLE);
                chapterNameView.setVisibility(VISIBLE);
                startChapterView.setVisibility(VISIBLE);
                titleDescView.setVisibility(GONE);

                titleView.setText(getResources().getString(R.string.welfare_buy, "1", welfare.value));
                chapterNameView.setText(bookInfo.getChapterName());
                startFloatAnimation();
                break;
            // Type 2 hides both chapter lines and shows welfare.title with the new-user recharge
            // hint as the description.
            case 2:
                floatAnimationView.setVisibility(VISIBLE);
                floatAnimationView.playAnimation();
                floatTextLayout.setVisibility(VISIBLE);
                chapterNameView.setVisibility(GONE);
                startChapterView.setVisibility(GONE);


                titleView.setText(welfare.title);
                titleDescView.setText(getResources().getString(R.string.welfare_hint_recharge_new_user));
                startFloatAnimation();
                break;
            // Any other code shows no float at all.
            default:
                hideFloatView();
                break;
        }
    }

    /**
     * Only types 1 and 2 trigger an action. Each calls its own listener method and logs a click
     * event carrying the user's new_user flag.
     */
    private void onWelfareClick(int welfareType, long userId) {
        if (listener == null)
            return;
        if (welfareType == 1) {
            listener.onBuy();
            StatsUtils.onEvent("welfare_buy_click", "reader", buildStatParams(userId));
        } else if (welfareType == 2) {
            listener.onNewBuy();
            StatsUtils.onEvent("welfare_new_buy_click", "reader", buildStatParams(userId));
        }
    }

    private Map<String, String> buildStatParams(long userId) {
        Map<String, String> params = new HashMap<>();
        // Relies on UserManager returning user info for this userId. The flag is sent in its
        // String.valueOf form.
        params.put("new_user", String.valueOf(UserManager.getInstance().getUserInfo(userId).newUser));
        return params;
    }

    /**
     * Each visible text starts at alpha 0 and fades to 1. The title fades over 260 ms after a 1000
     * ms delay, finishing at 1260 ms. The other texts fade over 300 ms after 1160 ms, finishing at
     * 1460 ms, so the title appears first. Views hidden by the type branch get no fade.
     */
    private void startFloatAnimation() {
        // Cancelling first also removes pending shake posts, so repeated calls do not stack
        // several shake loops.
        cancelAnimator(floatAnimator);
        floatAnimator = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();
        if (titleView.getVisibility() == VISIBLE) {
            // 标题
            titleView.setAlpha(0);
            ObjectAnimator titleAnimation = ObjectAnimator.ofFloat(titleView, "alpha", 0, 1);
            titleAnimation.setDuration(260);
            titleAnimation.setStartDelay(1000);
            animators.add(titleAnimation);
        }
        if (startChapterView.getVisibility() == VISIBLE) {
            // 从 ***
            startChapterView.setAlpha(0);
            ObjectAnimator startTextAlpha = ObjectAnimator.ofFloat(startChapterView, "alpha", 0, 1);
            startTextAlpha.setDuration(300);
            startTextAlpha.setStartDelay(1160);
            animators.add(startTextAlpha);
        }
        if (chapterNameView.getVisibility() == VISIBLE) {
            // 从 ***
            chapterNameView.setAlpha(0);
            ObjectAnimator chapterNameAlpha = ObjectAnimator.ofFloat(chapterNameView, "alpha", 0, 1);
            chapterNameAlpha.setDuration(300);
            chapterNameAlpha.setStartDelay(1160);
            animators.add(chapterNameAlpha);
        }
        if (titleDescView.getVisibility() == VISIBLE) {
            // 描述
            titleDescView.setAlpha(0);
            ObjectAnimator titleDescAlpha = ObjectAnimator.ofFloat(titleDescView, "alpha", 0, 1);
            titleDescAlpha.setDuration(300);
            titleDescAlpha.setStartDelay(1160);
            animators.add(titleDescAlpha);
        }
        floatAnimator.playTogether(animators);
        floatAnimator.start();
        shakeTitle();
    }

    /**
     * 仅当标题可见的时候执行摇头动画
     */
    private void shakeTitle() {
        // Each swing lasts 400 ms and the next one is posted 600 ms later, leaving a 200 ms pause.
        // Removing earlier posts first keeps a single pending shake. The loop ends when the title
        // is not visible at the next tick, or when cancelAnimator clears the handler.
        if (titleView.getVisibility() == VISIBLE) {
            // 摇头
            ObjectAnimator headAnimation = ObjectAnimator.ofFloat(titleView, "rotation", 0, 6, 0, -6, 0);
            headAnimation.setDuration(400);
            headAnimation.start();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::shakeTitle, 600L);
        }
    }

    private void cancelAnimator(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The new panel is refreshed and given the current listener. A listener set afterwards does
     * not reach a panel that is already inflated.
     */
    private void setupAbsPurchaseView(BasePurchaseView basePurchaseView) {
        basePurchaseView.refresh();
        basePurchaseView.setPurchaseClickListener(listener);
    }

    private void showChapterPurchase() {
        // A ViewStub removes itself from its parent when inflated, so a non-null parent means the
        // panel was never created. After that, the stored view is reused.
        if (chapterStub.getParent() != null || chapterView == null) {
            chapterView = (PurchaseChapterView) chapterStub.inflate();
            setupAbsPurchaseView(chapterView);
        }
        chapterView.setVisibility(VISIBLE);
        // Clears any earlier float; showChapterView starts it again after binding.
        hideFloatView();
        setVisibility(VISIBLE);

        hideBookStub();
        hideJumpAppStub();
        hideWelfareStub();
    }

    private void showWelfarePurchase() {
        if (welfareStub.getParent() != null || welfareView == null) {
            welfareView = (PurchaseChapterWelfareView) welfareStub.inflate();
            setupAbsPurchaseView(welfareView);
        }
        welfareView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);

        hideBookStub();
        hideChapterStub();
        hideJumpAppStub();
    }

    private void hideChapterStub() {
        hideStub(chapterStub, chapterView);
    }

    private void hideJumpAppStub() {
        hideStub(jumpAppStub, jumpAppView);
    }

    private void hideWelfareStub() {
        hideStub(welfareStub, welfareView);
    }

    /**
     * Setting GONE on a ViewStub that was never inflated does not inflate it, so hiding a panel
     * that was never shown creates nothing.
     */
    private <T extends ViewGroup> void hideStub(ViewStub stub, T view) {
        if (stub != null) {
            stub.setVisibility(GONE);
        }
        if (view != null) {
            view.setVisibility(GONE);
        }
    }
    //-------------- 全本购买 ----------------

    /**
     * 展示全本购买界面
     */
    protected void showBookView(ChargeableBook book, PurchaseViewAdInfo adInfo) {
        showBookPurchase();
        assert bookView != null;
        copyrightView.setText(R.string.book_copy_right);
        bookView.bindPurchase(book, adInfo);
    }

    private void showBookPurchase() {
        if (bookStub.getParent() != null || bookView == null) {
            bookView = (PurchaseBookView) bookStub.inflate();
            setupAbsPurchaseView(bookView);
        }
        bookView.setVisibility(VISIBLE);
        hideFloatView();
        setVisibility(VISIBLE);

        hideChapterStub();
        hideJumpAppStub();
        hideWelfareStub();
    }

    public interface JumpToAppListener {
        void onJumpToAppClick();
    }

    /**
     * 显示跳转 App 的提示，文案为空时使用默认配置
     */
    public void showJumpAppHint(String btnName) {
        // Only a caller-supplied label records that the billing jump was shown. A null or empty
        // label falls back to the configured default text and records nothing.
        jumpToAppView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(btnName)) {
            jumpToAppView.setText(btnName);
            ReaderJumpHelper.recordBillJumpShown();
        } else {
            jumpToAppView.setText(Config.CLIENT_BILL_WAKE_APP_DIALOG_DEFAULT_DESC.getValue());
        }
    }

    public void hideJumpAppHint() {
        jumpToAppView.setVisibility(GONE);
    }

    /**
     * A visible purchase panel takes priority: the jump panel appears only when none of the
     * chapter, book or welfare panels is visible. It then takes over the container and also hides
     * the small jump hint.
     */
    public void showJumpApp() {
        if (chapterView != null && chapterView.getVisibility() == VISIBLE) {
            return;
        }
        if (bookView != null && bookView.getVisibility() == VISIBLE) {
            return;
        }
        if (welfareView != null && welfareView.getVisibility() == VISIBLE) {
            return;
        }
        if (jumpAppStub.getParent() != null || jumpAppView == null) {
            jumpAppView = (PurchaseJumpAppView) jumpAppStub.inflate();
            jumpAppView.applyTheme();
            // The PurchaseClickListener serves as the JumpAppListener. It is handed over only at
            // inflation.
            jumpAppView.setOnJumpAppViewClickListener(listener);
        }
        jumpAppView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);

        hideChapterStub();
        hideBookStub();
        hideWelfareStub();

        hideJumpAppHint();
    }

    /**
     * Shows the chapter panel again, hiding the others and the float, before updating its balance.
     * A welfare panel that was ever inflated also gets the new balance, even while hidden.
     */
    public void updateChapterPurchase(int balance, ExclusiveWelfare welfare, BaseBookInfo bookInfo) {
        showChapterPurchase();
        if (chapterView != null) {
            chapterView.updateBalance(balance, welfare, bookInfo);
        }
        if (welfareView != null) {
            welfareView.setBalance(balance);
        }
    }

    private void hideBookStub() {
        hideStub(bookStub, bookView);
    }

    /**
     * Returns false until the chapter panel has been inflated.
     */
    public boolean isChapterAutoBuy() {
        if (chapterView != null) {
            return chapterView.isAutoBuyChecked();
        } else {
            return false;
        }
    }

    public void applyTheme() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        dividerView.setBackground(themeStyle.getDividerDrawable());
        copyrightView.setTextColor(themeStyle.getCopyrightTextColor());
        dividerVerticalView.setBackgroundColor(themeStyle.getLineColor());
        PurchaseViewHelper.updateSelectedState(coverView);
        PurchaseViewHelper.updateSelectedState(llDivider);

        ImageUtils.setViewTintColor(llDivider, themeStyle.getPurchaseBackgroundColor());
        ImageUtils.setViewTintColor(coverView, themeStyle.getPurchaseBackgroundColor());
        if (bookView != null) {
            bookView.refresh();
        }
        if (chapterView != null) {
            chapterView.refresh();
        }
        if (welfareView != null) {
            welfareView.refresh();
        }

        updateLayoutMargins();
    }

    public void updateLayoutMargins() {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            dividerVerticalView.setVisibility(VISIBLE);
            dividerView.setVisibility(GONE);
            copyrightView.setVisibility(GONE);

            FrameLayout.LayoutParams floatTextLayoutParams = (FrameLayout.LayoutParams) floatTextLayout.getLayoutParams();
            floatTextLayoutParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_246);
            floatTextLayout.setLayoutParams(floatTextLayoutParams);
            FrameLayout.LayoutParams floatAnimationLayoutParams = (FrameLayout.LayoutParams) floatAnimationView.getLayoutParams();
            floatAnimationLayoutParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_246);
            floatAnimationView.setLayoutParams(floatAnimationLayoutParams);
        } else {
            dividerVerticalView.setVisibility(GONE);
            dividerView.setVisibility(VISIBLE);
            copyrightView.setVisibility(VISIBLE);

            FrameLayout.LayoutParams floatTextLayoutParams = (FrameLayout.LayoutParams) floatTextLayout.getLayoutParams();
            floatTextLayoutParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_293);
            floatTextLayout.setLayoutParams(floatTextLayoutParams);
            FrameLayout.LayoutParams floatAnimationLayoutParams = (FrameLayout.LayoutParams) floatAnimationView.getLayoutParams();
            floatAnimationLayoutParams.bottomMargin = ResourceUtil.getDimensionPixelSize(R.dimen.distance_293);
            floatAnimationView.setLayoutParams(floatAnimationLayoutParams);
        }
    }

    /**
     * Reapplies the orientation layout; the layout is decided by ReadingConfig, not by newConfig.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutMargins();
    }

    @Override
    public void showLoading() {
        // The container is made visible as well, since the loading view sits inside it.
        // dismissLoading hides only the loading view and leaves the panels as they are.
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
    }

    @Override
    public void dismissLoading() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public void dismissLoadingOnError() {

    }
}
