/*
 * Central singleton for reading books: it loads catalogs and book details from the service with a
 * local cache fallback, resolves chapter content from encrypted cache files or downloads, tracks
 * per-user reading permissions through a database DAO, and runs bulk chapter downloads. Content
 * lookups check the cache first, trying the user-specific file and then the shared book/chapter
 * file, and then ask the service for content URLs. Usable URLs in those answers are also stored as
 * permission records through cacheContentUrl. Bulk downloads drop chapters that are already
 * cached, fetch URLs in batches of at most 500 on one pool, download bodies in parallel on
 * another, and report each chapter to DownloadTaskManager. Two in-memory sets drive a one-time
 * expiry prompt per book, and listeners hear about book cache deletion on the main thread.
 */
package com.lanrera.zxbook.book;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import okhttp3.Request;
import okhttp3.Response;

import com.lanrera.android.cipher.CipherUtil;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ThreadUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.zxbook.base.cache.CacheCategory;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.content.Content;
import com.lanrera.zxbook.book.content.ContentUrl;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.book.download.DownloadTaskManager;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.LoggingSingleObserver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Eagerly created single instance; the private constructor and getInstance mean one shared set of
 * schedulers, listeners and expiry state exists for the whole process.
 */
public class BookManager {

    private static final BookManager instance = new BookManager();

    public static BookManager getInstance() {
        return instance;
    }

    /**
     * 需提示过期的书籍id
     */
    private volatile Set<Long> expiredBookIds = Collections.synchronizedSet(new HashSet<>());
    /**
     * Books whose expiry prompt has already been shown. isNeedShowExpired requires a book to be in
     * expiredBookIds and absent here, and neither set is cleared anywhere in this class. So once
     * markHasShowedExpired has run for a book, it never again reports needing the prompt while the
     * process lives.
     */
    private volatile Set<Long> showedExpiredBookIds = Collections.synchronizedSet(new HashSet<>());

    /**
     * Three separate pools, each created with a core size of five threads. Detail prefetches,
     * batched URL requests from fetchContentUrlsAsync and chapter body downloads from
     * downloadContentAsync each get their own scheduler, so work queued on one pool never waits
     * behind work on another.
     */
    private Scheduler detailScheduler = Schedulers.from(Executors.newScheduledThreadPool(5, ThreadUtil.newThreadFactory("BookManager", false)));
    private Scheduler contentScheduler = Schedulers.from(Executors.newScheduledThreadPool(5, ThreadUtil.newThreadFactory("BookManager", false)));
    private Scheduler downloadScheduler = Schedulers.from(Executors.newScheduledThreadPool(5, ThreadUtil.newThreadFactory("BookManager", false)));

    private Set<BookListener> listeners = new HashSet<>();
    private BookApiService apiService;
    private SharedPreferences preferences;

    /**
     * Binds the API service and a private SharedPreferences file named after the class; runs once,
     * when the eager instance field is initialised.
     */
    private BookManager() {
        apiService = ApiClient.getInstance().getService(BookApiService.class);
        preferences = AppHelper.getContext().getSharedPreferences("BookManager", Context.MODE_PRIVATE);
    }

    /**
     * Network first: a fresh catalog from the service wins. The cached copy is used only when the
     * request throws, returns nothing or returns no chapters, because fetchCatalogFromService
     * returns null in all of those cases.
     */
    @Nullable
    @WorkerThread
    public CatalogBean getCatalog(long bookId) {
        CatalogBean catalog = fetchCatalogFromService(bookId, null);
        if (catalog == null) {
            catalog = loadCatalogCache(bookId);
        }
        return catalog;
    }

    /**
     * Chooses between cache-first and network-first loading; with cacheFirst true, a cached
     * catalog is reused as long as it has at least one chapter.
     */
    @Nullable
    @WorkerThread
    public CatalogBean getCatalog(long bookId, boolean cacheFirst) {
        if (cacheFirst) {
            return getCatalogWithChapters(bookId);
        }
        return getCatalog(bookId);
    }

    // 优先从缓存中读取目录信息，确保目录信息有章节
    @Nullable
    @WorkerThread
    public CatalogBean getCatalogWithChapters(long bookId) {
        // A cached catalog whose flattened chapter list is null or empty counts as unusable, and
        // the network result replaces it entirely. A failed request therefore yields null even
        // though a chapter-less cached catalog existed.
        CatalogBean catalog = loadCatalogCache(bookId);
        List<CatalogBean.ChapterBean> chapters = null;
        if (catalog != null) {
            chapters = catalog.getChaptersIgnoreVolume();
        }
        if (chapters == null || chapters.isEmpty()) {
            catalog = fetchCatalogFromService(bookId, null);
        }
        return catalog;
    }

    /**
     * Reads the cached catalog JSON for a book. A per-book preference flag, built from a fixed
     * prefix plus the id, gates the cache. The first call for a book without the flag deletes any
     * existing catalog file, sets the flag and reports a miss; only later calls read and parse the
     * file. Parsed catalogs are marked fromCache so callers can tell them apart from network
     * results.
     */
    public CatalogBean loadCatalogCache(long bookId) {
        String showFlagKey = "5.3.011" + "_" + bookId;
        if (!preferences.getBoolean(showFlagKey, false)) {
            CacheManager.getInstance().removeFile(CacheCategory.BookCatalog, String.valueOf(bookId));
            preferences.edit().putBoolean(showFlagKey, true).apply();
            return null;
        } else {
            CacheManager cacheManager = CacheManager.getInstance();
            byte[] bytes = cacheManager.getFileBytes(CacheCategory.BookCatalog, String.valueOf(bookId));
            if (bytes != null) {
                CatalogBean catalog = JsonUtil.fromJson(new String(bytes), CatalogBean.class);
                if (catalog != null) {
                    catalog.fromCache = true;
                }
                return catalog;
            } else {
                Logger2.logError("no cache for bookId: " + bookId);
                return null;
            }
        }
    }

    /**
     * Applies the same per-book flag check before writing, so any stale file is removed and the
     * flag is set first. A later loadCatalogCache then finds the flag and reads this freshly
     * written JSON instead of deleting it.
     */
    public void saveCatalogCache(long bookId, String jsonStr) {
        String showFlagKey = "5.3.011" + "_" + bookId;
        if (!preferences.getBoolean(showFlagKey, false)) {
            CacheManager.getInstance().removeFile(CacheCategory.BookCatalog, String.valueOf(bookId));
            preferences.edit().putBoolean(showFlagKey, true).apply();
        }
        CacheManager.getInstance().putFileString(CacheCategory.BookCatalog, String.valueOf(bookId), jsonStr);
    }

