/*
 * Prepares a chargeable online book for reading by filling in its metadata and chapter catalog,
 * then building the chapter objects the reader pages through. Cached detail and catalog are tried
 * first. The server is asked when the name or chapters are still missing, or when the reader sits
 * on the last chapter of an unfinished book. Server calls for detail and then catalog run one
 * after the other on a private thread pool, each with a ten-second timeout, while process blocks
 * its caller until they end. Chapter lists are always swapped or extended on the UI thread, both
 * in process and when refreshIfNeeded appends newly published chapters.
 */
package com.lanrera.zxbook.reader.online;

import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.reader.error.ReaderException;
import com.lanrera.zxbook.reader.image.CoverImageManager;
import com.lanrera.zxbook.reader.model.BookType;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.chapter.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.text.CoverBook;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.text.TextBookModel;
import com.lanrera.zxbook.reader.processor.dangdang.EPubProcessor;
import com.lanrera.zxbook.reader.record.ReadingRecord;
import com.lanrera.zxbook.reader.record.ReadingRecordManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class OnlineBookProcessor {

    private static final String TAG = "CBookOnlineBookProcessor";

    /**
     * Backs the scheduler below, and shutdown() stops it.
     */
    private ExecutorService executor;
    private Scheduler scheduler;

    public OnlineBookProcessor() {
        executor = Executors.newCachedThreadPool(ThreadUtil.newNamedThreadFactory(TAG, false));
        // Wrapping the pool as an Rx scheduler lets subscribeOn in detailTask and catalogTask run
        // the blocking BookManager calls on these threads.
        scheduler = Schedulers.from(executor);
    }

    /**
     * Blocks the calling thread on server requests and on the UI-thread list swap. It throws
     * ReaderException when the book still has no name or no chapters after all sources were tried,
     * or when building the chapter list fails.
     */
    public void process(long bookId, ChargeableBook book) throws ReaderException {

        // An empty name means detail was never applied, so the cached detail is tried first and
        // may make a server call unnecessary.
        if (TextUtils.isEmpty(book.getBookName())) {
            BookDetailChargeBean bookDetail = BookManager.getInstance().loadBookDetailCache(book.getBookId());
            if (bookDetail != null) {
                applyDetail(book, bookDetail);
            }
        }

        // A cached catalog is used only when it has at least one chapter. Otherwise the chapter
        // list stays empty, which triggers the server fetch below.
        if (book.getChapterBeans().isEmpty()) {
            CatalogBean catalog = BookManager.getInstance().loadCatalogCache(book.getBookId());
            if (catalog != null) {
                List<CatalogBean.ChapterBean> list = catalog.getChaptersIgnoreVolume();
                if (list != null && !list.isEmpty()) {
                    book.setFromCache(catalog.fromCache);
                    book.getChapterBeans().clear();
                    book.getChapterBeans().addAll(list);
                }
            }
        }

        // Example: an unfinished book whose last chapter bean has id 120, with a reading record at
        // chapter 120, gets forceUpdate true so the server catalog is checked for newer chapters.
        // A finished book, or a reader on an earlier chapter, keeps forceUpdate false.
        boolean forceUpdate = false;
        if (!book.isFinished()) {
            List<CatalogBean.ChapterBean> chapters = book.getChapterBeans();
            if (!chapters.isEmpty()) {
                CatalogBean.ChapterBean lastChapter = chapters.get(chapters.size() - 1);
                ReadingRecord record = ReadingRecordManager.getInstance().getRecord(bookId, book);
                if (record != null && record.chapterId == lastChapter.id) {
                    forceUpdate = true;
                }
            }
        }

        Logger2.debug(TAG, "process: forceUpdate = " + forceUpdate);

        if (TextUtils.isEmpty(book.getBookName()) || book.getChapterBeans().isEmpty() || forceUpdate) {
            try {
                // concat subscribes detailTask, then catalogTask only after detailTask completes.
                // takeLast(1) keeps the final emission, and toFuture().get() waits until both
                // finish or either one fails or times out.
                Observable.concat(detailTask(book), catalogTask(book)).takeLast(1).toFuture().get();
            } catch (Exception e) {
                // A failed fetch is tolerated when the cache already supplied a name and chapters,
                // for example a forced refresh that times out. The reader then goes on with the
                // cached catalog.
                if (TextUtils.isEmpty(book.getBookName()) || book.getChapterBeans().isEmpty()) {
                    throw new ReaderException(e);
                }
            }
        }

        try {
            // The list is built on this thread and only swapped in at the end, so readers of
            // getChapters() never see it half filled.
            List<Chapter> vItems = new ArrayList<>();
            BookType bookType = book.getBookType();
            // Only TXT books get a cover entry at position 0, so their getChapters() is one longer
            // than getChapterBeans().
            if (bookType == BookType.TXT) {
                String status = ResourceUtil.getString(book.isFinished()
                        ? R.string.reader_finished : R.string.reader_serialized);
                // The word count is shown in units of ten thousand, e.g. 253000 words is passed as
                // 25.3 to the format string.
                String wordCount = ResourceUtil.getFormattedString(R.string.reader_word_count, book.getWordCount() / 10000f);
                CoverBook coverBook = new CoverBook(book.getBookName(), book.getAuthor(), null, status, wordCount);
                vItems.add(coverBook);
            }
            // Each chapter bean becomes one chapter object of the book's type, carrying its id,
            // name, price, in-book index and cp chapter id.
            for (CatalogBean.ChapterBean chapterBean : book.getChapterBeans()) {
                BaseBookInfo bookBaseInfo = createChapter(bookType);
                bookBaseInfo.setChapterId(chapterBean.id);
                bookBaseInfo.setChapterName(chapterBean.name);
                bookBaseInfo.setPrice(chapterBean.price);
                bookBaseInfo.setIndex(chapterBean.inBookIdx);
                bookBaseInfo.setCpChapterId(chapterBean.cpChapterId);
                vItems.add(bookBaseInfo);
            }
            // Clearing and refilling in one UI-thread block means other UI-thread code never sees
            // the list empty between the two steps.
            ThreadUtil.runOnUiThreadBlocking(() -> {
                book.getChapters().clear();
                book.getChapters().addAll(vItems);
            });

            // EPUB books need further processing once their chapter objects exist.
            if (book.getBookType() == BookType.EPUB) {
                EPubProcessor.getInstance().process(bookId, book);
            }
            Logger2.debug(TAG, "process success: book = " + book);
        } catch (ReaderException e) {
            Logger2.error(TAG, "process error: ", e);
            throw e;
        } catch (Exception e) {
            Logger2.error(TAG, "process error: ", e);
            throw new ReaderException(e);
        }
    }

    @NonNull
    private BaseBookInfo createChapter(BookType bookType) {
        BaseBookInfo bookBaseInfo;
        switch (bookType) {
            case EPUB:
                bookBaseInfo = new EpubOnlineChapter();
                break;

            case TXT:
                bookBaseInfo = new TextBookModel();
                break;

            default:
                bookBaseInfo = new TextBookModel();
                break;
        }
        return bookBaseInfo;
    }

    /**
     * Replaces the book's chapter beans with the server catalog, flattened without volumes. A null
     * catalog or an empty chapter list raises ReaderException, which fails the concat in process.
     * The 10-second timeout counts from subscription on the pool thread.
     */
    private Observable<ChargeableBook> catalogTask(ChargeableBook book) {
        return Observable.just(book).map(chargeableBook -> {
            CatalogBean catalogBean = BookManager.getInstance().getCatalog(book.getBookId());
            if (catalogBean == null) {
                throw new ReaderException("catalog: from server is null");
            }
            List<CatalogBean.ChapterBean> chapterBeanList = catalogBean.getChaptersIgnoreVolume();
            if (chapterBeanList == null || chapterBeanList.isEmpty()) {
                throw new ReaderException("catalog: empty");
            }
            book.setFromCache(catalogBean.fromCache);
            book.getChapterBeans().clear();
            book.getChapterBeans().addAll(chapterBeanList);
            return book;
        }).timeout(10L, TimeUnit.SECONDS).subscribeOn(scheduler);
    }

    /**
     * Fetches the book detail on the pool and applies it to the book. A null result raises
     * ReaderException, which ends the concat in process before catalogTask starts.
     */
    private Observable<ChargeableBook> detailTask(ChargeableBook book) {
        return Observable.just(book).map(chargeableBook -> {
            BookDetailChargeBean bookDetailChargeBean = BookManager.getInstance().getBookDetail(book.getBookId());
            if (bookDetailChargeBean == null) {
                throw new ReaderException("detail is null");
            }
            applyDetail(book, bookDetailChargeBean);
            return book;
        }).timeout(10L, TimeUnit.SECONDS).subscribeOn(scheduler);
    }

    /**
     * Copies every detail field onto the book. The book counts as finished only when endStatus
     * equals "finished", so any other value, null included, marks it serialized. It also starts
     * loading the cover image, and it sets both the limit-free flag and the task-award flag from
     * the same supportTaskLimitFree() value.
     */
    private void applyDetail(ChargeableBook book, BookDetailChargeBean bookDetail) {
        book.setBookName(bookDetail.name);
        book.setFinished("finished".equals(bookDetail.endStatus));
        book.setAuthor(bookDetail.author);
        book.setImage(bookDetail.coverUrl);
        book.setWordCount(bookDetail.wordCount);
        book.setTotalPrice(bookDetail.totalPrice);
        book.setOriginPriceString(bookDetail.originPriceString);
        book.setPayType(bookDetail.payType);
        book.setBuyDisable(bookDetail.buyDisabled);
        book.setDiscountType(bookDetail.discountType);
        book.setDiscountRate(bookDetail.discountRate);
        book.setDesc(bookDetail.introduction);
        book.setBookType(BookType.fromChargeBean(bookDetail));
        book.setCpBookId(bookDetail.cpBookId);
        book.setDetailFromCache(bookDetail.fromCache);
        book.setLastChapterIdx(bookDetail.lastChapterInBookIdx);
        book.setCategory(bookDetail.category);
        book.setFreeBook(bookDetail.isFreeBook());
        CoverImageManager.getInstance().loadCover(bookDetail.coverUrl);
        book.setSupportTaskLimitFree(bookDetail.supportTaskLimitFree());
        book.setTaskAward(bookDetail.supportTaskLimitFree());
    }

    /**
     * @return 是否更新了
     */
    public boolean refreshIfNeeded(ChargeableBook book) {
        // Becomes true when either the detail or the catalog step changed the book.
        boolean updated = false;

        //更新详情
        if (book.isDetailStale()) {
            // Only data the server actually returned (fromCache false) is applied, so a cached
            // answer leaves the book unchanged.
            BookDetailChargeBean bookDetailChargeBean = BookManager.getInstance().getBookDetail(book.getBookId());
            if (bookDetailChargeBean != null && !bookDetailChargeBean.fromCache) {
                applyDetail(book, bookDetailChargeBean);
                updated = true;
            }
        }

        //更新章节
        if (book.isTrial()) {
            // The catalog is re-fetched only for trial books.
            CatalogBean catalog = BookManager.getInstance().getCatalog(book.getBookId());
            if (catalog != null && !catalog.fromCache) {
                // applyCatalog is called before the OR so it still runs when the detail step
                // already set updated.
                updated = applyCatalog(book, catalog) || updated;
            }
        }

        return updated;
    }

    /**
     * Appends chapters published after the book's current last chapter. It locates that last bean
     * in the new list by equals and takes later beans that are not already present. Example: the
     * old last bean is at index 7 of a 10-bean list, so indices 8 and 9 become candidates. Not
     * found or already last returns false. The book must already hold at least one chapter bean,
     * and fromCache is recorded even when nothing is appended.
     */
    private boolean applyCatalog(ChargeableBook book, CatalogBean catalog) {
        book.setFromCache(catalog.fromCache);
        List<CatalogBean.ChapterBean> chapterBeanList = catalog.getChaptersIgnoreVolume();
        if (chapterBeanList == null || chapterBeanList.isEmpty()) {
            return false;
        }

        List<CatalogBean.ChapterBean> oldChapterBeans = book.getChapterBeans();
        int lastChapterIndex = chapterBeanList.indexOf(oldChapterBeans.get(oldChapterBeans.size() - 1));
        int size = chapterBeanList.size();
        Logger2.debug(TAG, "updateChapters: lastChapterIndex = " + lastChapterIndex + ", size = " + size);

        if (lastChapterIndex == -1 || lastChapterIndex >= size - 1) {
            return false;
        }

        List<CatalogBean.ChapterBean> updateChapterBeanList = new ArrayList<>();
        for (int i = lastChapterIndex + 1; i < size; i++) {
            CatalogBean.ChapterBean tmp = chapterBeanList.get(i);
            // Skips beans the book already has, so a reordered catalog cannot add duplicates.
            if (oldChapterBeans.indexOf(tmp) == -1) {
                updateChapterBeanList.add(tmp);
            }
        }

        Logger2.debug(TAG, "updateChapters: updateChapterBeanList = " + updateChapterBeanList);

        if (updateChapterBeanList.isEmpty()) {
            return false;
        }

        List<BaseBookInfo> updateChapterList = new ArrayList<>();
        for (CatalogBean.ChapterBean chapterBean : updateChapterBeanList) {
            BaseBookInfo bookBaseInfo = createChapter(book.getBookType());
            bookBaseInfo.setChapterId(chapterBean.id);
            bookBaseInfo.setChapterName(chapterBean.name);
            bookBaseInfo.setPrice(chapterBean.price);
            bookBaseInfo.setIndex(chapterBean.inBookIdx);
            bookBaseInfo.setCpChapterId(chapterBean.cpChapterId);
            updateChapterList.add(bookBaseInfo);
        }

        // Both lists grow together on the UI thread, so a TXT book keeps its one-entry cover
        // offset between getChapters() and getChapterBeans().
        ThreadUtil.runOnUiThreadBlocking(() -> {
            book.getChapterBeans().addAll(updateChapterBeanList);
            book.getChapters().addAll(updateChapterList);
        });

        return true;
    }

    public void shutdown() {
        executor.shutdown();
    }
}
