/*
 * Drives a screen for buying and downloading chapters in bulk. It loads a book's catalog, splits
 * it into 20-chapter groups, tracks which chapters the user has marked, prices that marking with
 * discounts, and then buys, downloads or sends the user to recharge. loadCatalog must finish
 * first, since it fills the chapter list, book, user id, VIP flag, balance and batch discount
 * tiers that later methods read. Marking lives on each ChapterItem's locked flag, and the marking
 * methods skip chapters whose expanded flag buildGroups set from the cached chapter ids.
 * updateSummary turns the flags into the paid list, download list and price that onBuyClick and
 * buySelected use, so it must run after any marking change.
 */
package com.lanrera.zxbook.book.download;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ThreadUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.BatchDiscount;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookException;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.book.catalog.ReaderCatalogActivity;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseException;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.recharge.CreditsBean;
import com.lanrera.zxbook.user.recharge.RechargePlanActivity;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DownloadPresenter {
    /**
     * Header and chapter groups from the last successful load, assigned in doOnNext once the
     * worker has returned them.
     */
    public List<DownloadExpandableAdapter.DownloadGroup> chapterGroups;
     BookDetailChargeBean book;
     /**
      * Credit total read in buildGroups, 0 when no credits record comes back; compared with price
      * in onBuyClick.
      */
     long balance;
    /**
     * Chapters of every non-header group in catalog order, the list all marking and pricing loops
     * walk; loadCatalog refills this same list object rather than replacing it.
     */
    List<ChapterItem> chapters = new ArrayList<>();
     /**
      * Index in chapters where selectChapters starts counting; -1 while no target has been found.
      */
     int targetIndex = -1;
     ChapterItem targetChapter;
     /**
      * Number of chapters needing purchase, counted only when the user is not VIP, so it stays 0
      * for VIP; getDiscountHint uses it as the ceiling for offering the next tier.
      */
     int selectedCount = 0;
     /**
      * Chapters needing purchase from the target to the end of the list, as traced in
      * locateTarget.
      */
     int targetOffset = 0;
     boolean isVip;
    /**
     * Marked chapters that need purchase, rebuilt by updateSummary; sumPrice adds up their prices.
     */
    List<ChapterItem> selectedChapters = new ArrayList<>();
     /**
      * Every marked chapter, paid or not, rebuilt by updateSummary; buySelected downloads these.
      */
     List<ChapterItem> unboughtChapters = new ArrayList<>();
  //已选择的最后一章  
 ChapterItem lastSelected;
    /**
     * Rate picked by the last updateSummary, on a scale where 100 means no discount.
     */
    private int discount;
    /**
     * Stats for the current purchase, set by putStatParams; getStatParams hands out copies.
     */
    protected HashMap<String, String> statParams;
    long userId;
    private long bookId;
    /**
     * Payable amount after discount from updateSummary; a failed purchase replaces it with the
     * server's price.
     */
    private int price;
    /**
     * Undiscounted sum of the paid chapters' prices.
     */
    private int originPrice;
    private List<BatchDiscount> batchDiscounts;
     DownloadContract.View2 view;

    public DownloadPresenter(DownloadContract.View2 view) {
        this.view = view;
    }

    /**
     * The worker callable fetches the discount tiers, catalog, book detail and current user, and
     * throws when any of them is null; that error reaches doOnError, which dismisses the loading
     * dialog, while the final subscriber ignores both values and errors. userId and isVip are set
     * before buildGroups because it reads both.
     */
    public void loadCatalog(long bookId, long chapterId, boolean forceRefresh) {
        this.bookId = bookId;
        view.showDialog(Observable.fromCallable((Callable<List<DownloadExpandableAdapter.DownloadGroup>>) () -> {
            batchDiscounts = PurchaseManager.getInstance().getBatchDiscounts();
            CatalogBean catalog = BookManager.getInstance().getCatalog(bookId, forceRefresh);
            if (catalog == null) {
                throw new RuntimeException("目录为空！");
            }
            catalog.book = BookManager.getInstance().getBookDetail(bookId, forceRefresh);
            if (catalog.book == null) {
                throw new AndroidRuntimeException("book is null");
            }

            // Called on the IO thread, before the book field is assigned.
            view.showChargeInfo(catalog.book);
            book = catalog.book;
            User currentUser = UserManager.getInstance().getCurrentUser();
            if (currentUser == null) {
                throw new RuntimeException("用户未登录");
            }

            userId = currentUser.id;
            isVip = UserManager.getInstance().checkVipStatus(true, currentUser.id);
            List<DownloadExpandableAdapter.DownloadGroup> chapterGroups = buildGroups(catalog, bookId);
            List<ChapterItem> chapters = new ArrayList<>();
            for (DownloadExpandableAdapter.DownloadGroup chapterGroup : chapterGroups) {
                // Header groups are skipped, so indexes in the flat list count chapters only.
                if (!chapterGroup.isVolume && chapterGroup.chapters != null) {
                    chapters.addAll(chapterGroup.chapters);
                }
            }
            this.chapters.clear();
            this.chapters.addAll(chapters);
            // Uses the same flat list just copied into chapters, so targetIndex indexes that
            // field.
            locateTarget(chapters, chapterId);
            return chapterGroups;
        }).subscribeOn(Schedulers.io()).compose(new LoadingTransformer<>(view.getDialogBuilder())).doOnNext(groups -> {
            chapterGroups = groups;
            // needHideDiscount ends true only when the book has no own rate (0 or 100) and
            // targetOffset exceeds the first tier's chapter size; for example, rate 100 with a
            // first tier of 10 chapters gives true for 25 paid chapters after the target and false
            // for 8.
            boolean needHideDiscount = book.discountRate == 0 || book.discountRate == 100;
            if (needHideDiscount) {
                List<BatchDiscount> batchDiscounts = getBatchDiscounts();
                if (batchDiscounts != null && batchDiscounts.size() > 0 && targetOffset > batchDiscounts.get(0).chapterSize) {
                    needHideDiscount = true;
                } else {
                    needHideDiscount = false;
                }
            }

            view.showMessage(book.name, needHideDiscount);
        }).doOnError((Consumer<Throwable>) error -> {
            Logger2.info("DownloadPresenter", "accept: show error!");
            view.getDialogBuilder().dismissLoadingOnError();
        }).subscribe(groups -> { }, (Consumer<Throwable>) error -> { }));
    }

    /**
     * With an id of -1 or 0, the target is the first chapter whose expanded flag is false;
     * otherwise it is the chapter whose timestamp equals the id. Trace for a non-VIP user asking
     * for the second of [paid, paid, free, paid]: at index 0 targetIndex is -1, so the offset
     * becomes 1; at index 1 the offset resets to 0 and then counts to 1; at index 3 it reaches 2.
     * If the id never matches, the offset counts every paid chapter.
     */
    private void locateTarget(List<ChapterItem> chapters, long targetChapterId) {
        boolean vipMode = isVip;
        for (int i = 0; i < chapters.size(); i++) {
            ChapterItem item = chapters.get(i);
            if (targetChapterId == -1 || targetChapterId == 0) {
                if (targetIndex == -1) {
                    //首选未缓存的章节
                    if (!item.isExpanded()) {
                        targetIndex = i;
                        targetOffset = 0;
                    }
                }
            } else if (targetChapterId == item.getTimestamp()) {
                //首选用户点击的章节
                targetIndex = i;
                targetChapter = item;
                targetOffset = 0;
            }
            if (item.needsPurchase() && !vipMode) {
                //selectedCount需要为真正收费的章节数量（不包括vip并且没有未购买的章节）
                selectedCount++;
                // While no target has been found, targetIndex is -1, so every paid chapter so far
                // is counted until the reset at the target.
                if (i >= targetIndex) {
                    targetOffset++;
                }
            }
        }
    }

    /**
     * Reads userId and isVip, so loadCatalog sets those first; also sets balance as a side effect.
     */
    @NonNull
    @WorkerThread
    private List<DownloadExpandableAdapter.DownloadGroup> buildGroups(CatalogBean catalog, long bookId) {
        List<DownloadExpandableAdapter.DownloadGroup> groups = new ArrayList<>();
        List<CatalogBean.ChapterBean> chapters = catalog.chapters;
        // A flat chapter list in the catalog replaces any volumes with a single volume named 正文
        // holding all of them.
        if (chapters != null) {
            CatalogBean.VolumeBean volume = new CatalogBean.VolumeBean();
            volume.chapters = chapters;
            volume.name = "正文";
            catalog.volumes = new ArrayList<>(1);
            catalog.volumes.add(volume);
        }
        long userId = this.userId;
        CreditsBean userCredits = PurchaseManager.getInstance().getCredits(userId);
        balance = userCredits != null ? userCredits.totalAmount : 0;
        PurchaseInfo purchaseInfo = PurchaseManager.getPurchaseInfoServerFirst(userId, bookId);
        List<Long> cachedIds = BookManager.getInstance().getCachedChapterIds(userId, bookId, catalog, false);
        // Each volume yields one header group followed by chapter groups of up to 20, with
        // numbering restarting at 1 per volume.
        for (CatalogBean.VolumeBean volume : catalog.volumes) {
            List<CatalogBean.ChapterBean> cs = volume.chapters;
            //group by volume, also by size so that each group has 20 chapters;
            DownloadExpandableAdapter.DownloadGroup volumeItem = new DownloadExpandableAdapter.DownloadGroup(view);
            volumeItem.title = volume.name;
            volumeItem.isVolume = true;
            groups.add(volumeItem);
            List<ChapterItem> groupChapters = new ArrayList<>();
            DownloadExpandableAdapter.DownloadGroup group = new DownloadExpandableAdapter.DownloadGroup(view);
            group.chapters = groupChapters;

            int count = 0;
            // VIP users get every chapter unlocked.
            boolean unlock = isVip;
            for (int i = 0; i < cs.size(); i++) {
                CatalogBean.ChapterBean c = cs.get(i);
                ChapterItem chapter = new ChapterItem();
                chapter.setSummary(c.name);
                // The timestamp holds the chapter id; toIds, toIdArray and the plan-based methods
                // read ids back from it.
                chapter.setTimestamp(c.id);
                chapter.chapterId = c.id;
                chapter.setPrice(c.price);
                chapter.bought = purchaseInfo.hasBuyChapter(c.inBookIdx);
                chapter.setExpanded(cachedIds.contains(c.id));
                chapter.setUnlocked(unlock);
                groupChapters.add(chapter);
                count++;
                if (count == 20) {
                    DownloadExpandableAdapter.DownloadGroup g = new DownloadExpandableAdapter.DownloadGroup(view);
                    g.chapters = groupChapters;
                    int expandSize = 20;
                    // At i = 19 this gives "1-20 章", at i = 39 "21-40 章".
                    g.title = String.format("%s-%s 章", i - expandSize + 2, i + 1);
                    g.isVolume = false;
                    groups.add(g);
                    groupChapters = new ArrayList<>();
                    count = 0;
                }
            }

            //还有没装完的
            if (count != 0) {
                DownloadExpandableAdapter.DownloadGroup remainderGroup = new DownloadExpandableAdapter.DownloadGroup(view);
                int expandSize = 20;
                // For 45 chapters, 45 / 20 * 20 + 1 = 41, giving "41-45 章".
                remainderGroup.title = String.format("%s-%s 章", cs.size() / expandSize * expandSize + 1, cs.size());
                remainderGroup.isVolume = false;
                remainderGroup.chapters = groupChapters;
                groups.add(remainderGroup);
            }
        }

        return groups;
    }

    /**
     * Clears the marks, then marks only the chapters that do not need purchase, again skipping
     * those flagged expanded.
     */
    public void invertSelection() {
        clearSelection();
        for (ChapterItem chapter : chapters) {
            if (chapter.isExpanded()) {
                continue;
            }
            chapter.setLocked(!chapter.needsPurchase());
        }
    }

    /*
    我们的参考值是targetIndex，我们从targetIndex开始往后面加数，如果加到最大值都无法达到总共count个， 就只能到最后一张了
     */
    public void selectChapters(int maxCount) {
        // Integer.MAX_VALUE marks everything. Otherwise marking runs forward from the target
        // (index 0 when none) and counts only chapters needing purchase, so free chapters in
        // between are marked without using up the count; with maxCount 2 and [free, paid, free,
        // paid, paid] after the target, the first four are marked. Chapters before the target stay
        // unmarked.
        if (maxCount == Integer.MAX_VALUE) {
            selectAll();
        } else {
            clearSelection();
            int startIndex = Math.max(0, targetIndex);
            int count = maxCount;
            for (int i = startIndex, n = chapters.size(); i < n && count > 0; i++) {
                ChapterItem chapter = chapters.get(i);
                if (!chapter.isExpanded()) {
                    chapter.setLocked(true);
                    if (chapter.needsPurchase()) {
                        count--;
                    }
                }
            }
        }
    }

    /**
     * Chapters flagged expanded keep whatever locked state they had.
     */
    public void clearSelection() {
        for (ChapterItem chapter : chapters) {
            if (chapter.isExpanded()) {
                continue;
            }
            chapter.setLocked(false);
        }
    }

    /**
     * The argument is not read; the branch depends only on isAllSelected. Refreshes the summary
     * afterwards.
     */
    public void toggleSelectAll(boolean needsPurchase) {
        if (isAllSelected()) {
            clearSelection();
        } else {
            selectAll();
        }
        updateSummary();
    }

    private void selectAll() {
        for (ChapterItem chapter : chapters) {
            if (chapter.isExpanded()) {
                continue;
            }
            chapter.setLocked(true);
        }
    }

    /**
     * Ignores chapters flagged expanded, so an empty list or one where every chapter is expanded
     * counts as all selected.
     */
    public boolean isAllSelected() {
        for (ChapterItem chapter : chapters) {
            if (chapter.isExpanded()) {
                continue;
            }
            if (!chapter.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads only the cached credits; a null record keeps the old balance and skips the summary
     * refresh.
     */
    public void refreshBalance() {
        if (balance != -1) {
            CreditsBean credits = PurchaseManager.getInstance().getCachedCredits(userId);
            if (credits != null) {
                balance =  credits.totalAmount;
                updateSummary();
            }
        }
    }

    /**
     * price comes from the last updateSummary. When it exceeds the balance, the recharge screen
     * gets the shortfall, for example price 500 and balance 320 gives 180, with a source tag of
     * reader when opened from the reader or its catalog.
     */
    public void onBuyClick(Activity activity) {
        if (balance < price) {
            boolean fromReader = activity instanceof ReaderActivity || activity instanceof ReaderCatalogActivity;
            RechargePlanActivity.startWithCredits(activity, 2, fromReader ? "reader" : "normal", this.price - (int) this.balance);
        } else {
            view.setButtonEnabled(false);
            buySelected();
        }
    }

    private void buySelected() {
        // Copies are taken so later summary updates cannot change the lists being bought or
        // downloaded.
        List<ChapterItem> toBuy = new ArrayList<>(selectedChapters);
        List<ChapterItem> toDownload = new ArrayList<>(unboughtChapters);
        // When the book forbids buying, the paid chapters are dropped from both lists and only
        // free marked chapters remain to download.
        if (!toBuy.isEmpty() && book.buyDisabled) {
            toDownload.removeAll(toBuy);
            toBuy.clear();
            ToastUtil.showShortToast(Config.BUY_DISABLE_TIPS.getValue());
        }
        putStatParams(toBuy.size(), toDownload.size(), originPrice, price, discount);
        // A non-zero price goes through purchase; the download list is handed on and runs only if
        // the purchase succeeds.
        if (this.price != 0) {
                buyChapters(book.id, toIdArray(toBuy), toIds(toDownload), this.price);
        } else {
            if (!toDownload.isEmpty()) {
                downloadChapters(toIds(toDownload),
                        getStatParams());
            } else {
                ToastUtil.showLongToast("没有可下载章节");
                // Re-enabled here because nothing else will run to finish the screen.
                view.setButtonEnabled(true);
            }
        }
    }

    /**
     * The purchase runs on an IO thread and returns the ids to download; a failed result clears
     * that list, so the main-thread subscriber only adds the book to the shelf. A thrown error
     * goes to handleError instead.
     */
    private void buyChapters(long bookId, long[] ids, List<Long> toDownload, int price) {
        Observable.fromCallable((Callable<List<Long>>) () -> {
            final PurchaseResult result = PurchaseManager.buyChapters(bookId, ids, price, false);
            if (result.success) {
                // 3301 is passed as the view's result on success; its meaning is defined by the
                // receiver.
                view.setResult(3301);
                PurchaseManager.getInstance().updateCachedCoins(result.remainingCredits, userId);
                StatsUtils.onEventValue("calc_buy_chapters_success", "page_buy_chapters", getStatParams(),this.price);

            } else {
                // Toast, view update and the server price change are posted to the UI thread
                // because this callable runs on the IO thread.
                ThreadUtil.runOnUiThread(() -> {
                    if (!TextUtils.isEmpty(result.message)) {
                        ToastUtil.showShortToast(result.message);
                    }
                    view.onPurchaseResult(result);
                    this.price = result.serverPrice;
                });
                StatsUtils.onEventValue("calc_buy_chapters_fail", "page_buy_chapters",getStatParams(),this.price);
                toDownload.clear();
            }
            return toDownload;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                (Consumer<List<Long>>) chapterIds -> {
                    if (!chapterIds.isEmpty()) {
                        // downloadChapters also adds to the shelf and finishes the view.
                        addToShelf();
                       downloadChapters(chapterIds, getStatParams());
                        view.finish();
                    } else {
                        addToShelf();
                    }
                }, (Consumer<Throwable>) t -> {
                    handleError(t, getStatParams());
                }
        );
    }

    /**
     * Finishes the view before choosing a message. A BookException shows its own message when it
     * has one; a PurchaseException records a failure stat only if paid chapters were marked.
     */
    private void handleError(Throwable t, HashMap<String, String> statParams) {
        view.finish();
        String message;
        if (t instanceof BookException) {
            if (!TextUtils.isEmpty(t.getMessage())) {
                message = t.getMessage();
            } else {
                message = "下载失败";
            }
        } else if (t instanceof PurchaseException) {
            if (!selectedChapters.isEmpty()) {
                StatsUtils.onEventValue("calc_buy_chapters_fail", "page_buy_chapters",statParams,price);
            }
            message = "购买出错";
        } else {
            Logger2.error("DownloadPresenter", "download fail!", t);
            message = "下载失败";
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showShortToast(message);
        }
    }

    /**
     * Needs book to be loaded, as it reads its fields directly.
     */
    protected void addToShelf() {
        BookShelfRecord bookShelfRecord = new BookShelfRecord(book.id, book.name, "", book.coverUrl, 1, book.lastChapterInBookIdx);
        BookShelfManager.getInstance().addRecord(bookShelfRecord, userId);
        StatsUtils.reportAddBookShelfClick(book.id, book.name, "download", "download");
    }

    /**
     * Rebuilds both chapter lists from the locked flags, then prices the paid ones. The order
     * matters: sumPrice reads selectedChapters, so they must be refilled first.
     */
    public void updateSummary() {
        updateBoundaries();
        List<ChapterItem> toBuy = new ArrayList<>();
        List<ChapterItem> toDownload = new ArrayList<>();
        for (ChapterItem chapter : chapters) {
            if (chapter.isLocked()) {
                toDownload.add(chapter);
                if (chapter.needsPurchase()) {
                    toBuy.add(chapter);
                }
            }
        }
        selectedChapters.clear();
        selectedChapters.addAll(toBuy);
        unboughtChapters.clear();
        unboughtChapters.addAll(toDownload);
        int price = sumPrice();
        List<BatchDiscount> batchDiscounts = getBatchDiscounts();
        // A book rate of 0 or a missing book falls back to 100, meaning no discount.
        int chapterDiscount = book != null && book.discountRate != 0 ? book.discountRate : 100;
        int chosenDiscount = findDiscountRate(toBuy, chapterDiscount, batchDiscounts);

        // The discount is applied only for rates strictly between 0 and 100; otherwise the payable
        // price equals the plain sum.
        int percent = chosenDiscount < 100 && chosenDiscount > 0 ? NumberFormatUtil.percentOf(price, chosenDiscount) : price;
        int price2 = percent;
        this.discount = chosenDiscount;
        this.price = price2;
        this.originPrice = price;
        CharSequence discountText = getDiscountText(chapterDiscount, batchDiscounts);
        // selectedCount is the paid chapter total from locateTarget, while toBuy.size() is what is
        // marked now.
        String discountHint = getDiscountHint(this.selectedCount, toBuy.size(), batchDiscounts, chapterDiscount);
        view.updateSummary(toBuy.size(), toDownload.size(), discountText, discountHint, price, price2, chosenDiscount, balance, userId);
    }

    /**
     * Records the first and last marked chapters in list order, skipping those flagged expanded;
     * both stay null when nothing is marked.
     */
    private void updateBoundaries() {
        firstSelected = null;
        lastSelected = null;
        for (ChapterItem chapter : chapters) {
            if (chapter.isExpanded()) {
                continue;
            }
            if (chapter.isLocked()) {
                if (firstSelected == null) {
                    firstSelected = chapter;
                }
                lastSelected = chapter;
            }
        }
    }

    @Nullable
    protected CharSequence getDiscountText(int chapterDiscount, List<BatchDiscount> batchDiscounts) {

        return DiscountUtils.formatDiscountText(chapterDiscount, batchDiscounts);
    }

    /**
     * Returns null when there are no tiers or no discount applies. If a next tier exists and its
     * chapter size is below the paid chapter total, the hint gives the chapters still needed; for
     * example, a tier of 10 with 4 marked gives 6. Otherwise it shows the current rate.
     */
    @Nullable
     protected String getDiscountHint(int selectedCount, int targetCount, List<BatchDiscount> batchDiscounts, int chapterDiscount) {
        String msg = null;
        if (batchDiscounts == null) {
            return null;
        }
        BatchDiscount currentBatchDiscount = DiscountUtils.findLastDiscount(targetCount, chapterDiscount, batchDiscounts);
        BatchDiscount nextBatchDiscount = DiscountUtils.findNextDiscount(targetCount, chapterDiscount, batchDiscounts);

        Context context = view.getContext();
        if (nextBatchDiscount != null && nextBatchDiscount.chapterSize < selectedCount) {
            msg = String.format(context.getString(R.string.next_discount), nextBatchDiscount.chapterSize - targetCount, nextBatchDiscount.getStrDiscount());
        } else if (currentBatchDiscount != null || chapterDiscount != 100) {
            // Takes the lower of the batch and book rates, then divides by ten for display: 85
            // becomes 8.5 and 80 becomes 8 under the "#.#" pattern.
            int discount = currentBatchDiscount != null && currentBatchDiscount.discountRate < chapterDiscount ? currentBatchDiscount.discountRate : chapterDiscount;
            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            Float f = discount / 10F;
            String str = decimalFormat.format(f);
            msg = String.format(context.getString(R.string.current_discount), String.valueOf(str));
        }
        return msg;
    }

    /**
     * Sums selectedChapters, so it reflects the marks only after updateSummary has refilled that
     * list.
     */
    private int sumPrice() {

        int price = 0;
        for (ChapterItem item : selectedChapters) {
            price += item.getPrice();
        }
        return price;
    }

    /**
     * The tier is picked by how many marked chapters need purchase; with no tiers or no matching
     * tier the book rate is used.
     */
    private int findDiscountRate(List<ChapterItem> selectedChapters, int commonDiscount, List<BatchDiscount> batchDiscounts) {
        BatchDiscount batchDiscount = batchDiscounts != null ? DiscountUtils.findLastDiscount(selectedChapters.size(), commonDiscount, batchDiscounts) : null;
        return batchDiscount != null ? batchDiscount.discountRate : commonDiscount;
    }



    /**
     * A missing book falls back to a plain download by ids; otherwise the shelf record and
     * download are handed to BookManager together. Finishes the view either way.
     */
    protected void downloadChapters(List<Long> chapterIds, HashMap<String, String> statParams) {
        addToShelf();
        StatsUtils.onEvent("download_chapters", "page_buy_chapters",statParams);
        if (book == null) {
            BookManager.getInstance().downloadChapters(userId, bookId, "", chapterIds);
        } else {
            BookShelfRecord shelfRecord = new BookShelfRecord(book.id, book.name, "", book.coverUrl, 1, book.lastChapterInBookIdx);
            BookManager.getInstance().addToShelfAndDownloadChapters(userId, shelfRecord, chapterIds);
        }
        view.finish();
    }

    /**
     * total_price is taken from the price field, not from the argument.
     */
    protected void putStatParams(int chapters_number, int download_chapters, long originPrice, long total_price, int discount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("total_price", String.valueOf(this.price));
        params.put("book_id", String.valueOf(book.id));
        params.put("book_name", String.valueOf(book.name));
        params.put("chapters_number", String.valueOf(chapters_number));
        params.put("discount", String.valueOf(discount));
        params.put("download_chapters", String.valueOf(download_chapters));
        params.put("origin_price", String.valueOf(originPrice));
        this.statParams = params;
    }

    /**
     * Copying a null map throws a NullPointerException, so putStatParams must have run first.
     */
    public HashMap<String, String> getStatParams() {
        return new HashMap<>(statParams);
    }

    /**
     * Ids come from each item's timestamp, which buildGroups set to the chapter id.
     */
    @NonNull
    protected List<Long> toIds(@NonNull List<ChapterItem> items) {
        List<Long> ids = new ArrayList<>(items.size());
        for (ChapterItem item : items) {
            ids.add(item.getTimestamp());
        }
        return ids;
    }

    protected long[] toIdArray(@NonNull List<ChapterItem> items) {
        long[] result = new long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ChapterItem chapter = items.get(i);
            result[i] = chapter.getTimestamp();
        }
        return result;
    }

    ChapterItem firstSelected;

    public ChapterItem getFirstSelected() {
        return firstSelected;
    }

    public ChapterItem getLastSelected() {
        return lastSelected;
    }

    /**
     * Compares by reference; targetChapter is set only when loadCatalog was given a real chapter
     * id, so with -1 or 0 this is false.
     */
    public boolean isFirstSelectedTarget() {
        return firstSelected != null && firstSelected == targetChapter;
    }

    /**
     * True when, for every chapter not flagged expanded, being in the plan matches its locked
     * flag.
     */
    public boolean isSelectionMatching(HashSet<Long> plan) {
        for (ChapterItem chapter : chapters) {
            if (chapter.isExpanded()) {
                continue;
            }
            if (plan.contains(chapter.getTimestamp()) != chapter.isLocked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks exactly the plan's chapters among those not flagged expanded, then refreshes the
     * summary.
     */
    public void applySelection(HashSet<Long> plan) {
        for (ChapterItem chapter : chapters) {
            if (chapter.isExpanded()) {
                continue;
            }
            chapter.setLocked(plan.contains(chapter.getTimestamp()));
        }
        updateSummary();
    }

    /**
     * False as soon as a free chapter not flagged expanded is found; true for an empty list.
     */
    public boolean isAllUnlocked() {
        for (ChapterItem chapter : chapters) {
            if (chapter.isFree() && !chapter.isExpanded()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null until loadCatalog's worker has fetched the tiers.
     */
    @Nullable
    public List<BatchDiscount> getBatchDiscounts() {
        return batchDiscounts;
    }
}