    /**
     * Fetches a catalog and writes it to the catalog cache. If oldCatalog has a latest chapter
     * with a positive id, only chapters after that id are requested and then merged through
     * catalog.insert(oldCatalog); otherwise the whole catalog is requested. Every exception is
     * logged and mapped to null, which the public getters treat as the signal to fall back to the
     * cache.
     */
    private CatalogBean fetchCatalogFromService(long bookId, CatalogBean oldCatalog) {
        try {
            CatalogBean catalog;
            CatalogBean.ChapterBean chapterBean = null;
            long lastChapterId = 0;
            if (oldCatalog != null && (chapterBean = oldCatalog.getLatestChapter()) != null) {
                lastChapterId = chapterBean.id;
            }

            if (lastChapterId > 0) {  // 有之前缓存的章节数据，新增的采用增量获取
                HttpResultBean<CatalogBean> catalogBeanHttpResultBean = apiService.getBookCatalog(bookId, lastChapterId);
                catalog = catalogBeanHttpResultBean.getValue();
                if (catalog != null) {
                    catalog.insert(oldCatalog);
                }
            } else {  // 没有章节则全量获取
                HttpResultBean<CatalogBean> catalogBeanHttpResultBean = apiService.getBookCatalog(bookId);
                catalog = catalogBeanHttpResultBean.getValue();
            }

            if (catalog == null) {
                Logger2.logError("catalog from service is null");
                return null;
            }

            List<CatalogBean.ChapterBean> chapters = catalog.getChaptersIgnoreVolume();
            // A catalog without chapters is treated as a failure: it is neither cached nor
            // returned, so it cannot overwrite a good cached copy.
            if (chapters == null || chapters.isEmpty()) {
                Logger2.error("BookManager", "chapters from service is empty");
                return null;
            }
            String json = JsonUtil.toJson(catalog);
            // If serialization yields nothing, the catalog is still returned but not cached, and
            // fromCache keeps whatever value parsing the response gave it.
            if (TextUtils.isEmpty(json)) {
                Logger2.logWarn("catalog json is empty");
                return catalog;
            }
            CacheManager.getInstance().putBytes(CacheCategory.BookCatalog, String.valueOf(bookId), json.getBytes());
            catalog.fromCache = false;
            return catalog;

        } catch (Exception ex) {
            Logger2.logError("getCatalogFromService: ", ex);
            return null;
        }
    }

    /**
     * Network first with cache fallback, mirroring getCatalog; fetchBookDetailFromService returns
     * null on any failure, and that null triggers the cache read.
     */
    @Nullable
    @WorkerThread
    public BookDetailChargeBean getBookDetail(long bookId) {
        BookDetailChargeBean detail = fetchBookDetailFromService(bookId);
        if (detail == null) {
            detail = loadBookDetailCache(bookId);
        }
        return detail;
    }

    @Nullable
    @WorkerThread
    public BookDetailChargeBean getBookDetail(long bookId, boolean cacheFirst) {
        if (cacheFirst) {
            return getBookDetailCacheFirst(bookId);
        }
        return getBookDetail(bookId);
    }

    /**
     * Cache first: the service is contacted only when no cached detail exists or the cached JSON
     * parses to null.
     */
    @Nullable
    @WorkerThread
    public BookDetailChargeBean getBookDetailCacheFirst(long bookId) {
        BookDetailChargeBean detail = loadBookDetailCache(bookId);
        if (detail == null) {
            detail = fetchBookDetailFromService(bookId);
        }
        return detail;
    }

    /**
     * Requests the charge detail, stores its JSON under the book id in the BookDetail cache
     * category and marks it as fresh. Exceptions are logged only in their string form and mapped
     * to null.
     */
    private BookDetailChargeBean fetchBookDetailFromService(long bookId) {
        try {
            BookDetailChargeBean detail = apiService.getBookDetailCharge(bookId).getValue();
            if (detail == null) {
                Logger2.logError("bookDetail from service is null");
                return null;
            }
            String json = JsonUtil.toJson(detail);
            if (TextUtils.isEmpty(json)) {
                Logger2.logWarn("bookDetail json is empty");
                return detail;
            }
            CacheManager.getInstance().putString(CacheCategory.BookDetail, String.valueOf(bookId), json);
            detail.fromCache = false;
            return detail;

        } catch (Exception ex) {
            Logger2.logError("get bookDetail from Service exception : " + ex);
            return null;
        }
    }

    /**
     * Reads the JSON written by fetchBookDetailFromService, parses it and flags it fromCache. A
     * missing entry logs an error and returns null; a parse that yields null also returns null.
     */
    public BookDetailChargeBean loadBookDetailCache(long bookId) {
        CacheManager cacheManager = CacheManager.getInstance();
        byte[] bytes = cacheManager.getBytes(CacheCategory.BookDetail, String.valueOf(bookId));
        if (bytes != null) {
            BookDetailChargeBean bookDetailBean = JsonUtil.fromJson(new String(bytes), BookDetailChargeBean.class);
            if (bookDetailBean != null) {
                bookDetailBean.fromCache = true;
            }
            return bookDetailBean;
        } else {
            Logger2.logError("no book detail cache for bookId: " + bookId);
            return null;
        }
    }

    /**
     * User-specific content key that joins uid, book id and chapter id with underscores; for
     * example, uid 7, book 12 and chapter 345 give "7_12_345". A file under this key is accepted
     * without a permission check by getBookContent, and getCachedContentIds records a permission
     * when it finds one.
     */
    public String contentCacheKey(long uid, long bookId, long chapterId) {
        return String.valueOf(uid) + "_" + String.valueOf(bookId) + "_" + String.valueOf(chapterId);
    }

    /**
     * 与用户无关的章节缓存key
     */
    public String chapterCacheKey(long bookId, long chapterId) {
        // For book 12 and chapter 345 this yields "12_345". Content written by bulk downloads,
        // getBookContent and cacheContent is stored under this key and shared by all users, so
        // access is decided by permission records.
        return String.valueOf(bookId) + "_" + String.valueOf(chapterId);
    }

