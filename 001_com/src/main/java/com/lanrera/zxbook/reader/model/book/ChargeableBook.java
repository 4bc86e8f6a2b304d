/*
 * Holds the catalog, price and purchase state of one paid online book, on top of the id, author,
 * cover and trial flag kept by OnlineBook. The pay mode and discount are kept as raw strings and
 * an integer rate, and the predicates compare them with fixed literals such as "by_book" or
 * "limited_free". The discounted price combines this book's rate with the per-chapter price held
 * in a BaseBookInfo. Processor and presenter code set cache and refresh flags through paired
 * setters, several of which write the same field, and read them back through differently named
 * getters.
 */
package com.lanrera.zxbook.reader.model.book;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.NumberFormatUtil;

import java.util.ArrayList;
import java.util.List;

public class ChargeableBook extends OnlineBook {
    /**
     * Book-level price, returned by both getTotalPrice and getBookPrice.
     */
    private int totalPrice;
    /**
     * Compared with "free", "by_chapter" and "by_book"; any other value, null included, makes all
     * three predicates false.
     */
    private String payType;
    /**
     * Compared with "limited_free" and "limited_discount" through TextUtils.equals, so null
     * matches neither.
     */
    private String discountType;
    /**
     * Percentage used by getDiscountedPrice; only values from 1 to 99 change a price.
     */
    private int discountRate;
    private boolean buyDisable;
    private String desc;
    private String category;
    private int wordCount;
    private boolean canForceDownload;
    private boolean purchased;
    private String cpBookId;
    private int lastChapterIdx;//上次阅读位置
    /**
     * Public as well as settable, so other code may read or write it directly.
     */
    public String remark;
    public boolean taskAward; // 是否是任务打赏
    /**
     * Always initialised, so it is never null unless reassigned; getChapterBeans hands out this same
     * list.
     */
    private List<CatalogBean.ChapterBean> chapters2 = new ArrayList<>();

