/*
 * Sets the label of a purchase button, and of an optional hint line under it, from login state,
 * coin balance, price and an optional coupon offer. bindChapterPurchase and updateButtonState pick
 * the main label, then checkGiftCoins decides whether the hint should advertise gift coins. The
 * gift-coin amount is fetched from PurchaseManager on an IO thread and cached in giftCoins once a
 * value arrives, and the result is applied on the main thread. updateHintText shows or hides the
 * gift-coin hint and switches the main text between 14 and 16 sp.
 */
package com.lanrera.zxbook.reader.purchase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.user.purchase.ExclusiveWelfare;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import java.util.concurrent.Callable;

public class PurchaseButtonHelper {
    TextView mainText;
    @Nullable
    TextView hintText;
    Context context;

    /**
     * -1 means not loaded yet; any value of 0 or more counts as loaded and stops further fetches,
     * but only a positive amount ever shows the hint.
     */
    int giftCoins = -1;
    /**
     * Format resource that receives the gift-coin amount as its one argument when the hint is
     * shown.
     */
    private int presentTextRes = R.string.present;

    public PurchaseButtonHelper(TextView mainText, @Nullable TextView hintText) {
        this.mainText = mainText;
        this.hintText = hintText;
        this.context = this.mainText.getContext();
    }

    public void setPresentTextRes(int presentTextRes) {
        this.presentTextRes = presentTextRes;
    }

    public void bindChapterPurchase(int actualCost, int balance, long uid, @Nullable ExclusiveWelfare welfare, @Nullable
            BaseBookInfo startChapterInfo, View rootView) {
        // The coupon branch needs the hint view, the welfare and the start chapter all present
        // plus type code 3. It is the only branch that shows rootView, and it skips the gift-coin
        // check, so the hint keeps the start-chapter text.
        if (hintText != null && welfare != null && startChapterInfo != null && PurchaseViewHelper.getWelfareTypeCode(welfare) == 3) {
            //代金券优惠
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(context.getResources().getString(R.string.start_chapter, startChapterInfo.getName()));
            mainText.setText(context.getResources().getString(R.string.coupons_buy, welfare.couponsBean.amount, welfare.couponsBean
                    .chapters));
            mainText.setTextSize(14);
            rootView.setVisibility(View.VISIBLE);
        } else {
            //没有优惠
            rootView.setVisibility(View.GONE);
            // The checks run in this order, so a logged-out user (uid -1) sees the login label
            // even when a balance is known; balance -1 means the balance is unknown. Example:
            // logged in, cost 30, balance 20 gives recharge_and_buy.
            if (uid == -1L) {
                mainText.setText(context.getResources().getString(R.string.login));
            } else if (balance == -1) {
                mainText.setText(R.string.refresh_balance);
            } else if (balance < actualCost) {
                mainText.setText(R.string.recharge_and_buy);
            } else {
                mainText.setText(R.string.buy_this_chapter);
            }
            checkGiftCoins(actualCost, balance, uid);
        }
    }

    /**
     * Downloaded content gets a disabled button and no hint, and skips the gift-coin check.
     * Otherwise a zero price shows the download label, and needMoney is widened to long to compare
     * with the balance.
     */
    @MainThread
    public void updateButtonState(boolean downloaded, int needMoney, long balance, long uid) {
        if (downloaded) {
            mainText.setText(R.string.download);
            mainText.setEnabled(false);
            updateHintText(false, needMoney, balance);
        } else {
            mainText.setEnabled(true);

            if (needMoney == 0) {
                mainText.setText(R.string.download);
            } else {
                if (balance < (long) needMoney) {
                    mainText.setText(R.string.recharge_coins);
                } else {
                    mainText.setText(R.string.buy);
                }
            }
            checkGiftCoins(needMoney, balance, uid);
        }
    }

    /**
     * A logged-out user gets a hidden hint and no query. Until a value arrives, the hint is hidden
     * at once and a load starts. Each call made while giftCoins is still negative starts its own
     * load. A failed load only logs and leaves giftCoins at -1, so the next call tries again.
     */
    private void checkGiftCoins(int needMoney, long balance, long uid) {
        if (uid == -1L) {
            //没登陆，不查询或者展示赠送书币
            updateHintText(false, needMoney, balance);
            return;
        }
        if (giftCoins < 0) {
            updateHintText(false, needMoney, balance);
            // Loads on the IO scheduler and delivers on the main thread, where giftCoins is set
            // and the hint is redrawn with the needMoney and balance captured when this call was
            // made.
            Observable.fromCallable((Callable<Integer>) this::loadGiftCoins).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext((Consumer<Integer>) v -> {
                giftCoins = v;
                updateHintText(true, needMoney, balance);
            }).doOnError((Consumer<Throwable>) throwable -> Logger2.info("PurchaseButtonHelper", "obtain gift coin error!")).subscribe();
        } else {
            updateHintText(true, needMoney, balance);
        }
    }

    private Integer loadGiftCoins() throws Exception {
        return PurchaseManager.getInstance().getGiftCoins();
    }

    /**
     * requestFinish false always hides the hint. Example: needMoney 50, balance 30, giftCoins 20
     * shows the present text with 20 and shrinks the main text to 14. With balance 60 the hint is
     * hidden and the size returns to 16. Without a hint view only the size is reset.
     */
    private void updateHintText(boolean requestFinish, int needMoney, long balance) {
        if (hintText == null) {
            mainText.setTextSize(16);
            return;
        }
        if (requestFinish && balance < needMoney && giftCoins > 0) {
            hintText.setText(context.getResources().getString(presentTextRes, giftCoins));
            hintText.setVisibility(View.VISIBLE);
            mainText.setTextSize(14);
        } else {
            hintText.setVisibility(View.GONE);
            mainText.setTextSize(16);
        }
    }
}