    /**
     * Flattens the catalog's chapters into ids and delegates to getCachedContentIds. A missing or
     * empty chapter list returns a new empty list without touching the cache or the database.
     */
    @NonNull
    @WorkerThread
    public List<Long> getCachedChapterIds(long uid, long bookId, @NonNull CatalogBean catalogBean, boolean onlyStandby) {
        List<CatalogBean.ChapterBean> chapters = catalogBean.getChaptersIgnoreVolume();
        if (chapters == null || chapters.isEmpty()) {
            return new ArrayList<>();
        }
        List<Long> chapterIds = new ArrayList<>();
        for (CatalogBean.ChapterBean chapter : chapters) {
            chapterIds.add(chapter.id);
        }

        return getCachedContentIds(uid, bookId, chapterIds, onlyStandby);
    }

    /**
     * 用于获取chapterIds中已缓存且有阅读权限的章节id
     *
     * @param uid        用户id
     * @param bookId     书籍id
     * @param chapterIds 章节id列表
     * @param standby    为true时不请求接口校验权限，只根据本地权限记录判断
     */
    @NonNull
    @WorkerThread
    public List<Long> getCachedContentIds(long uid, long bookId, @NonNull List<Long> chapterIds, boolean standby) {
        // Works in three passes. First, a chapter counts as cached if a file exists under either
        // key form, and a hit on the user-specific key also records a permission for this uid.
        // Second, cached chapters that already have a permission record for this uid or for uid -1
        // are accepted. Third, unless standby is set, the remaining chapters are sent to the
        // service; fetchContentUrls stores permissions for usable URLs, so re-reading this uid's
        // records shows which were just granted.
        List<Long> userChapterIds = new ArrayList<>();
        List<Long> contentChapterIds = new ArrayList<>();
        for (Long chapterId : chapterIds) {
            String userCacheKey = contentCacheKey(uid, bookId, chapterId);
            if (CacheManager.getInstance().hasFile(CacheCategory.BookContent, userCacheKey)) {
                contentChapterIds.add(chapterId);
                savePurchasedChapter(uid, bookId, chapterId);
                continue;
            }
            String chapterCacheKey = chapterCacheKey(bookId, chapterId);
            if (CacheManager.getInstance().hasFile(CacheCategory.BookContent, chapterCacheKey)) {
                contentChapterIds.add(chapterId);
            }
        }

        // 查询权限
        List<Long> authorizedChapterIds = getPurchasedChapterIds(uid, bookId);
        List<Long> waitChapterIds = new ArrayList<>();
        for (Long chapterId : contentChapterIds) {
            if (authorizedChapterIds.contains(chapterId)) {
                userChapterIds.add(chapterId);
            } else {
                waitChapterIds.add(chapterId);
            }
        }
        if (!waitChapterIds.isEmpty() && !standby) {
            // A BookException, such as the one fetchContentUrls raises for response code 4500, is
            // only logged here. The result then leaves out unconfirmed chapters instead of
            // propagating the error.
            try {
                List<ContentUrl> contentUrls = fetchContentUrls(uid, bookId, waitChapterIds);
                if (!contentUrls.isEmpty()) {
                    List<Long> purchasedIds = AppDatabase.getInstance().getPermissionRecordDao().findChapterIds(uid, bookId);
                    for (Long chapterId : waitChapterIds) {
                        if (purchasedIds.contains(chapterId)) {
                            userChapterIds.add(chapterId);
                        }
                    }
                }
            } catch (BookException e) {
                Logger2.error("BookManager", "getContentUrl error: ", e);
            }
        }

        return userChapterIds;
    }

    /**
     * 设置需要提示过期的书籍id
     */
    private void markNeedShowExpired(long bookId) {
        // The contains check only prevents a repeated debug log; adding the same id to a set twice
        // has no effect anyway.
        if (expiredBookIds.contains(bookId)) {
            return;
        }
        expiredBookIds.add(bookId);
        Logger2.debug("BookManager", "setNeedShowExpired: bookId = " + bookId);
    }

    /**
     * True from the moment an expired chapter is handled for the book until markHasShowedExpired
     * is called for it.
     */
    public boolean isNeedShowExpired(long bookId) {
        return expiredBookIds.contains(bookId) && !showedExpiredBookIds.contains(bookId);
    }

    /**
     * Recording the prompt as shown also starts an asynchronous sweep of the book's expired
     * chapter files and their permission records.
     */
    public void markHasShowedExpired(long bookId) {
        showedExpiredBookIds.add(bookId);
        clearExpiredContentCache(bookId);
        Logger2.debug("BookManager", "setHasShowedExpired: bookId = " + bookId);
    }

