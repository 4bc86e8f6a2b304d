/*
 * Singleton that runs the user's coin, recharge, purchase-info and buying calls against the
 * backend and keeps local copies of their results. The blocking network methods are meant for
 * worker threads, and most of them fall back to a cache when the request fails: coin balances in
 * PreferenceUtil, purchase info in CacheManager, and first-payment flags in its own
 * SharedPreferences. recharge wraps placing the order and paying in an Observable, then marks the
 * user as paid and refreshes the cached balance. Credit and purchase-result listeners are kept in
 * sets that are only touched from the main thread. Batch-discount config is parsed, sorted and
 * memoised in a field that the remote and local loaders share.
 */
package com.lanrera.zxbook.user.purchase;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.cache.CacheCategory;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.config.ConfigService;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.common.pay.PayManager;
import com.lanrera.zxbook.reader.welfare.FreeReadApi;
import com.lanrera.zxbook.reader.welfare.FreeReadInfoBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.OrderBean;
import com.lanrera.zxbook.user.recharge.RechargePlanBean;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class PurchaseManager {
    private static final String TAG = "PurchaseManager";

    /**
     * Created eagerly when the class loads, so AppHelper.getContext() must already return a
     * context the first time anything touches PurchaseManager.
     */
    private static PurchaseManager instance = new PurchaseManager();
    private UserService userService = ApiClient.getInstance().getService(UserService.class);
    /**
     * Preferences file named after the package, used here only for the has_pay_<userId> flags.
     */
    SharedPreferences prefs;
    private Set<CreditsListener> creditsListeners = new HashSet<>();
    private Set<PurchaseResultListener> resultListeners = new HashSet<>();

    public static PurchaseManager getInstance() {
        return instance;
    }

    private PurchaseManager() {
        Context context = AppHelper.getContext();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * 获取金币（同步），网络失败时返回缓存
     *
     * @return 金币明细
     */
    @WorkerThread
    @Nullable
    public CreditsBean getCredits(long localUserId) {
        // On success fetchCreditsFromService has already rewritten the cache, so the cache is read
        // only after a failure or for user id -1, where the key looked up is user_coins_-1.
        CreditsBean credits = fetchCreditsFromService(localUserId);
        if (credits != null) {
            return credits;
        }

        // 网络请求失败返回缓存
        CreditsBean coins = getCachedCredits(localUserId);

        return coins;
    }

    /**
     * 网络获取金币（同步）
     *
     * @return 金币明细，为 null 时表示未登录或请求失败
     */
    @WorkerThread
    public CreditsBean fetchCreditsFromService(long localUserId) {
        // -1 is taken as "no user", and null is returned without sending a request.
        if (localUserId == -1) {
            return null;
        }

        try {
            // Any exception, including one from a null result, is caught and logged below, so
            // callers see null for both a network error and an empty value.
            HttpResultBean<CreditsBean> resultBean = userService.getCredits();
            CreditsBean credits = resultBean.getValue();
            if (credits != null) {
                String creditStr = JsonUtil.toJson(credits);
                // Stored as JSON under user_coins_<id>, the same key getCachedCredits and
                // updateCachedCoins read and rewrite.
                PreferenceUtil.putString("user_coins_" + localUserId, creditStr);
                return credits;
            } else {
                Logger2.error(TAG, "getUserCoinsFromService null");
                return null;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getUserCoinsFromService exception : " + e);
        }

        return null;
    }

    /**
     * 返回本地金币（同步）
     *
     * @return 金币明细
     */
    @WorkerThread
    public CreditsBean getCachedCredits(long localUserId) {
        String key = "user_coins_" + localUserId;
        CreditsBean coins = null;
        // Checking the key first leaves the result null for a user with no cache instead of
        // parsing a missing string.
        if (PreferenceUtil.hasKey(key)) {
            String creditStr = PreferenceUtil.getString(key);
            coins = JsonUtil.fromJson(creditStr, CreditsBean.class);
        }

        return coins;
    }

    /**
     * 获取并缓存充值套餐中赠送的最大金币数
     */
    @WorkerThread
    private int fetchGiftCoinsFromServer() {
        HttpResultBean<RechargePlanBean> planSync = ApiClient
                .getInstance()
                .getService(UserService.class)
                .getRechargePlanSync();
        // Starting at 0 makes the result the largest creditsGift over both package lists, never
        // below 0; for example special gifts 30 and 80 with basic gifts 50 give 80.
        int gift = 0;
        if (planSync.isSuccess() && planSync.getValue() != null) {
            List<RechargePlanBean.PackagesBean> specialPackages = planSync.getValue().specialPackages;
            if (specialPackages != null) {
                // 限定优惠赠送的金币
                for (RechargePlanBean.PackagesBean specialPackage : specialPackages) {
                    if (specialPackage.creditsGift > gift) {
                        gift = specialPackage.creditsGift;
                    }
                }
            }

            // 基础套餐赠送的金币
            List<RechargePlanBean.PackagesBean> basicPackages = planSync.getValue().basicPackages;
            if (basicPackages != null) {
                for (RechargePlanBean.PackagesBean basicPackage : basicPackages) {
                    if (basicPackage.creditsGift > gift) {
                        gift = basicPackage.creditsGift;
                    }
                }
            }
        }
        // Stored even when the request was unsuccessful or both lists were empty, in which case
        // the value is 0; getGiftCoins refetches only on -1, so a stored 0 is returned on later
        // calls without a new request.
        setGiftCoins(gift);

        return gift;
    }

    /**
     * 返回本地缓存的赠送的最大金币数
     *
     * @return -1 如果没有
     */
    @WorkerThread
    private int getCachedGiftCoins() {
        return PreferenceUtil.getInt("gift_coins");
    }

    /**
     * 获取赠送的最大金币数
     */
    @WorkerThread
    public int getGiftCoins() {
        int gift = getCachedGiftCoins();
        // -1 is the "nothing cached" marker described on getCachedGiftCoins; any other value, 0
        // included, is returned as is.
        if (gift == -1) {
            gift = fetchGiftCoinsFromServer();
        }
        return gift;
    }

    /**
     * 缓存赠送的最大金币数
     *
     * @param gift 赠送的最大金币数
     */
    public void setGiftCoins(int gift) {
        PreferenceUtil.putInt("gift_coins", gift);
    }

    /**
     * 更新本地缓存的金币数（同步）
     *
     * @param coins 金币数量
     */
    @WorkerThread
    public void updateCachedCoins(int coins, long localUserId) {
        // Only totalAmount is replaced, so the other cached fields survive; with no cached bean a
        // new one is built holding the coins and zeros for the rest.
        CreditsBean creditsBean = getCachedCredits(localUserId);
        if (creditsBean != null) {
            creditsBean.totalAmount = coins;
        } else {
            creditsBean = new CreditsBean(coins, 0, 0, 0);
        }

        String creditStr = JsonUtil.toJson(creditsBean);
        PreferenceUtil.putString("user_coins_" + localUserId, creditStr);
    }

    public String getLastPayType() {
        return PreferenceUtil.getString("last_pay_type");
    }

    /**
     * 下单并支付，之后记录支付信息并刷新金币缓存
     */
    public Observable<Boolean> recharge(RechargeParam param) {
        // The order request and the payment run inside the callable on the io scheduler once
        // subscribed; an unsuccessful order response becomes an error carrying the server message,
        // and pay is then never called.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpResultBean<OrderBean> resultBean = userService.getOrder(
                        param.paymentType,
                        param.rechargePlanId,
                        param.packageId,
                        param.payAmount,
                        param.credits,
                        param.creditsGift,
                        param.windowId
                );
                if (!resultBean.isSuccess()) {
                    throw new Exception(resultBean.getMessage());
                }

                String query = resultBean.getValue().queryContent;

                // pay runs synchronously here, and its boolean is the single value the Observable
                // emits.
                boolean paySuccess = PayManager.getInstance().pay(param.mPayType, query);

                return paySuccess;
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                try {
                    long localUserId = UserManager.getInstance().getCurrentUserId();
                    // First-payment flag per user, kept in prefs.
                    if (!PurchaseManager.this.hasPaid(localUserId)) {
                        PurchaseManager.this.markPaid(localUserId);
                    }
                    PreferenceUtil.putString("last_pay_type", param.paymentType);

                    PurchaseManager instance = PurchaseManager.getInstance();

                    // 充值后请求成功，刷新缓存
                    CreditsBean oldBean = instance.getCachedCredits(localUserId);
                    CreditsBean newBean = instance.getCredits(localUserId);
                    if (newBean != null) {
                        // If getCredits fell back to the cache, this writes back the same
                        // totalAmount it just read.
                        instance.updateCachedCoins(newBean.totalAmount, localUserId);

                        int old = oldBean == null ? 0 : oldBean.totalAmount;
                        // The expected increase is the paid credits plus the gift credits.
                        reportRechargeResult(old, newBean.totalAmount, param.creditsGift + param.credits);
                    }
                } catch (Throwable e) {
                    // 失败时只记录日志
                    Logger2.error(TAG, "getUserCoins after recharge!", e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    private void reportRechargeResult(int oldCoins, int newCoins, int rechargeCoins) {
        // Example with oldCoins 100 and rechargeCoins 50: new 150 gives match_except, 170 gives
        // more_than_except, 120 gives more_than_cache, 100 gives match_cache and 80 keeps
        // less_than_cache.
        String subType = "less_than_cache";
        if (oldCoins + rechargeCoins == newCoins) {
            subType = "match_except";
        } else if (newCoins > oldCoins + rechargeCoins) {
            subType = "more_than_except";
        } else if (newCoins > oldCoins) {
            subType = "more_than_cache";
        } else if (newCoins == oldCoins) {
            subType = "match_cache";
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("type", subType);
        map.put("charge_coins", String.valueOf(rechargeCoins));

        StatsUtils.onEvent("recharge_coin_result", "unknown", map);
    }

    /**
     * 获取已购买信息
     */
    public static PurchaseInfo getPurchaseInfo(long localUserId, long bookId, boolean cacheFirst) {
        // Both paths return a non-null PurchaseInfo, empty when neither network nor cache has one.
        if (cacheFirst) {
            return getPurchaseInfoCacheFirst(localUserId, bookId);
        } else {
            return getPurchaseInfoServerFirst(localUserId, bookId);
        }
    }

    private static PurchaseInfo getPurchaseInfoCacheFirst(long localUserId, long bookId) {
        // bookId 0 returns an empty PurchaseInfo without touching the cache or the network.
        if (bookId == 0) {
            return new PurchaseInfo();
        }

        // 先找缓存
        PurchaseInfo purchaseInfo = getCachedPurchaseInfo(localUserId, bookId);
        Logger2.debug(TAG, "purchaseInfo from cache: " + purchaseInfo);
        // 没缓存，请求网络
        if (purchaseInfo == null) {
            purchaseInfo = fetchPurchaseInfoFromServer(localUserId, bookId);
            Logger2.debug(TAG, "purchaseInfo from server: " + purchaseInfo);
        }

        return purchaseInfo != null ? purchaseInfo : new PurchaseInfo();
    }

    @NonNull
    public static PurchaseInfo getPurchaseInfoServerFirst(long localUserId, long bookId) {
        if (bookId == 0) {
            return new PurchaseInfo();
        }

        // 先走网络
        PurchaseInfo purchaseInfo = fetchPurchaseInfoFromServer(localUserId, bookId);
        Logger2.debug(TAG, "purchaseInfo from server: " + purchaseInfo);

        // 网络失败，取缓存
        if (purchaseInfo == null) {
            purchaseInfo = getCachedPurchaseInfo(localUserId, bookId);
            Logger2.debug(TAG, "purchaseInfo from cache: " + purchaseInfo);
        }

        return purchaseInfo != null ? purchaseInfo : new PurchaseInfo();
    }

    /**
     * 从网络获取已购买信息
     */
    public static PurchaseInfo fetchPurchaseInfoFromServer(long localUserId, long id) {
        PurchaseInfo purchaseInfo = null;
        try {
            HttpResultBean<PurchaseInfo> resultBean = ApiClient.getInstance().getService(PurchaseService.class).getBookPurchasedInfo(id);
            // A successful response with a null value is turned into an empty PurchaseInfo and
            // cached, so later cache-first lookups for that book skip the network; a failed
            // response or an exception returns null and leaves the cache alone.
            if (resultBean != null && resultBean.isSuccess()) {
                purchaseInfo = resultBean.getValue();
                if (purchaseInfo == null) {
                    purchaseInfo = new PurchaseInfo();
                }
            }

            if (purchaseInfo != null) {
                // Key <userId>_<bookId> in the Purchase category, the same key
                // getCachedPurchaseInfo reads.
                String prefKey = localUserId + "_" + id;
                String infoStr = JsonUtil.toJson(purchaseInfo);
                CacheManager.getInstance().putString(CacheCategory.Purchase, prefKey, infoStr);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getBookPurchaseInfo: bookId = " + id, e);
        }

        return purchaseInfo;
    }

    /**
     * 获取缓存购买信息
     */
    public static PurchaseInfo getCachedPurchaseInfo(long localUserId, long id) {
        String prefKey = localUserId + "_" + id;
        byte[] infoBytes = CacheManager.getInstance().getBytes(CacheCategory.Purchase, prefKey);
        if (infoBytes != null) {
            // Written with putString and read back as bytes, so the bytes are turned into a string
            // before JSON parsing.
            String infoStr = new String(infoBytes);
            return JsonUtil.fromJson(infoStr, PurchaseInfo.class);
        }

        return null;
    }

    /**
     * 购买章节
     *
     * @param bookId     书籍ID
     * @param chapterIds 章节ID
     * @param credits    章节总金币
     * @return 购买结果
     */
    @WorkerThread
    public static PurchaseResult buyChapters(long bookId, long[] chapterIds, long credits, boolean autoBuy) {
        Logger2.info(TAG, "buyChapters() called with: bookId = " + "[" + bookId + "], " +
                "chapterIds = [" + Arrays.toString(chapterIds) + "], price = [" + credits + "], autoBuy = [" + autoBuy + "]");
        HttpResultBean<PurchaseResult> resultBean;
        String source = autoBuy ? "auto" : "active";
        try {
            resultBean = ApiClient.getInstance().getService(PurchaseService.class)
                    .buyChapters(bookId, chapterIds, credits, source);
        } catch (Exception e) {
            Logger2.error(TAG, "buyChapters: ", e);
            // Callers tell the failures apart by code: 1003 when the request throws, 1001 when
            // there is no result or no value.
            throw new PurchaseException(1003);
        }
        if (resultBean == null || resultBean.getValue() == null) {
            Logger2.error(TAG, "buyChapters: error, result null!");
            throw new PurchaseException(1001);
        }

        PurchaseResult result = resultBean.getValue();
        return result;
    }

    /**
     * 购买整本书
     *
     * @return 购买结果
     */
    @WorkerThread
    public static PurchaseResult buyBook(long bizId, long bookId, boolean isAuto) throws PurchaseException {
        // Same error mapping as buyChapters: 1003 if the request throws, 1001 if there is no
        // value.
        HttpResultBean<PurchaseResult> resultBean;

        try {
            resultBean = ApiClient.getInstance().getService(PurchaseService.class).buyBook(bizId, bookId, "active", isAuto);
        } catch (Exception e) {
            Logger2.error(TAG, "buyBook", e);
            throw new PurchaseException(1003);
        }

        if (resultBean == null || resultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        return resultBean.getValue();
    }

    /**
     * Defaults to false until recharge calls markPaid for this user; the flag lives in prefs, not
     * in PreferenceUtil.
     */
    public boolean hasPaid(long userId) {
        return prefs.getBoolean("has_pay_" + userId, false);
    }

    public void markPaid(long userId) {
        prefs.edit().putBoolean("has_pay_" + userId, true).apply();
    }

    @Nullable
    public OrderWelfare getOrderWelfare() throws PurchaseException {
        try {
            // Any failure, including a null result, ends in the catch and becomes code 1005; a
            // successful response can still give a null value.
            HttpResultBean<OrderWelfare> result = ApiClient.getInstance().getService(PurchaseService.class).getOrderWelfare();
            return result.getValue();
        } catch (Exception e) {
            Logger2.error(TAG, "getExclusiveWelfare: fail", e);
            throw new PurchaseException(1005);
        }
    }

    @Nullable
    public FreeReadInfoBean getFreeReadInfo() {
        FreeReadInfoBean bean = null;
        try {
            // Failures are only logged, and null is returned instead of throwing.
            HttpResultBean<FreeReadInfoBean> result = ApiClient.getInstance().getService(FreeReadApi.class).getFreeReadWinInfo();
            if (result != null && result.getValue() != null) {
                bean = result.getValue();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getFreeReadInfo fail : " + e);
        }
        return bean;
    }

    @Nullable
    public PurchaseResult buyExclusiveWelfare(long bizId, long bookId, long welfareId, long credits) throws PurchaseException {
        HttpResultBean<PurchaseResult> resultBean;

        try {
            // Code 1005 when the request throws and 1001 when there is no result or value; the two
            // methods below use the same mapping and differ only in the service call.
            resultBean = ApiClient.getInstance().getService(PurchaseService.class).buyExclusiveWelfare(bizId, bookId, welfareId, "active", credits, true);
        } catch (Exception e) {
            Logger2.error(TAG, "getExclusiveWelfare: fail", e);
            throw new PurchaseException(1005);
        }

        if (resultBean == null || resultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        return resultBean.getValue();
    }

    @Nullable
    public PurchaseResult buyRedeemWelfare(long bizId, long bookId, long welfareId, long credits) throws PurchaseException {
        HttpResultBean<PurchaseResult> resultBean;

        try {
            // Same error mapping as buyExclusiveWelfare.
            resultBean = ApiClient.getInstance().getService(PurchaseService.class).buyRedeemWelfare(bizId, bookId, welfareId, "active", credits, true);
        } catch (Exception e) {
            Logger2.error(TAG, "getExclusiveWelfare: fail", e);
            throw new PurchaseException(1005);
        }

        if (resultBean == null || resultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        return resultBean.getValue();
    }

    @Nullable
    public PurchaseResult buyConpusWelfare(long bizId, long bookId, long welfareId, long credits) throws PurchaseException {
        HttpResultBean<PurchaseResult> resultBean;

        try {
            // Same error mapping as buyExclusiveWelfare.
            resultBean = ApiClient.getInstance().getService(PurchaseService.class).buyConpusWelfare(bizId, bookId, welfareId, "active", credits, true);
        } catch (Exception e) {
            Logger2.error(TAG, "buyConpusWelfare: fail", e);
            throw new PurchaseException(1005);
        }

        if (resultBean == null || resultBean.getValue() == null) {
            throw new PurchaseException(1001);
        }

        return resultBean.getValue();
    }

    /**
     * 章节是否需要付费
     */
    public boolean isContentLocked(long bizId, long bookId, long chapterId) {
        // Every uncertain outcome counts as locked: code 4500, a list not holding exactly one
        // entry, or any exception, including one from a null value.
        try {
            String chapterIdsStr = String.valueOf(chapterId);
            HttpResultBean<List<ContentUrl>> resultBean = ApiClient
                    .getInstance()
                    .getService(BookApiService.class)
                    .getBookContentUrl(bizId, bookId, chapterIdsStr, true);

            if (resultBean.getCode() == 4500) {
                return true;
            }

            List<ContentUrl> urls = resultBean.getValue();
            if (urls.size() != 1) {
                return true;
            }

            return urls.get(0).needBuy;
        } catch (Exception e) {
            Logger2.error(TAG, "getContentUrls", e);
            return true;
        }
    }

    /**
     * 章节是否都需要付费
     */
    public boolean isAnyContentLocked(long bizId, long bookId, long[] chapterIds) {
        try {
            String chapterIdsStr = Arrays.toString(chapterIds);
            // Strips the brackets from Arrays.toString; for example {3, 4, 5} becomes "3, 4, 5",
            // which is sent as the chapter id list.
            chapterIdsStr = chapterIdsStr.substring(1, chapterIdsStr.length() - 1);

            HttpResultBean<List<ContentUrl>> resultBean = ApiClient
                    .getInstance()
                    .getService(BookApiService.class)
                    .getBookContentUrl(bizId, bookId, chapterIdsStr, true);
            if (resultBean.getCode() == 4500) {
                return true;
            }
            List<ContentUrl> urls = resultBean.getValue();
            // A count that differs from the requested ids is treated as locked.
            if (urls.size() != chapterIds.length) {
                return true;
            }

            // Returns true only when every returned chapter needs buying; for ids {3, 4, 5} with
            // chapter 4 free the result is false.
            for (ContentUrl url : urls) {
                if (!url.needBuy) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            Logger2.error(TAG, "getContentUrls", e);
            return true;
        }
    }

    public static HashMap<String, String> fetchConfigs(List<String> keyList) throws Exception {
        ConfigService configService = ApiClient.getInstance().getService(ConfigService.class);
        HttpResultBean<HashMap<String, String>> resultBean = configService.loadSpecificConfig(keyList);
        // An unsuccessful response becomes an exception carrying the server message; a successful
        // one may still hold a null map, which getBatchDiscounts checks.
        if (resultBean.isSuccess()) {
            return resultBean.getValue();
        } else {
            throw new Exception(resultBean.getMessage());
        }
    }

    @Nullable
    public List<BatchDiscount> getBatchDiscounts() {
        List<BatchDiscount> discounts = null;
        try {
            String batchDiscountKey = Config.BATCH_DISCOUNT.getKey();
            // Remote config is tried first; any exception is printed and falls through to the
            // local fallback below.
            HashMap<String, String> stringStringHashMap = fetchConfigs(Collections.singletonList(batchDiscountKey));
            if (stringStringHashMap != null) {
                String discountsStr = stringStringHashMap.get(batchDiscountKey);
                if (discountsStr != null) {
                    discounts = PurchaseManager.getInstance().parseBatchDiscounts(discountsStr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no remote list the memoised or local config is used; a remote list replaces the
        // memo, so later loadBatchDiscounts calls return it.
        if (discounts == null) {
            discounts = loadBatchDiscounts();
        } else {
            batchDiscounts = discounts;
        }

        return discounts;
    }

    /***********************************************************************************************
     *********************************************    Coin    **************************************
     **********************************************************************************************/
    public interface CreditsListener {
        void onCreditsChanged(CreditsBean bean);
    }

    @MainThread
    public void addCreditsListener(@NonNull CreditsListener listener) {
        creditsListeners.add(listener);
    }

    @MainThread
    public void removeCreditsListener(@NonNull CreditsListener listener) {
        creditsListeners.remove(listener);
    }

    /**
     * Calls listeners synchronously on the calling thread, which refreshUserCoins makes the main
     * thread.
     */
    private void notifyCreditsListeners(CreditsBean bean) {
        for (CreditsListener listener : creditsListeners) {
            listener.onCreditsChanged(bean);
        }
    }

    /**
     * 请求账户金币，返回后会通知监听者
     */
    @SuppressLint("CheckResult")
    @MainThread
    public void refreshUserCoins() {
        // The fetch runs on io and delivery on main; RxJava 2 rejects a null from map with a
        // NullPointerException, so a failed fetch or id -1 goes to the error consumer and
        // listeners only ever receive a non-null bean.
        Observable.just(true).subscribeOn(Schedulers.io()).map(new Function<Boolean, CreditsBean>() {
            @Override
            public CreditsBean apply(Boolean aBoolean) throws Exception {
                long localUserId = UserManager.getInstance().getCurrentUserId();
                return fetchCreditsFromService(localUserId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<CreditsBean>() {
            @Override
            public void accept(CreditsBean creditsBean) throws Exception {
                notifyCreditsListeners(creditsBean);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error(TAG, "updateUserCoins error: ", throwable);
            }
        });
    }

    /***********************************************************************************************
     *********************************************    Purchase    **********************************
     **********************************************************************************************/
    @MainThread
    public void addResultListener(PurchaseResultListener listener) {
        resultListeners.add(listener);
    }

    @MainThread
    public void removeResultListener(PurchaseResultListener listener) {
        resultListeners.remove(listener);
    }

    @MainThread
    public void notifyResult(int resultCode) {
        // Passes resultCode unchanged to each registered listener.
        for (PurchaseResultListener listener : resultListeners) {
            listener.onResult(resultCode);
        }
    }

    /**
     * Memoised discount list shared by getBatchDiscounts and loadBatchDiscounts, reset only by
     * clearBatchDiscountCache.
     */
    private List<BatchDiscount> batchDiscounts;

    public List<BatchDiscount> loadBatchDiscounts() {
        // Once set, the Config value is not read again until the cache is cleared.
        if (batchDiscounts != null) {
            return batchDiscounts;
        }

        String discountsStr = Config.BATCH_DISCOUNT.getValue();
        // A missing config returns null without memoising, so the next call reads Config again.
        if (discountsStr == null) {
            return null;
        }

        batchDiscounts = parseBatchDiscounts(discountsStr);
        return batchDiscounts;
    }

    public void clearBatchDiscountCache() {
        batchDiscounts = null;
    }

    @Nullable
    private List<BatchDiscount> parseBatchDiscounts(String strDiscounts) {
        List<BatchDiscount> discounts = JsonUtil.fromJsonType(strDiscounts, new TypeToken<List<BatchDiscount>>() {
        }.getType());
        if (discounts == null) {
            return null;
        }

        // Sorted ascending by chapterSize, then each size is raised by one; for example sizes 20
        // and 10 become 11 and 21. Each parse builds fresh objects from JSON, so a list is only
        // incremented once.
        Collections.sort(discounts, (o1, o2) -> o1.chapterSize - o2.chapterSize);
        for (BatchDiscount discount : discounts) {
            // 章节数 +1
            discount.chapterSize = discount.chapterSize + 1;
        }

        return discounts;
    }
}