    public ChargeableBook(long bookId) {
        super(bookId);
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public long getFileSize() {
        if (getBookType() == BookType.EPUB) {
            return getChapters().get(0).getChapterId();
        }
        return getChapters().get(1).getChapterId();
    }

    /**
     * Only pay-by-book books are checked; every other pay type returns false without touching the
     * cache. The chapter at index 0 is left out of the ids. The remaining ids go to BookManager
     * together with the current user and false as the last flag, and the number of ids it returns
     * is compared with the full chapter count.
     */
    @WorkerThread
    public boolean isFullyPurchased() {
        if (isPayByBook()) {
            List<Chapter> chapters = getChapters();
            int size = chapters.size();
            // Needs at least one chapter, because the capacity is size minus one and ArrayList
            // rejects a capacity of -1.
            List<Long> chapterIds = new ArrayList<>(size - 1);
            for (int i = 1; i < size; i++) {
                Chapter chapter = chapters.get(i);
                chapterIds.add(chapter.getChapterId());
            }
            long userId = UserManager.getInstance().getCurrentUserId();
            return BookManager.getInstance().getCachedContentIds(userId, getBookId(), chapterIds, false).size() == size;
        }
        return false;
    }

    public boolean isLimitedFree() {
        return TextUtils.equals(discountType, "limited_free");
    }

    public boolean isLimitedDiscount() {
        return TextUtils.equals(discountType, "limited_discount");
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public int getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(int discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * Starts from the chapter's own price and discounts it only when the rate lies strictly
     * between 0 and 100, so a rate of 0 or 100 returns the price unchanged. A discounted result is
     * raised to at least 1, so with a rate of 50 even a chapter priced 0 costs at least 1 here.
     */
    public int getDiscountedPrice(BaseBookInfo bookInfo) {
        int price = bookInfo.getPrice();
        if (discountRate > 0 && discountRate < 100) {
            price = Math.max(1, NumberFormatUtil.percentOf(price, discountRate));
        }
        return price;
    }

    public boolean isFree() {
        return "free".equals(payType);
    }

    public boolean isPayByChapter() {
        return "by_chapter".equals(payType);
    }

    public boolean isPayByBook() {
        return "by_book".equals(payType);
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isBuyDisable() {
        return buyDisable;
    }

    public void setBuyDisable(boolean buyDisable) {
        this.buyDisable = buyDisable;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }


    public List<CatalogBean.ChapterBean> getChapterBeans() {
        return chapters2;
    }


    public boolean isCanForceDownload() {
        return canForceDownload;
    }

    public void setCanForceDownload(boolean canForceDownload) {
        this.canForceDownload = canForceDownload;
    }

    public String getCpBookId() {
        return cpBookId;
    }

    public void setCpBookId(String cpBookId) {
        this.cpBookId = cpBookId;
    }

    public int getLastChapterIdx() {
        return lastChapterIdx;
    }

    public void setLastChapterIdx(int lastChapterIdx) {
        this.lastChapterIdx = lastChapterIdx;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTaskAward(boolean taskAward) {
        this.taskAward = taskAward;
    }

    /**
     * The label reads CBookOnlineBook, and the parent's text (id, author, image, finished) is
     * appended after it; the catalog is shown only by its size.
     */
    @Override
    public String toString() {
        return "CBookOnlineBook{" +
                "mTotalPrice=" + totalPrice +
                ", mPayType='" + payType + '\'' +
                ", mDiscountType='" + discountType + '\'' +
                ", mDiscountRate=" + discountRate +
                ", mBuyDisable=" + buyDisable +
                ", mDesc='" + desc + '\'' +
                ", mCategory='" + category + '\'' +
                ", mWordCount=" + wordCount +
                ", mChapterBeanList size =" + chapters2.size() +
                ", canForceDownload=" + canForceDownload +
                ", mCpBookId='" + cpBookId + '\'' +
                ", lastChapterIdx=" + lastChapterIdx +
                ", taskAward=" + taskAward +
                "} " + super.toString();
    }

    // State the book processor and presenter keep on the book.
    private boolean detailFromCache;
    /**
     * Written by setFreeBook and read by isFreeForUser.
     */
    private boolean freeForUser;
    /**
     * Read back through getReadAwardConfig.
     */
    private boolean supportTaskLimitFree;
    private String originPriceString;
    private boolean downloadConfirmed;

    /** The detail came from the cache (or was marked for refresh), so it is fetched again. */
    public boolean isDetailStale() {
        // setDetailFromCache and setNeedRefreshInfo both write this one flag, so whichever runs
        // last decides the result.
        return detailFromCache;
    }

    public void setDetailFromCache(boolean fromCache) {
        detailFromCache = fromCache;
    }

    public void setNeedRefreshInfo(boolean needRefresh) {
        detailFromCache = needRefresh;
    }

    /** A catalog from the cache is a trial one, fetched again by refreshIfNeeded. */
    public void setFromCache(boolean fromCache) {
        // This method and setNeedRefreshChapters both write the trial flag in OnlineBook; no
        // separate cache flag exists.
        setTrial(fromCache);
    }

    public void setNeedRefreshChapters(boolean needRefresh) {
        setTrial(needRefresh);
    }

    public boolean isFreeForUser() {
        return freeForUser;
    }

    public void setFreeBook(boolean freeBook) {
        freeForUser = freeBook;
    }

    public void setSupportTaskLimitFree(boolean support) {
        supportTaskLimitFree = support;
    }

    /** Whether reading this book counts toward the free-read award. */
    public boolean getReadAwardConfig() {
        return supportTaskLimitFree;
    }

    public String getOriginPriceString() {
        return originPriceString;
    }

    public void setOriginPriceString(String originPriceString) {
        this.originPriceString = originPriceString;
    }

    public boolean isDownloadConfirmed() {
        return downloadConfirmed;
    }

    public void setDownloadConfirmed(boolean confirmed) {
        downloadConfirmed = confirmed;
    }

    // Plain names the presenter and purchase views call.
    public boolean isBuyDisabled() {
        // The methods from here on only forward to the getters and predicates above, so they
        // always return the same values as those.
        return isBuyDisable();
    }

    public int getBookPrice() {
        return getTotalPrice();
    }

    public boolean isChargeByBook() {
        return isPayByBook();
    }

    public boolean isChargeByChapter() {
        return isPayByChapter();
    }

    public int getLastChapterIndex() {
        return getLastChapterIdx();
    }

    public String getDescription() {
        return getDesc();
    }
}