    /**
     * 获取书籍内容
     *
     * @param uid              用户id
     * @param bookId           书籍id
     * @param chapterId        章节id
     * @param removeIfExired   清除过期缓存
     */
    public Content getBookContent(long uid, long bookId, long chapterId, boolean removeIfExired) throws BookException {
        // Resolution order: a full, non-preview copy under the user-specific key is returned
        // immediately. Otherwise the shared chapter copy is used if this user or uid -1 holds a
        // permission, or if the service confirms access through a content URL. Failing that, the
        // chapter is downloaded from the URL the service returns. Expired shared copies are
        // dropped when removeIfExired is set, and the finally block decides whether expiry
        // handling runs.
        boolean isRemoveCache = false; // 过期需移除缓存
        ContentUrl contentUrl = null;
        String cacheKey = contentCacheKey(uid, bookId, chapterId);
        byte[] bytes = CacheManager.getInstance().getFileBytes(CacheCategory.BookContent, cacheKey);
        if (bytes != null) {
            Logger2.debug("BookManager", "getBookContent: from cache, cacheKey = " + cacheKey);
            String decrypted = CipherUtil.decryptSafe(new String(bytes));
            Content content = JsonUtil.fromJson(decrypted, Content.class);
            // A preview copy under the user key is not accepted, so the lookup falls through to
            // the shared key and possibly the network.
            if (content != null && !content.isPreview()) {
                return content; // 获取成功
            }
        } else {
            Logger2.debug("BookManager", "getBookContent: no cache, cacheKey = " + cacheKey);
        }

        String chapterCacheKey = chapterCacheKey(bookId, chapterId);
        bytes = CacheManager.getInstance().getFileBytes(CacheCategory.BookContent, chapterCacheKey);
        Content content = null;
        if (bytes != null) {
            Logger2.debug("BookManager", "getBookContent: from cache, cacheKey = " + chapterCacheKey);
            String decrypted = CipherUtil.decryptSafe(new String(bytes));
            content = JsonUtil.fromJson(decrypted, Content.class);
            // Without removeIfExired, an expired shared copy is still used. With it, the copy is
            // dropped and isRemoveCache is set, so the book is marked for the expiry prompt unless
            // a fresh copy is written later in this call.
            if (content != null && content.isExpired() && removeIfExired) {
                Logger2.debug("BookManager", "getBookContent: expired, uid = " + uid + ", cacheKey = " + chapterCacheKey);
                isRemoveCache = true;  // 过期删除缓存,且不可继续使用
                content = null;
            }
        } else {
            Logger2.debug("BookManager", "getBookContent: no cache, cacheKey = " + chapterCacheKey);
        }
        if (content != null) {
            if (hasPurchased(uid, bookId, chapterId)) {
                return content; // 获取成功
            }
            Logger2.debug("BookManager", "getBookContent: no permission, uid = " + uid + ", cacheKey = " + chapterCacheKey);
            // 缓存中含有内容但无权限记录, 查询章节地址
            contentUrl = getContentUrl(uid, bookId, chapterId);
            // A null result means the service returned no URL for this chapter. The cached text is
            // then withheld from this user and null is returned, without trying a download.
            if (contentUrl == null) {
                return null;
            }
            // Two kinds of grant are handled. Cache true with a URL is a lasting grant, so only
            // the permission is recorded. Cache false is time-limited, so while it is unexpired
            // the copy is rewritten with the URL's endTime before the permission is saved. Any
            // other answer falls through and reuses this contentUrl for a download.
            if (contentUrl.cache && !TextUtils.isEmpty(contentUrl.contentUrl)) {
                savePurchasedChapter(uid, bookId, chapterId);
                return content; // 获取成功
            } else if (!contentUrl.cache && !contentUrl.isExpired() && !TextUtils.isEmpty(contentUrl.contentUrl)) {
                content.setEndTime(contentUrl.endTime);
                String encryptedContent = CipherUtil.encryptSafe(JsonUtil.toJson(content));
                CacheManager.getInstance().putBytes(CacheCategory.BookContent, chapterCacheKey, encryptedContent.getBytes());
                savePurchasedChapter(uid, bookId, chapterId);
                return content; // 获取成功
            }
        }

        if (contentUrl == null) { // 缓存不可用
            // Reached when no usable shared copy exists. If the service also returns nothing, the
            // expiry flag is applied here, because the finally block below is never entered on
            // this path.
            contentUrl = getContentUrl(uid, bookId, chapterId);
            if (contentUrl == null) {
                handleExpiredContent(bookId, isRemoveCache);
                return null;
            }
        }

        // For previews, the backup preview URL is fetched instead of the content URL. The result
        // is returned but never cached, so a later call tries again for full content.
        boolean isPreview = contentUrl.isPreview();
        String url = isPreview ? contentUrl.previewUrlBak : contentUrl.contentUrl;
        try {
            String strContent = downloadText(url);
            Content bookContent = new Content();
            bookContent.setContent(strContent);
            bookContent.setPreview(isPreview);
            // Only full content is cached: permanently when cache is true, or with an end time
            // when the grant is time-limited and unexpired. Writing a fresh copy clears
            // isRemoveCache, so a replaced expired chapter does not raise the expiry prompt.
            if (!isPreview && contentUrl.cache) {
                String encryptedContent = CipherUtil.encryptSafe(JsonUtil.toJson(bookContent));
                CacheManager.getInstance().putBytes(CacheCategory.BookContent, chapterCacheKey, encryptedContent.getBytes());
                isRemoveCache = false;
            } else if (!isPreview && !contentUrl.cache && !contentUrl.isExpired()) {
                bookContent.setEndTime(contentUrl.endTime);
                String encryptedContent = CipherUtil.encryptSafe(JsonUtil.toJson(bookContent));
                CacheManager.getInstance().putBytes(CacheCategory.BookContent, chapterCacheKey, encryptedContent.getBytes());
                isRemoveCache = false;
            }
            return bookContent;
        } catch (Exception e) {
            Logger2.error("BookManager", "getBookContent error: uid = " + uid + ", bookId = " + bookId + ", chapterId = " + chapterId, e);
            return null;
        } finally {
            // Runs after both success and download failure, so an expired copy that could not be
            // replaced still marks the book and starts the cleanup sweep.
            handleExpiredContent(bookId, isRemoveCache);
        }
    }

    // 过期时提示退出弹出框并清除过期内容缓存
    private void handleExpiredContent(long bookId, boolean expired) {
        if (expired) {
            markNeedShowExpired(bookId);
            clearExpiredContentCache(bookId);
        }
    }

    /**
     * Merges this user's permitted chapter ids with those stored under uid -1, the
     * user-independent records that cacheContent writes. For uid -1 itself, the second query would
     * repeat the first and is skipped. The list may contain duplicates, which do not affect the
     * contains checks that read it.
     */
    private List<Long> getPurchasedChapterIds(long uid, long bookId) {
        PermissionRecordDao recordDao = AppDatabase.getInstance().getPermissionRecordDao();
        List<Long> chapterIds = recordDao.findChapterIds(uid, bookId);
        List<Long> tmp = new ArrayList<>(chapterIds);
        if (uid != -1) {
            List<Long> subChapterIds = recordDao.findChapterIds(-1, bookId);
            tmp.addAll(subChapterIds);
        }
        return tmp;
    }

    /**
     * 判断是否有阅读权限
     *
     */
    private boolean hasPurchased(long uid, long bookId, long chapterId) {
        // Checks the user's own record first and then the shared uid -1 record, the same rule
        // getPurchasedChapterIds applies in bulk.
        PermissionRecordDao recordDao = AppDatabase.getInstance().getPermissionRecordDao();
        PermissionRecord record = recordDao.findRecord(uid, bookId, chapterId);
        if (record != null) {
            return true;
        }
        if (uid != -1) {
            PermissionRecord tmp = recordDao.findRecord(-1, bookId, chapterId);
            return tmp != null;
        }
        return false;
    }

