/*
 * Bottom-sheet dialog that sells a whole book for coins. The static launcher packs the book
 * details into an Intent, initViews unpacks them, and background Rx jobs fetch the VIP state, the
 * coin balance and whether the whole book is already owned. The balance field is shared state: -1
 * means unknown, and both the rendering in updatePriceViews and the click decisions in
 * onViewClicked compare it with price. From there the user pays (buyBook2), goes to a recharge
 * screen (goRecharge), or, as a free or VIP user, gets the book downloaded and shelved. After a
 * result with request code 1000 and result code 1001, the balance is re-read and the purchase
 * retried once it covers the price.
 */
package com.lanrera.zxbook.reader.purchase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.StringUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.DialogActivity;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * "购买本书"弹窗
 */
public class BuyBookDialogActivity extends BaseActivity {
    private static final String TAG = "BuyBookDialogActivity";

    /**
     * 默认未获取到此数值
     */
    int balance = -1;

    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_price_top)
    TextView mTvPriceTop;
    @BindView(R.id.tv_price_bottom)
    TextView mTvPriceBottom;
    @BindView(R.id.tv_coins_discount)
    TextView mTvCoinsDiscount;
    @BindView(R.id.tv_coins_pay)
    TextView mTvCoinsPay;
    @BindView(R.id.img_pay_icon)
    ImageView mImgPayIcon;
    @BindView(R.id.btn_charge)
    Button mBtnCharge;
    @BindView(R.id.tv_charge_tag)
    TextView mTvChargeTag;
    @BindView(R.id.btn_buy)
    Button mBtnBuy;
    @BindView(R.id.tv_buy_tag)
    TextView mTvBuyTag;
    @BindView(R.id.fl_pay_type)
    FrameLayout mFlPayType;
    @BindView(R.id.ll_container)
    LinearLayout mLlContainer;

    /**
     * Written by loadBalance on the io thread and read by downloadBook and addToShelf, so those
     * see -1 until a balance load has run.
     */
    private long userId = -1;
    /**
     * Set from the VIP check in loadBalance; when true, price is also forced to 0 so the view
     * switches to the download layout.
     */
    boolean isFree;
    String title;
    long bookId;
    /**
     * Book price in coins from the Intent, compared directly with balance; loadBalance overwrites
     * it with 0 for VIP users.
     */
    int price;
    int chapterId;
    String url;
    private int source;


    /**
     * Opens the dialog for a result. When buying is disabled for the book, it only reports that
     * and shows the configured tip. The extra keys must match the ones read back in initViews.
     */
    public static void start(Activity activity, String bookName, int price, long bookId, int chapterId, String chapterUrl, boolean isBuyDisable, int requestCode, int source) {
        if (isBuyDisable) {
            StatsUtils.reportBuyDisable(bookId);
            ToastUtil.showShortToast(Config.BUY_DISABLE_TIPS.getValue());
            return;
        }
        Intent intent = new Intent(activity, BuyBookDialogActivity.class);
        intent.putExtra("title", bookName);
        intent.putExtra("bookId", bookId);
        intent.putExtra("price", price);
        intent.putExtra("source", source);
        intent.putExtra("chapterId", chapterId);
        intent.putExtra("url", chapterUrl);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initData() {
        loadBalance();
        checkWholeBuy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_bottom_buy_book;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        this.bookId = intent.getLongExtra("bookId", 0);
        this.price = intent.getIntExtra("price", 0);
        source = intent.getIntExtra("source", 0);
        this.chapterId = intent.getIntExtra("chapterId", 0);
        this.url = intent.getStringExtra("url");

        HashMap<String, String> map = new HashMap<>();
        map.put("source", String.valueOf(source));
        StatsUtils.onEvent("page_exposed", "page_buy_book", map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    /**
     * Reads the user id, VIP state and credits on the io thread, then renders on the main thread
     * through setBalance. A null credits bean yields -1, which the view treats as unknown. An
     * exception is only logged, and the previous balance and views stay as they were.
     */
    private void loadBalance() {
        addDisposable(
                Observable.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        userId = UserManager.getInstance().getCurrentUserId();

                        //查询免费时间
                        isFree = UserManager.getInstance().checkVipStatus(true, userId);
                        if (isFree) {
                            // A VIP user pays nothing, so price 0 makes updatePriceViews show the
                            // download button instead of a pay button.
                            price = 0;
                        }
                        com.lanrera.zxbook.user.recharge.CreditsBean bean = PurchaseManager.getInstance().getCredits(userId);
                        if (bean == null) {
                            return -1;
                        }
                        return bean.totalAmount;
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                setBalance(integer);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                Logger2.error(TAG, "loadBalance", e);
                            }
                        })
        );
    }

    /**
     * Asks the purchase store, server first, whether this user already owns the whole book. If so,
     * it shows a toast, returns RESULT_OK and closes. A false answer changes nothing.
     */
    private void checkWholeBuy(){
        addDisposable(
                Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        //查询是否已购买
                        return PurchaseManager.getPurchaseInfoServerFirst(UserManager.getInstance().getCurrentUserId(),bookId).isWholeBuy();
                    }
                }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                if(aBoolean){
                                    ToastUtil.showShortToast("书籍已购买");
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        })
                    .subscribe()

        );
    }

    /**
     * Single entry point for a new balance, so the field and the views stay in step. It must run
     * on the main thread because it touches views.
     */
    private void setBalance(int balance) {
        this.balance = balance;
        updatePriceViews();
    }


    /**
     * 点击充值
     */
    private void goRecharge(boolean giftCoins) {
        int chargeCoins = price - balance;
        if (giftCoins) {
            RechargePlanActivity.start(this, 3, source == 3 || source == 2 ? "reader" : "normal");
        } else {
            DialogActivity.startRechargeWithTitle(this, chargeCoins, chargeCoins, title);
        }

        //统计
        HashMap<String, String> map = new HashMap<>();
        map.put("total_price", String.valueOf(price));
        map.put("book_id", String.valueOf(bookId));
        map.put("book_name", String.valueOf(title));
        map.put("charge_coins", String.valueOf(chargeCoins));
        StatsUtils.onEventValue("calc_buy_book_recharge", "page_buy_book", map, chargeCoins);
    }

    /**
     * VIP users skip payment and only get the download. Otherwise the purchase call runs on the io
     * thread, and the success or fail stat is sent there too because doOnNext sits before
     * observeOn. A null or failed result shows a toast and keeps the dialog open; success shelves
     * the book, returns RESULT_OK and closes.
     */
    private void buyBook2(boolean checkRecharge) {
        Logger2.info(TAG, "buyBook() called with: checkRecharge = [" + checkRecharge + "], isFree: " + isFree);

        if (isFree) {
            //会员已购买
            downloadBook();
            return;
        }

        // Shared by the success, fail and error stat events below; the callbacks capture it.
        HashMap<String, String> map = new HashMap<>();
        map.put("total_price", String.valueOf(price));
        map.put("book_id", String.valueOf(bookId));
        map.put("book_name", String.valueOf(title));

        addDisposable(
                Observable.fromCallable(new Callable<PurchaseResult>() {
                    @Override
                    public PurchaseResult call() throws Exception {
                        // Called with checkRecharge false from both the buy button and the
                        // post-recharge retry.
                        return PurchaseManager.buyBook(bookId, price, checkRecharge);
                    }
                })
                        .doOnNext(new Consumer<PurchaseResult>() {
                            @Override
                            public void accept(PurchaseResult result) throws Exception {
                                StatsUtils.onEventValue(result != null && result.success ? "calc_buy_book_success" : "calc_buy_book_fail", "page_buy_book", map, price);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<PurchaseResult>() {
                            @Override
                            public void accept(PurchaseResult result) throws Exception {
                                if (result == null || !result.success) {
                                    ToastUtil.showShortToast(getString(R.string.buy_failed));
                                    return;
                                }
                                addToShelf();
                                setResult(RESULT_OK);
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                Logger2.error(TAG, "buyBook", e);
                                ToastUtil.showShortToast(R.string.buy_failed);
                                StatsUtils.onEventValue("calc_buy_book_fail", "page_buy_book", map, price);
                            }
                        })
        );
    }

    /**
     * Not registered with addDisposable, so closing the dialog does not cancel the download.
     */
    private void downloadBook() {
        Observable.fromCallable(() -> BookManager.getInstance()
                .downloadAllChaptersOfBook(userId, bookId, title))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * 刷新界面
     */
    private void updatePriceViews() {
        // Renders one of four states: unknown balance (refresh button only), price 0 (download),
        // enough coins (pay in coins), or a shortfall, which splits again on
        // BuildFlags.coinOnlyPayment. Example: price 500, balance 200, not coin-only. The top line
        // leads with the ¥ price, the discount line offers the 200 balance, the pay-type block
        // hides, both buttons show, and btn_buy asks to pay the 300 shortfall.
        mLlContainer.setVisibility(View.VISIBLE);

        // With an unknown balance, btn_buy becomes a refresh button, and onViewClicked turns its
        // click into loadBalance. The price texts are left as they were.
        if (balance == -1) {
            mBtnCharge.setVisibility(View.GONE);
            mTvChargeTag.setVisibility(View.GONE);
            mTvBuyTag.setVisibility(View.GONE);
            mBtnBuy.setText(R.string.refresh_balance);
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension(R.dimen.distance_240);
            return;
        }

        // Shortfall in coins, clamped at 0. For example, balance 800 and price 500 give 0; balance
        // 200 and price 500 give 300.
        int chargeCoins = balance >= price ? 0 : (price - balance);

        //价格
        if (balance >= price) {
            mTvPriceTop.setText(String.format(Locale.CHINA, "%d 书币", price));
            mTvPriceBottom.setText(String.format(Locale.CHINA, "¥ %s", StringUtil.formatHundredths(price)));
        } else {
            // Coin-only builds keep coins as the main figure even on a shortfall; other builds
            // lead with the cash price.
            if (BuildFlags.coinOnlyPayment) {
                mTvPriceTop.setText(String.format(Locale.CHINA, "%d 书币", price));
                mTvPriceBottom.setText(String.format(Locale.CHINA, "¥ %s", StringUtil.formatHundredths(price)));
            } else {
                mTvPriceTop.setText(String.format(Locale.CHINA, "¥ %s", StringUtil.formatHundredths(price)));
                mTvPriceBottom.setText(String.format(Locale.CHINA, "%d 书币", price));
            }
        }

        //支付方式
        if (balance >= price) {
            mTvCoinsPay.setText(String.format(Locale.CHINA, "%d 书币", balance));
            mTvCoinsPay.setTextColor(ResourceUtil.getColor(R.color.color_black_60));
            mTvCoinsDiscount.setVisibility(View.GONE);
        } else {
            if (BuildFlags.coinOnlyPayment) {
                mTvCoinsPay.setText(String.format(Locale.CHINA, "%d 书币", balance));
                mTvCoinsPay.setTextColor(ResourceUtil.getColor(R.color.text_color_red));
                mTvCoinsDiscount.setVisibility(View.GONE);
            } else {
                mTvCoinsPay.setText(String.format(Locale.CHINA, "%d 书币", balance));
                mTvCoinsPay.setTextColor(ResourceUtil.getColor(R.color.color_black_60));
                mTvCoinsDiscount.setText(String.format(Locale.CHINA, "余额抵扣¥ %s", StringUtil.formatHundredths(balance)));
                mTvCoinsDiscount.setVisibility(View.VISIBLE);
            }
        }

        if (balance >= price) {
            //足够支付的余额，显示支付方式
            mFlPayType.setVisibility(View.VISIBLE);
        } else {
            if (BuildFlags.coinOnlyPayment) {
                mFlPayType.setVisibility(View.VISIBLE);
            } else {
                mFlPayType.setVisibility(View.GONE);
            }
        }

        //充值、购买
        if (price == 0) {
            //免费章节，默认显示下载按钮
            mBtnCharge.setVisibility(View.GONE);
            mTvChargeTag.setVisibility(View.GONE);

            mBtnBuy.setText(R.string.download);
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension(R.dimen.distance_240);

            mTvBuyTag.setVisibility(View.GONE);
        } else if (balance >= price) {
            //足够支付的余额
            mBtnCharge.setVisibility(View.GONE);
            mTvChargeTag.setVisibility(View.GONE);

            mBtnBuy.setText(String.format(Locale.CHINA, "支付 %d 书币", price));
            mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension(R.dimen.distance_240);

            mTvBuyTag.setVisibility(View.GONE);
        } else {
            // Coin-only shortfall: a single wide button, which onViewClicked routes to
            // goRecharge(true), with the gift tag under it.
            if (BuildFlags.coinOnlyPayment) {
                mBtnCharge.setVisibility(View.GONE);
                mTvChargeTag.setVisibility(View.GONE);

                mBtnBuy.setText("余额不足 前往充值");
                mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension(R.dimen.distance_240);

                showGiftCoins(mTvBuyTag);
            } else {
                // Mixed shortfall: the charge button opens the recharge plan, while the narrower
                // buy button pays just the shortfall through goRecharge(false).
                mBtnCharge.setVisibility(View.VISIBLE);
                mBtnCharge.setText("充值并购买");
                showGiftCoins(mTvChargeTag);

                mBtnBuy.setText(String.format(Locale.CHINA, "支付 %s 元", StringUtil.formatHundredths(chargeCoins)));
                mBtnBuy.getLayoutParams().width = (int) ResourceUtil.getDimension(R.dimen.distance_168);

                mTvBuyTag.setVisibility(View.GONE);
            }
        }

        mTvTitle.setText(title);
    }

    /**
     * Hides the tag first so an old gift amount is not left showing, then reveals it only when the
     * fetched gift is above 0. Errors are only logged.
     */
    private void showGiftCoins(TextView textView) {
        textView.setVisibility(View.GONE);

        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return PurchaseManager.getInstance().getGiftCoins();
            }
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer > 0) {
                            textView.setText(getString(R.string.present, integer));
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.info(TAG, "obtain gift coin error!");
                    }
                })
                .subscribe();
    }

    public void cancelAndFinish() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger2.info(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        // The stats for this request use chargeCoins from the balance as it was before recharging.
        // Result 1001 re-reads only the credits, not the VIP state, and buys once the new balance
        // covers the price; if the balance is still short, the views are just re-rendered. The
        // success stat fires right away, not after the reload. Other result codes send no stat,
        // and this request code never reaches super.
        if (requestCode == 1000) {
            //支付方式 统计
            HashMap<String, String> map = new HashMap<>();
            map.put("total_price", String.valueOf(price));
            map.put("book_id", String.valueOf(bookId));
            map.put("book_name", String.valueOf(title));
            int chargeCoins = price - balance;
            map.put("charge_coins", String.valueOf(chargeCoins));
            if (resultCode == 1001) {
                //充值成功
                //充值成功，自动购买该书
                addDisposable(
                        Observable.fromCallable(new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                long userId = UserManager.getInstance().getCurrentUserId();

                                com.lanrera.zxbook.user.recharge.CreditsBean bean = PurchaseManager.getInstance().getCredits(userId);
                                if (bean == null) {
                                    return -1;
                                }
                                return bean.totalAmount;
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Integer>() {
                                    @Override
                                    public void accept(Integer integer) throws Exception {
                                        setBalance(integer);
                                        if (balance >= price) {
                                            buyBook2(false);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        Logger2.error(TAG, "onActivityResult loadBalance", e);
                                    }
                                })
                );

                StatsUtils.onEventValue("calc_buy_book_recharge_success", "page_buy_book", map, chargeCoins);
            } else if (resultCode == 1002) {
                StatsUtils.onEventValue("calc_buy_book_recharge_fail", "page_buy_book", map, chargeCoins);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick({R.id.btn_charge, R.id.btn_buy, R.id.iv_close, R.id.top_view})
    public void onViewClicked(View v) {
        // The close icon and the area above the sheet both cancel. The buy button checks in order:
        // VIP, then unknown balance, then enough coins, then shortfall, so VIP status wins over
        // any balance state.
        int id = v.getId();
        if (id == R.id.iv_close) {
            cancelAndFinish();
        } else if (id == R.id.btn_charge) {
            goRecharge(true);
        } else if (id == R.id.btn_buy) {
            if (isFree) {
                downloadBook();
                addToShelf();
                // The VIP path returns RESULT_CANCELED even though the book was shelved and its
                // download started.
                setResult(RESULT_CANCELED);
                finish();
            } else if (balance == -1) {
                loadBalance();
            } else if (balance >= price) {
                buyBook2(false);
            } else {
                //经过 onActivityResult 回调，统计 充值并支付/支付方式
                goRecharge(BuildFlags.coinOnlyPayment);
            }
        } else if (id == R.id.top_view) {
            cancelAndFinish();
        }
    }

    /**
     * Builds a shelf record for the chapter and URL the dialog was opened with. The add runs
     * asynchronously, so the finish() that follows does not wait for it.
     */
    private void addToShelf() {
        BookShelfRecord record = new BookShelfRecord(bookId, title, "", url, 1, chapterId);
        BookShelfManager.getInstance().addRecordAsync(record, userId);
    }
}
