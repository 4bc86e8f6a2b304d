/*
 * Loads what the book detail screen shows: the detail record, VIP and ad-award state, catalog,
 * try-read text, recommendations, same-author books, shelf and whole-purchase status. Each result
 * goes to the matching view callback. Every method builds an RxJava chain that does its blocking
 * work on the io scheduler, delivers on the Android main thread and hands its Disposable to the
 * view. The methods share the cached currentUser: loadBookDetail and queryBookShelf refresh it,
 * and getUserId, used by addToBookShelf and queryWholeBuy, falls back to -1 until one of them has
 * run. Every failure is logged, and some methods also report null or dismiss the loading
 * indicator.
 */
package com.lanrera.zxbook.book.detail;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.base.stat.SearchKeywordInfo;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardApi;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class BookDetailPresenter {
    /**
     * Receives every result; it is set once in the constructor and never replaced.
     */
    BookDetailContract.BookDetailView view;
    /**
     * Written on io threads by loadBookDetail and queryBookShelf; it is null before either has run
     * or when UserManager returned no user.
     */
    private User currentUser;
    private BookApiService bookApi;

    /**
     * Stays false until loadBookDetail gets a non-null detail record, then holds that record's
     * answer for the current user's info, looked up with id -1 when there is no user.
     */
    private boolean subsidySupported;

    /**
     * Used twice, as the page size sent to both recommendation requests and as a client-side cap
     * on the list built from the response.
     */
    private final int recommendLimit = 9;//推荐显示的数量
    private final int maxCount = 11;

    public boolean isSubsidySupported() {
        return subsidySupported;
    }

    /**
     * The API service is fetched once here and shared by loadRecommend and loadSameAuthorWorks.
     */
    public BookDetailPresenter(BookDetailContract.BookDetailView view) {
        this.view = view;
        bookApi = ApiClient.getInstance().getService(BookApiService.class);
    }

    /**
     * Resolves the user, VIP status and detail record on an io thread, then delivers the record on
     * the main thread.
     */
    public void loadBookDetail(final long bookId) {
        view.addDisposable(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, BookDetailChargeBean>() {
                    @Override
                    public BookDetailChargeBean apply(Boolean aBoolean) throws Exception {
                        // Refreshing currentUser here is what later lets getUserId return a real
                        // id for shelf and purchase queries.
                        currentUser = UserManager.getInstance().getCurrentUser();
                        boolean isVip = false;
                        if (currentUser != null) {
                            // VIP is only checked when a user is present; with none, isVip stays
                            // false.
                            isVip = UserManager.getInstance().checkVipStatus(false, currentUser.id);
                        }
                        // This call, like onAdAwardLoaded below, runs on the io scheduler inside
                        // map, not on the main thread, so the view has to accept it off the UI
                        // thread.
                        view.onVipStatus(isVip);
                        BookDetailChargeBean result = BookManager.getInstance().getBookDetail(bookId);
                        if (result != null) {
                            subsidySupported = result.supportSubsidy(UserManager.getInstance().getUserInfo(currentUser == null ? -1 : currentUser.id));
                            // The ad-based free-time award is loaded only for books with
                            // task-limited free reading and only for non-VIP users, so VIP users
                            // never get this callback from here.
                            if (result.supportTaskLimitFree() && !isVip) {
                                AdAwardBean adBean = AdAwardManager.getInstance().loadReadFreeTime();
                                view.onAdAwardLoaded(adBean, false);
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BookDetailChargeBean>() {
                    @Override
                    public void accept(BookDetailChargeBean bookDetailChargeBean) throws Exception {
                        if (bookDetailChargeBean == null) {
                            view.getLoadingCallback().dismissLoadingOnError();
                        } else {
                            Logger2.debug("BookDetailPresenter", "load book: " + bookDetailChargeBean.toString());
                            view.onBookDetailLoaded(bookDetailChargeBean);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("BookDetailPresenter", "loadData exception : " + throwable.toString());
                        // Any exception in the chain, including from the user or detail lookups,
                        // ends the loading indicator as an error instead of leaving it shown.
                        view.getLoadingCallback().dismissLoadingOnError();
                    }
                }));
    }

    /**
     * Reloads the free-time award by itself and flags it with fromAdComplete true; failures are
     * only logged, so the view gets no callback then.
     */
    public void loadAdAward() {
        view.addDisposable(Observable.fromCallable((Callable<AdAwardBean>) () -> AdAwardManager.getInstance().loadReadFreeTime()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<AdAwardBean>) bean -> {
                    view.onAdAwardLoaded(bean, true);
                }, (Consumer<Throwable>) throwable -> Logger2.warn("BookDetailPresenter", "", throwable)));
    }

    /**
     * Fetches the given chapter's text for the current user id and hands it to the view together
     * with the caller's title and tryReadSize; the content is not trimmed to tryReadSize here.
     */
    public void loadTryReadContent(final long bookId, final String title, final long chapterId, final long tryReadSize) {
        view.addDisposable(Observable.just(true)
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        Logger2.debug("BookDetailPresenter", "loadTryReadContent: " + System.currentTimeMillis());
                        // subscribeOn below still moves this map onto the io scheduler, because
                        // just emits only when subscribed.
                        return BookManager.getInstance().getBookContent(UserManager.getInstance().getCurrentUserId(), bookId, chapterId, false).getContent();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String content) throws Exception {
                        view.onTryReadContentLoaded(title, content, tryReadSize);
                        Logger2.debug("BookDetailPresenter", "loadTryReadContent: " + System.currentTimeMillis());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the view gets no try-read callback in that case.
                        Logger2.debug("BookDetailPresenter", "accept: " + throwable);

                    }
                }));
    }

    /**
     * Turns the recommendation response into at most recommendLimit items, each carrying stat info
     * for the bookDetail recommend slot.
     */
    public void loadRecommend(long bookId) {
        view.addDisposable(bookApi.getGuestYouLike(bookId, recommendLimit, 0).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> listHttpResultBean) throws Exception {
                        // A failed response and an empty list both take the error path through the
                        // exception below; a null value list gets there too, through the
                        // NullPointerException from isEmpty.
                        if (listHttpResultBean.isSuccess() && !listHttpResultBean.getValue().isEmpty()) {
                            List<HomePageBean.ModuleBean.ItemsBean> items = listHttpResultBean.getValue();
                            List<RecommendBookItem> list = new ArrayList<>();
                            for (HomePageBean.ModuleBean.ItemsBean bean : items) {
                                // A new StatModuleInfo is built for each item even though its
                                // arguments never change, so items do not share one instance.
                                StatModuleInfo statInfo = new StatModuleInfo(new SearchKeywordInfo("bookDetail"), 0L,
                                        "recommend", 0, "recommend");
                                list.add(new RecommendBookItem(bean.coverUrl, bean.bookId, bean.name, statInfo));
                                // Stops once the cap is reached, e.g. 12 returned items yield only
                                // the first 9 entries.
                                if (list.size() >= recommendLimit) {
                                    break;
                                }
                            }
                            view.onRecommendLoaded(list);
                        } else {
                            // Throwing from onNext makes RxJava 2 route the exception to the error
                            // consumer below.
                            throw new Exception(listHttpResultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("BookDetailPresenter", "loadRecommend exception : " + throwable);
                        // null tells the view there is nothing to show, for request failures and
                        // empty results alike.
                        view.onRecommendLoaded(null);
                    }
                }));
    }

    /**
     * Same flow as loadRecommend for the same-author request; its false argument is passed
     * unchanged, and results and failures both go to onSameAuthorWorksLoaded.
     */
    public void loadSameAuthorWorks(long bookId) {
        view.addDisposable(bookApi.getSameAuthor(bookId, false, recommendLimit, 0).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> listHttpResultBean) throws Exception {
                        if (listHttpResultBean.isSuccess() && !listHttpResultBean.getValue().isEmpty()) {
                            List<HomePageBean.ModuleBean.ItemsBean> items = listHttpResultBean.getValue();
                            List<RecommendBookItem> list = new ArrayList<>();
                            for (HomePageBean.ModuleBean.ItemsBean bean : items) {
                                StatModuleInfo statInfo = new StatModuleInfo(new SearchKeywordInfo("bookDetail"), 0L,
                                        "recommend", 0, "recommend");
                                list.add(new RecommendBookItem(bean.coverUrl, bean.bookId, bean.name, statInfo));
                                // Same 9-item cap as in loadRecommend.
                                if (list.size() >= recommendLimit) {
                                    break;
                                }
                            }
                            view.onSameAuthorWorksLoaded(list);
                        } else {
                            // As in loadRecommend, failures and empty lists reach the view as null
                            // through the error consumer.
                            throw new Exception(listHttpResultBean.getMessage());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error("BookDetailPresenter", "loadSameAuthorWorks exception : " + throwable);
                        view.onSameAuthorWorksLoaded(null);
                    }
                }));
    }

    /**
     * Refreshes currentUser before the lookup so the shelf check uses the latest user id; the
     * result goes to onBookShelfStatus, while errors are only logged.
     */
    public void queryBookShelf(final long bookId) {
        view.addDisposable(Observable
                .just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        currentUser = UserManager.getInstance().getCurrentUser();
                        return BookShelfManager.getInstance().hasRecord(bookId, "", getUserId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean inShelf) throws Exception {
                        view.onBookShelfStatus(inShelf);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logWarn("query book shelf exception : " + throwable);
                    }
                }));

    }

    /**
     * Adds the record only if it is not yet on the shelf for getUserId(); the toast appears only
     * when a record was actually added.
     */
    public void addToBookShelf(BookShelfRecord record) {
        view.addDisposable(Observable
                .just(true)
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        // Already on the shelf: returns false, so there is no toast and no
                        // re-query.
                        if (BookShelfManager.getInstance().hasRecord(record.bookId, "", getUserId())) {
                            return false;
                        }

                        BookShelfManager.getInstance().addRecord(record, getUserId());
                        // Re-queries after adding so the view's shelf status updates; this starts
                        // a second chain from the io thread, which also refreshes currentUser.
                        queryBookShelf(record.bookId);
                        return true;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // false means the book was already present, so nothing is shown.
                        if (aBoolean) {
                            ToastUtil.showShortToast("加入书架成功");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.debug("BookDetailPresenter", "add bookshelf throwable: " + throwable);
                    }
                }));
    }

    /**
     * Returns -1 when currentUser is null, either because no user was found or because neither
     * loadBookDetail nor queryBookShelf has run yet.
     */
    public long getUserId() {
        return currentUser == null ? -1 : currentUser.id;
    }

    /**
     * Reports whether the whole book was bought. The view is updated in doOnNext on the main
     * thread, so the subscribe consumer has nothing left to do.
     */
    public void queryWholeBuy(final long bookId) {
        view.addDisposable(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Uses the cached id, so calling this before currentUser is set queries with -1.
                return PurchaseManager.getPurchaseInfo(getUserId(), bookId, false).isWholeBuy();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean wholeBuy) throws Exception {
                        view.onWholeBuyStatus(wholeBuy);
                    }
                })
                .subscribe(wholeBuy -> { }, (Consumer<Throwable>) throwable -> Logger2.warn("BookDetailPresenter", "queryWholeBuy: ", throwable)));
    }

    /**
     * A bookId of 0 returns at once, with no request and no view callback.
     */
    public void loadCatalog(final long bookId) {
        if (bookId == 0) {
            return;
        }
        view.addDisposable(Observable.just(true)
                .map(new Function<Boolean, List<CatalogBean.ChapterBean>>() {
                    @Override
                    public List<CatalogBean.ChapterBean> apply(Boolean aBoolean) throws Exception {
                        Logger2.debug("BookDetailPresenter", "loadCatalog: " + System.currentTimeMillis());
                        List<CatalogBean.ChapterBean> chapterList = new ArrayList<>();
                        // A flat chapter list takes precedence. Only when it is null are the
                        // volumes' chapters joined in volume order, e.g. volumes of 3 and 5
                        // chapters give 8 entries.
                        CatalogBean catalogBean = BookManager.getInstance().getCatalog(bookId);
                        if (catalogBean != null) {
                            if (catalogBean.chapters != null) {
                                chapterList.addAll(catalogBean.chapters);
                            } else if (catalogBean.volumes != null) {
                                int volumeSize = catalogBean.volumes.size();
                                for (int i = 0; i < volumeSize; i++) {
                                    chapterList.addAll(catalogBean.volumes.get(i).chapters);
                                }
                            }
                        }
                        // A missing catalog, or one with neither chapters nor volumes, yields an
                        // empty list rather than null; null reaches the view only from the error
                        // consumer.
                        return chapterList;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CatalogBean.ChapterBean>>() {
                    @Override
                    public void accept(List<CatalogBean.ChapterBean> list) throws Exception {
                        Logger2.debug("BookDetailPresenter", "loadCatalog: " + System.currentTimeMillis());
                        view.onCatalogLoaded(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.debug("BookDetailPresenter", "loadCatalog: " + throwable);
                        view.onCatalogLoaded(null);
                    }
                })
        );
    }

    /**
     * 获取是否有免费阅读权益
     */
    public void loadFreeReadAward() {
        // The award API is called synchronously inside map, so the request runs on the io thread
        // chosen by subscribeOn.
        view.addDisposable(Observable.just(true).map(aBoolean -> {
            ReadAwardApi api = ApiClient.getInstance().getService(ReadAwardApi.class);
            HttpResultBean<ReadAwardBean> response = api.getFreeReadAwardBean();
            // A null value makes RxJava 2's map fail with a NullPointerException, so the error
            // consumer reports null to the view, just as it does for request failures.
            return response.getValue();
        })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ReadAwardBean>) bean -> {
                    view.onFreeReadAwardLoaded(bean);
                }, (Consumer<Throwable>) throwable -> {
                    Logger2.warn("BookDetailPresenter", "loadFreeReadAward: ", throwable);
                    view.onFreeReadAwardLoaded((ReadAwardBean) null);
                }));
    }
}