    /**
     * 记录购买了权限的章节
     *
     */
    private void cacheContentUrl(long uid, long bookId, ContentUrl urlBean) {
        // A URL records a permission only if it is cacheable or not yet expired, and only if it
        // carries a non-empty content URL; any other URL records nothing.
        if (!urlBean.cache && urlBean.isExpired()) {
            return;
        }
        if (TextUtils.isEmpty(urlBean.contentUrl)) {
            return;
        }
        savePurchasedChapter(uid, bookId, urlBean.chapterId);
    }

    /**
     * Builds a record keyed by user, book and chapter and inserts it. Callers may run this more
     * than once for the same chapter, so the DAO's insert determines what happens to duplicates.
     */
    private void savePurchasedChapter(long uid, long bookId, long chapterId) {
        PermissionRecord newRecord = new PermissionRecord();
        newRecord.uid = uid;
        newRecord.bookId = bookId;
        newRecord.chapterId = chapterId;
        AppDatabase.getInstance().getPermissionRecordDao().insert(newRecord);
    }

    // region 缓存书籍

    @MainThread
    public void addToShelfAndDownload(long uid, BookShelfRecord bookShelfRecord) {
        // Both calls start asynchronous work and return immediately, so the shelf insert and the
        // download run concurrently and finish in no fixed order.
        addToShelf(uid, bookShelfRecord);
        downloadBook(uid, bookShelfRecord.bookId, bookShelfRecord.bookName);
    }

    @MainThread
    public void downloadBook(long uid, long bookId, String bookName) {
        // The network check runs on the calling thread before any work is scheduled. The toasts
        // need the main thread, which observeOn provides for the observer callbacks.
        if (!isNetworkAvailable()) {
            ToastUtil.showShortToast("下载失败，请检查网络后重试");
            return;
        }

        ToastUtil.showShortToast("开始下载");
        // The whole catalog download runs on the IO scheduler. If the error is a BookException
        // with a message, such as the one raised for response code 4500, that message is shown;
        // any other error shows a generic failure toast.
        Single.just(true).map((Function<Boolean, List<ContentUrl>>) aBoolean -> {
            return downloadAllChaptersOfBook(uid, bookId, bookName);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSingleObserver<List<ContentUrl>>() {

            @Override
            public void onSuccess(List<ContentUrl> contentUrls) {
                super.onSuccess(contentUrls);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                String message = ((t instanceof BookException) && !TextUtils.isEmpty(t.getMessage())) ? t.getMessage() : "下载失败";
                ToastUtil.showShortToast(message);
            }
        });
    }
    // endregion

    // region 缓存书籍章节

    private void addToShelf(long uid, BookShelfRecord bookShelfRecord) {
        // Runs the shelf lookup and insert on the IO scheduler and emits whether a record was
        // added, so the success toast appears only when the book was not already on the shelf.
        Single.just(true).map(new Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean success) throws Exception {
                if (!BookShelfManager.getInstance().hasRecord(bookShelfRecord.bookId, "", uid)) { // 加入书架
                    BookShelfManager.getInstance().addRecord(bookShelfRecord, uid);
                    return true;
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSingleObserver<Boolean>() {

            @Override
            public void onSuccess(Boolean success) {
                super.onSuccess(success);
                if (success) {
                    ToastUtil.showShortToast("加入书架成功");
                }
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
            }
        });
    }

    @WorkerThread
    public void addBookToShelf(long bookId, String bookName, String pathName) {
        // Must run on a worker thread because getChapters does a blocking network-first catalog
        // load. The shelf record takes the inBookIdx of the last flattened chapter, and the insert
        // is handed to addRecordAsync.
        long userId = UserManager.getInstance().getCurrentUserId();
        List<CatalogBean.ChapterBean> chaptersIgnoreVolume = getChapters(bookId);
        if (chaptersIgnoreVolume == null) {
            Logger2.logDebug("chaptersIgnoreVolume == null");
            return;
        }
        // 加入书架
        if (!BookShelfManager.getInstance().hasRecord(bookId, "", userId)) {
            int inBookIdx = chaptersIgnoreVolume.get(chaptersIgnoreVolume.size() - 1).inBookIdx;
            BookShelfRecord bookShelfRecord = new BookShelfRecord(bookId, bookName, "", pathName, 1, inBookIdx);
            BookShelfManager.getInstance().addRecordAsync(bookShelfRecord, userId);
        }
    }

    @Nullable
    private List<CatalogBean.ChapterBean> getChapters(long bookId) {
        // Calls through the singleton, which is this same object; loads network first with cache
        // fallback and returns null when neither source yields a catalog.
        CatalogBean bookCatalogs = BookManager.getInstance().getCatalog(bookId);
        if (bookCatalogs == null) {
            Logger2.logDebug("bookCatalogs == null");
            return null;
        }
        return bookCatalogs.getChaptersIgnoreVolume();
    }

    /**
     * 批量下载所有免费章节
     */
    @WorkerThread
    public List<ContentUrl> downloadAllChapters(long bookId, String bookName) throws BookException {
        // Narrows the catalog to chapters priced at zero and downloads them for the current user.
        // When there are none, the book's download task is removed and an empty list is returned.
        long userId = UserManager.getInstance().getCurrentUserId();
        List<CatalogBean.ChapterBean> chapterBeans = getChapters(bookId);
        List<Long> freeChapters = getFreeChapterIds(chapterBeans);
        if (freeChapters == null || freeChapters.isEmpty()) {
            DownloadTaskManager.getInstance().removeTask(bookId);
            return new ArrayList<>();
        }
        return downloadContentUrls(userId, bookId, bookName, freeChapters);

    }

    /**
     * 筛选免费章节
     *
     * @return 免费章节id列表
     */
    private List<Long> getFreeChapterIds(List<CatalogBean.ChapterBean> chaptersIgnoreVolume) {
        if (chaptersIgnoreVolume == null || chaptersIgnoreVolume.isEmpty()) {
            Logger2.debug("BookManager", "chaptersIgnoreVolume == null || chaptersIgnoreVolume.isEmpty()");
            return new ArrayList<>();
        }
        List<Long> freeChapters = new ArrayList<>();
        for (CatalogBean.ChapterBean chapter : chaptersIgnoreVolume) {
            // Only a price of exactly zero counts as free.
            if (chapter.price == 0) {
                freeChapters.add(chapter.id);
            }
        }
        Logger2.logDebug("chaptersIgnoreVolume = " + chaptersIgnoreVolume);
        Logger2.logDebug("freeChapters = " + freeChapters);
        return freeChapters;
    }

    /**
     * 批量下载所有章节
     *
     * @return 下载成功的章节地址
     */
    @WorkerThread
    public List<ContentUrl> downloadAllChaptersOfBook(long uid, long bookId, String bookName) throws BookException {
        // Downloads every chapter regardless of price; access is settled per chapter by the URLs
        // the service returns. A missing catalog or a null chapter list removes the task and
        // returns an empty list.
        List<ContentUrl> urlResultList = new ArrayList<>();
        CatalogBean catalog = getCatalog(bookId);
        if (catalog == null) {
            DownloadTaskManager.getInstance().removeTask(bookId);
            return urlResultList;
        }
        List<CatalogBean.ChapterBean> chaptersIgnoreVolume = catalog.getChaptersIgnoreVolume();
        if (chaptersIgnoreVolume == null) {
            DownloadTaskManager.getInstance().removeTask(bookId);
            return urlResultList;
        }
        List<Long> chapterIds = new ArrayList<>();
        for (CatalogBean.ChapterBean chapter : chaptersIgnoreVolume) {
            chapterIds.add(chapter.id);
        }
        return downloadContentUrls(uid, bookId, bookName, chapterIds);

    }

    @MainThread
    public void addToShelfAndDownloadChapters(long uid, BookShelfRecord bookShelfRecord, List<Long> chapterIds) {
        // Same concurrency as addToShelfAndDownload, limited to the given chapter ids.
        addToShelf(uid, bookShelfRecord);
        downloadChapters(uid, bookShelfRecord.bookId, bookShelfRecord.bookName, chapterIds);
    }

    @MainThread
    public void downloadChapters(long uid, long bookId, String bookName, List<Long> chapterIds) {
        if (!isNetworkAvailable()) {
            ToastUtil.showShortToast("下载失败，请检查网络后重试");
            return;
        }

        ToastUtil.showShortToast("开始下载");
        // doOnSuccess runs the download as a side effect and the observer receives the original
        // true value, so the URL list is discarded. Exceptions thrown by downloadContentUrls still
        // reach onError and produce the toast.
        Single.just(true).doOnSuccess((Consumer<Boolean>) aBoolean -> {
            getInstance().downloadContentUrls(uid, bookId, bookName, chapterIds);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSingleObserver<Boolean>() {

            @Override
            public void onSuccess(Boolean contentUrls) {
                super.onSuccess(contentUrls);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                String message = ((t instanceof BookException) && !TextUtils.isEmpty(t.getMessage())) ? t.getMessage() : "下载失败";
                ToastUtil.showShortToast(message);
            }
        });

    }

    // endregion

    private boolean isNetworkAvailable() {
        return NetworkMonitor.getInstance().isConnected();
    }

    // region 批量下载
    /**
     * 下载章节内容
     *
     * @param chapterIds 要下载的章节id
     */
    @WorkerThread
    public List<ContentUrl> downloadContentUrls(long uid, long bookId, String bookName, List<Long> chapterIds) throws BookException {
        // Worked example: chapters [1,2,3,4], with 1 already cached and authorised locally, make
        // waitSortChapters [2,3,4]. Suppose the service returns URLs only for 2 and 3, and 3
        // cannot be downloaded. Then needDownloadIds ends as {4}, waitSortChapters as [2,4], and
        // urlResultList holds only chapter 2's URL. The task starts for [2,4], chapter 4 is marked
        // failed at once, and chapter 2 is downloaded. The standby lookup skips the network
        // permission check because the URL request that follows asks the service anyway.
        List<Long> readyChapters = getCachedContentIds(uid, bookId, chapterIds, true);
        List<Long> waitSortChapters = new ArrayList<>(chapterIds);
        waitSortChapters.removeAll(readyChapters);
        Set<Long> needDownloadIds = new HashSet<>(waitSortChapters);
        List<ContentUrl> urlResultList = fetchContentUrls(uid, bookId, waitSortChapters);
        List<ContentUrl> errUrls = new ArrayList<>();
        for (ContentUrl urls : urlResultList) {  // 过滤不可下载章节
            needDownloadIds.remove(urls.chapterId);
            if (!urls.canDownload()) {
                // The cast boxes the id, so the element is removed by value rather than by index.
                waitSortChapters.remove((Long) urls.chapterId);
                errUrls.add(urls);
            }
        }
        // 移除不可下载章节
        urlResultList.removeAll(errUrls);
        // When nothing is left to download, the task manager is told of success immediately and no
        // task is started.
        if (waitSortChapters.isEmpty()) {
            DownloadTaskManager.getInstance().notifySuccess();
            return Collections.emptyList();
        }

        DownloadTaskManager.getInstance().start(bookId, bookName, waitSortChapters);
        DownloadTaskManager.getInstance().markChaptersFailed(bookId, needDownloadIds);
        // Started without waiting, so the cached book detail is refreshed alongside the chapter
        // downloads; the returned Future is not used.
        prefetchBookDetail(bookId);
        return downloadContents(bookId, urlResultList);
    }

    private Future<BookDetailChargeBean> prefetchBookDetail(long bookId) {
        return Single.just(bookId).subscribeOn(detailScheduler)
                .map((Function<Long, BookDetailChargeBean>) this::fetchBookDetailFromService)
                .toFuture();
    }

    /**
     * Single-chapter wrapper over fetchContentUrls; returns the first URL, or null when the
     * service returned none, and lets BookException propagate.
     */
    @WorkerThread
    private ContentUrl getContentUrl(long uid, long bookId, long chapterId) throws BookException {
        List<Long> chapterIds = new ArrayList<>();
        chapterIds.add(chapterId);
        List<ContentUrl> urlResultList = fetchContentUrls(uid, bookId, chapterIds);
        if (urlResultList.isEmpty()) {
            return null;
        }
        return urlResultList.get(0);
    }

    /**
     * 调用接口,每次最多请求500章,如超过则分批请求再汇总
     *
     */
    @WorkerThread
    @NonNull
    private List<ContentUrl> fetchContentUrls(long uid, long bookId, List<Long> chapterIds) throws BookException {
        // With more than 500 ids, for example 1200, the list is split into sublists [0,500),
        // [500,1000) and [1000,1200). Each sublist is requested concurrently on contentScheduler
        // by a recursive call that takes the small-list branch. Results are gathered in submission
        // order. A BookException in any batch aborts the whole call, while other batch failures
        // are logged and that batch is simply missing from the result.
        try {

            final int MAX_REQUEST_CHAPTERS_SIZE = 500;
            int chaptersSize = chapterIds.size();
            if (chaptersSize > MAX_REQUEST_CHAPTERS_SIZE) {
                List<ContentUrl> urlResultList = new ArrayList<>();
                List<Future<List<ContentUrl>>> futures = new ArrayList<>();
                int start = 0;
                int end = Math.min(chaptersSize, start + MAX_REQUEST_CHAPTERS_SIZE);
                while (start < chaptersSize) {
                    Future<List<ContentUrl>> future = fetchContentUrlsAsync(uid, bookId, chapterIds.subList(start, end));
                    futures.add(future);
                    start += MAX_REQUEST_CHAPTERS_SIZE;
                    end = Math.min(chaptersSize, start + MAX_REQUEST_CHAPTERS_SIZE);
                }
                for (Future<List<ContentUrl>> future : futures) {
                    try {
                        urlResultList.addAll(future.get());
                    } catch (Exception e) {
                        if (e.getCause() instanceof BookException) {
                            throw (BookException) e.getCause();
                        }
                        Logger2.error("BookManager", "getContentUrl error: bookId = " + bookId + ", chapterIds = " + chapterIds, e);
                    }
                }
                return urlResultList;
            } else {
                // Ids are sent as one comma-separated string; for example, [3,5,8] becomes
                // "3,5,8".
                StringBuilder ids = new StringBuilder();
                for (int i = 0; i < chaptersSize; i++) {
                    ids.append(chapterIds.get(i).longValue());
                    if (i != chaptersSize - 1) {
                        ids.append(",");
                    }
                }
                Logger2.debug("BookManager", "getContentUrl: ids = " + ids + "bookId = " + bookId);
                HttpResultBean<List<ContentUrl>> urlsResult = apiService.getBookContentUrl(uid, bookId, ids.toString(), true);
                if (urlsResult == null) {
                    return new ArrayList<>();
                }
                // Response code 4500 becomes a BookException carrying the server message, and the
                // dedicated catch below rethrows it rather than swallowing it.
                if (urlsResult.getCode() == 4500) {
                    throw new BookException(4500, urlsResult.getMessage());
                }
                List<ContentUrl> urls = urlsResult.getValue();
                if (urls != null) {
                    // Each returned URL that grants access is recorded as a permission for this
                    // user; later checks in getCachedContentIds and getBookContent read those
                    // records.
                    for (ContentUrl url : urls) {
                        cacheContentUrl(uid, bookId, url);
                    }
                } else {
                    urls = new ArrayList<>();
                }

                return urls;
            }
        } catch (BookException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure, including network errors, yields an empty list, which callers see
            // the same way as a response with no URLs.
            Logger2.error("BookManager", "getContentUrl error: bookId = " + bookId + ", chapterIds = " + chapterIds, e);
            return new ArrayList<>();
        }
    }

    /**
     * toFuture subscribes immediately, so each batch starts running as soon as this returns. An
     * exception surfaces from Future.get wrapped in an ExecutionException, which is why the caller
     * inspects getCause.
     */
    private Future<List<ContentUrl>> fetchContentUrlsAsync(long uid, long bookId, List<Long> chapterIds) {
        return Single.just(true).map((Function<Boolean, List<ContentUrl>>) aBoolean -> {
            return fetchContentUrls(uid, bookId, chapterIds);
        }).subscribeOn(contentScheduler).toFuture();
    }

    @WorkerThread
    private List<ContentUrl> downloadContents(long bookId, @Nullable List<ContentUrl> contentUrls) {
        // Every download is submitted before any result is awaited, so the pool can work on
        // several chapters in parallel. Unusable URLs are marked failed and never submitted.
        // Failures of submitted downloads are only logged here, because downloadContentAsync has
        // already marked them failed. Only chapters whose future completed normally are returned.
        List<ContentUrl> successUrls = new ArrayList<>();
        if (contentUrls == null) {
            return successUrls;
        }

        Map<ContentUrl, Future<Content>> futureMap = new HashMap<>();
        for (ContentUrl url : contentUrls) {
            if (!url.cache && url.isExpired()) {
                DownloadTaskManager.getInstance().markChapterFailed(bookId, url.chapterId);
                continue;
            }
            if (TextUtils.isEmpty(url.contentUrl)) {
                DownloadTaskManager.getInstance().markChapterFailed(bookId, url.chapterId);
                continue;
            }
            futureMap.put(url, downloadContentAsync(bookId, url));
        }
        Set<Long> errorChapters = new HashSet<>();
        for (Map.Entry<ContentUrl, Future<Content>> entry : futureMap.entrySet()) {
            ContentUrl url = entry.getKey();
            Future<Content> future = entry.getValue();
            try {
                // The connection is checked before each wait. Futures awaited before it dropped
                // keep their results, and every later future is cancelled and its chapter
                // collected for one batched failure report.
                if (NetworkMonitor.getInstance().isConnected()) {
                    future.get();
                    successUrls.add(url);
                } else {
                    future.cancel(true);
                    errorChapters.add(url.chapterId);
                }
            } catch (Exception e) {
                Logger2.error("BookManager", "download error: bookId = " + bookId + ", contentUrl = " + url, e);
            }
        }
        if (!errorChapters.isEmpty()) {
            DownloadTaskManager.getInstance().markChaptersFailed(bookId, errorChapters);
        }

        return successUrls;
    }

    /**
     * Runs downloadContent on downloadScheduler and reports each chapter's outcome to
     * DownloadTaskManager from the worker thread as soon as it finishes, regardless of when the
     * caller awaits the future.
     */
    private Future<Content> downloadContentAsync(long bookId, ContentUrl url) {
        return Single.just(true).map((Function<Boolean, Content>) aBoolean -> {
            return downloadContent(bookId, url);
        }).subscribeOn(downloadScheduler).doOnSuccess((Consumer<Content>) content -> {
            DownloadTaskManager.getInstance().markChapterSuccess(bookId, url.chapterId);
        }).doOnError(throwable -> {
            DownloadTaskManager.getInstance().markChapterFailed(bookId, url.chapterId);
        }).toFuture();
    }

    @NonNull
    @WorkerThread
    private Content downloadContent(long bookId, ContentUrl contentUrlBean) throws IOException {
        if (TextUtils.isEmpty(contentUrlBean.contentUrl)) {
            throw new IllegalArgumentException("bookId = " + bookId + ", contentUrl = " + contentUrlBean);
        }
        if (!contentUrlBean.cache && contentUrlBean.isExpired()) {
            throw new IllegalArgumentException("bookId = " + bookId + ", contentUrl = " + contentUrlBean);
        }
        Content bookContent;
        String chapterCacheKey = chapterCacheKey(bookId, contentUrlBean.chapterId);
        byte[] bytes = CacheManager.getInstance().getFileBytes(CacheCategory.BookContent, chapterCacheKey);
        if (bytes != null) {
            String decrypted = CipherUtil.decryptSafe(new String(bytes));
            bookContent = JsonUtil.fromJson(decrypted, Content.class);
            if (bookContent != null) {
                return bookContent;
            }
        }
        String strContent = downloadText(contentUrlBean.contentUrl);
        bookContent = new Content();
        bookContent.setContent(strContent);
        bookContent.setEndTime(contentUrlBean.endTime);
        String encryptedContent = CipherUtil.encryptSafe(JsonUtil.toJson(bookContent));
        CacheManager.getInstance().putBytes(CacheCategory.BookContent, chapterCacheKey, encryptedContent.getBytes());
        return bookContent;
    }

    @NonNull
    private String downloadText(String url) throws IOException {
        // Performs a blocking OkHttp call with the client from getHeadersClient. Both 200 and 304
        // count as success; any other status closes the response and throws IOException, and an
        // empty URL throws the same way.
        if (TextUtils.isEmpty(url)) {
            throw new IOException("download error: url is empty");
        }
        Request request = new Request.Builder().url(url).get().build();
        Response response = ApiClient.getInstance().getHeadersClient().newCall(request).execute();
        int code = response.code();
        if (code != 200 && code != 304) {
            response.close();
            throw new IOException("download error: code = " + code);
        }
        String strContent = response.body().string();
        if (strContent == null) {
            throw new IOException("download error: body == null");
        }
        return strContent;
    }
    // endregion

    private void clearExpiredContentCache(long bookId) {
        // Runs on the IO scheduler and walks every permission record of the book from the end of
        // the list. For each one it decrypts the shared chapter copy, and when the content reports
        // itself expired it deletes both the file and the record. Chapters without a cached file
        // keep their record, and a book id of 0 does nothing.
        Single.just(true).doOnSuccess((Consumer<Boolean>) aBoolean -> {
            if (bookId == 0) {
                return;
            }
            PermissionRecordDao recordDao = AppDatabase.getInstance().getPermissionRecordDao();
            List<PermissionRecord> records = recordDao.findByBookId(bookId);
            int size = records.size();
            for (int i = size - 1; i >= 0; i--) {
                PermissionRecord record = records.get(i);
                String key = chapterCacheKey(record.bookId, record.chapterId);
                byte[] bytes = CacheManager.getInstance().getFileBytes(CacheCategory.BookContent, key);
                if (bytes != null) {
                    String decrypted = CipherUtil.decryptSafe(new String(bytes));
                    Content content = JsonUtil.fromJson(decrypted, Content.class);
                    if (content != null && content.isExpired()) {
                        CacheManager.getInstance().removeFile(CacheCategory.BookContent, key);
                        recordDao.delete(record);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSingleObserver());
    }

    public void deleteBookCache(long bookId, final String pathName) {
        // Deletes the downloaded file at pathName if it exists. It then removes every permission
        // record of the book together with both its user-specific and shared content files. A book
        // id of 0 skips the database and cache cleanup, but the lambda still completes normally,
        // so listeners are notified on the main thread either way.
        Single.just(true).doOnSuccess((Consumer<Boolean>) aBoolean -> {
            // 删除已下载的书籍
            if (!TextUtils.isEmpty(pathName)) {
                File file = new File(pathName);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (bookId == 0) {
                return;
            }
            PermissionRecordDao recordDao = AppDatabase.getInstance().getPermissionRecordDao();
            List<PermissionRecord> records = recordDao.findByBookId(bookId);
            for (PermissionRecord record : records) {
                recordDao.delete(record);
                String cacheKey = contentCacheKey(record.uid, record.bookId, record.chapterId);
                CacheManager.getInstance().removeFile(CacheCategory.BookContent, cacheKey);

                String chapterCacheKey = chapterCacheKey(record.bookId, record.chapterId);
                CacheManager.getInstance().removeFile(CacheCategory.BookContent, chapterCacheKey);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new LoggingSingleObserver<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                super.onSuccess(aBoolean);
                notifyListeners(bookId, pathName);
            }
        });
    }

    /**
     * Stores the supplied text, encrypted, as full non-preview content under the shared key. It
     * also records a permission under uid -1, so hasPurchased and getPurchasedChapterIds accept
     * the chapter for every user.
     */
    public void cacheContent(long bookId, long chapterId, String content) {
        Content bookContent = new Content();
        bookContent.setContent(content);
        bookContent.setPreview(false);
        String key = getInstance().chapterCacheKey(bookId, chapterId);
        String encrypted = CipherUtil.encryptSafe(JsonUtil.toJson(bookContent));
        CacheManager.getInstance().putBytes(CacheCategory.BookContent, key, encrypted.getBytes());

        savePurchasedChapter(-1, bookId, chapterId);
    }

    // region 发送通知
    @MainThread
    private void notifyListeners(long bookId, String pathName) {
        // Called from deleteBookCache's main-thread success callback with the book id and path
        // that were just cleaned.
        for (BookListener listener : listeners) {
            listener.onBookUpdated(bookId, pathName);
        }
    }

    @MainThread
    public void addListener(@NonNull BookListener listener) {
        listeners.add(listener);
    }

    @MainThread
    public void removeListener(@NonNull BookListener listener) {
        listeners.remove(listener);
    }
    // endregion

    public interface BookListener {
        /**
         * Receives the book id and file path after deleteBookCache has finished removing that
         * book's files and records.
         */
        void onBookUpdated(long bookId, String pathName);
    }
}
