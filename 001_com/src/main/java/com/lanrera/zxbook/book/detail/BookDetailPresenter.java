package com.lanrera.zxbook.book.detail;

import a.a.d.e;
import a.a.d.f;
import a.a.f_2;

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

/**
 * Loads book detail data for one screen and pushes each result to the view. Several loads read
 * currentUser, which only loadBookDetail and queryBookShelf refresh.
 */
public class BookDetailPresenter {
    BookDetailContract.BookDetailView view;
    /**
     * Cached by loadBookDetail and queryBookShelf. Other methods read it through getUserId without
     * refreshing it.
     */
    private User currentUser;
    private BookApiService bookApi;

    /**
     * Only updated when a detail result arrives, so it keeps its previous value if loading returns
     * null.
     */
    private boolean subsidySupported;

    /**
     * Used both as the request size and as a cap on how many items reach the view.
     */
    private final int recommendLimit = 9;//推荐显示的数量
    private final int maxCount = 11;

    public boolean isSubsidySupported() {
        return subsidySupported;
    }

    public BookDetailPresenter(BookDetailContract.BookDetailView view) {
        this.view = view;
        bookApi = ApiClient.getInstance().getService(BookApiService.class);
    }

    /**
     * The view gets onVipStatus, and possibly onAdAwardLoaded, before onBookDetailLoaded, because
     * both are sent from inside the loading step.
     */
    public void loadBookDetail(final long bookId) {
        view.addDisposable(f_2.a(true)
                .b(a.a.h.a_2.b())
                .b(new f<Boolean, BookDetailChargeBean>() {
                    @Override
                    public BookDetailChargeBean a(Boolean aBoolean) throws Exception {
                        currentUser = UserManager.getInstance().getCurrentUser();
                        boolean isVip = false;
                        if (currentUser != null) {
                            // A logged-out user is never treated as VIP.
                            isVip = UserManager.getInstance().isVip(false, currentUser.id);
                        }
                        view.onVipStatus(isVip);
                        BookDetailChargeBean result = BookManager.getInstance().getBookDetailCharge(bookId);
                        if (result != null) {
                            // -1 stands for "no user", matching getUserId.
                            subsidySupported = result.supportSubsidy(UserManager.getInstance().getSubsidyState(currentUser == null ? -1 : currentUser.id));
                            // Ad award info is fetched only for task-limited free books, and only
                            // for non-VIP users.
                            if (result.supportTaskLimitFree() && !isVip) {
                                AdAwardBean adBean = AdAwardManager.getInstance().getAdAward();
                                view.onAdAwardLoaded(adBean, false);
                            }
                        }
                        return result;
                    }
                })
                .a(a.a.a.b.a_2.a())
                .a(new e<BookDetailChargeBean>() {
                    @Override
                    public void a(BookDetailChargeBean bookDetailChargeBean) throws Exception {
                        // A missing result is handled like an error: the loading indicator is
                        // closed and onBookDetailLoaded is not called.
                        if (bookDetailChargeBean == null) {
                            view.getLoadingCallback().dismissLoadingOnError();
                        } else {
                            Logger2.d("BookDetailPresenter", "load book: " + bookDetailChargeBean.toString());
                            view.onBookDetailLoaded(bookDetailChargeBean);
                        }
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.e("BookDetailPresenter", "loadData exception : " + throwable.toString());
                        view.getLoadingCallback().dismissLoadingOnError();
                    }
                }));
    }

    /**
     * Reports the award with fromAdComplete true, so the view can tell this call from the one made
     * during the detail load.
     */
    public void loadAdAward() {
        view.addDisposable(f_2.a((Callable<AdAwardBean>) () -> AdAwardManager.getInstance().getAdAward()).b(a.a.h.a_2.b()).a(a.a.a.b.a_2.a())
                .a((e<AdAwardBean>) bean -> {
                    view.onAdAwardLoaded(bean, true);
                }, (e<Throwable>) throwable -> Logger2.w("BookDetailPresenter", throwable)));
    }

    /**
     * title and tryReadSize are passed through to the view unchanged. Failures are only logged,
     * and the view is not notified.
     */
    public void loadTryReadContent(final long bookId, final String title, final long chapterId, final long tryReadSize) {
        view.addDisposable(f_2.a(true)
                .b(new f<Boolean, String>() {
                    @Override
                    public String a(Boolean aBoolean) throws Exception {
                        // This timestamp and the one logged after delivery bracket the time taken
                        // by the chapter load.
                        Logger2.d("BookDetailPresenter", "loadTryReadContent: " + System.currentTimeMillis());
                        return BookManager.getInstance().loadChapter(UserManager.getInstance().getUserId(), bookId, chapterId, false).getContent();
                    }
                }).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<String>() {
                    @Override
                    public void a(String content) throws Exception {
                        view.onTryReadContentLoaded(title, content, tryReadSize);
                        Logger2.d("BookDetailPresenter", "loadTryReadContent: " + System.currentTimeMillis());
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.d("BookDetailPresenter", "accept: " + throwable);

                    }
                }));
    }

    public void loadRecommend(long bookId) {
        // The server is asked for recommendLimit items. The loop below still enforces the cap if
        // more come back.
        view.addDisposable(bookApi.getGuestYouLike(bookId, recommendLimit, 0).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void a(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> listHttpResultBean) throws Exception {
                        // A failed or empty response throws instead of delivering a list.
                        // onRecommendLoaded therefore never receives an empty list from this path.
                        if (listHttpResultBean.isSuccess() && !listHttpResultBean.getValue().isEmpty()) {
                            List<HomePageBean.ModuleBean.ItemsBean> items = listHttpResultBean.getValue();
                            List<RecommendBookItem> list = new ArrayList<>();
                            for (HomePageBean.ModuleBean.ItemsBean bean : items) {
                                // Every item gets its own StatModuleInfo with identical values.
                                StatModuleInfo statInfo = new StatModuleInfo(new SearchKeywordInfo("bookDetail"), 0L,
                                        "recommend", 0, "recommend");
                                list.add(new RecommendBookItem(bean.coverUrl, bean.bookId, bean.name, statInfo));
                                // Stops at 9 items. For example, 12 returned items give a list of
                                // 9.
                                if (list.size() >= recommendLimit) {
                                    break;
                                }
                            }
                            view.onRecommendLoaded(list);
                        } else {
                            throw new Exception(listHttpResultBean.getMessage());
                        }
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.e("BookDetailPresenter", "loadRecommend exception : " + throwable);
                        // null tells the view there is nothing to show.
                        view.onRecommendLoaded(null);
                    }
                }));
    }

    public void loadSameAuthorWorks(long bookId) {
        // Same flow as loadRecommend, including the 9-item cap and the empty-as-failure rule. The
        // stat labels are also "recommend".
        view.addDisposable(bookApi.getSameAuthor(bookId, false, recommendLimit, 0).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>>>() {
                    @Override
                    public void a(HttpResultBean<List<HomePageBean.ModuleBean.ItemsBean>> listHttpResultBean) throws Exception {
                        if (listHttpResultBean.isSuccess() && !listHttpResultBean.getValue().isEmpty()) {
                            List<HomePageBean.ModuleBean.ItemsBean> items = listHttpResultBean.getValue();
                            List<RecommendBookItem> list = new ArrayList<>();
                            for (HomePageBean.ModuleBean.ItemsBean bean : items) {
                                StatModuleInfo statInfo = new StatModuleInfo(new SearchKeywordInfo("bookDetail"), 0L,
                                        "recommend", 0, "recommend");
                                list.add(new RecommendBookItem(bean.coverUrl, bean.bookId, bean.name, statInfo));
                                if (list.size() >= recommendLimit) {
                                    break;
                                }
                            }
                            view.onSameAuthorWorksLoaded(list);
                        } else {
                            throw new Exception(listHttpResultBean.getMessage());
                        }
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.e("BookDetailPresenter", "loadSameAuthorWorks exception : " + throwable);
                        view.onSameAuthorWorksLoaded(null);
                    }
                }));
    }

    public void queryBookShelf(final long bookId) {
        view.addDisposable(f_2
                .a(true)
                .b(a.a.h.a_2.b())
                .b(new f<Boolean, Boolean>() {
                    @Override
                    public Boolean a(Boolean aBoolean) throws Exception {
                        // Refreshes the cached user before reading getUserId, so a logged-out user
                        // queries with -1.
                        currentUser = UserManager.getInstance().getCurrentUser();
                        return BookShelfManager.getInstance().isInShelf(bookId, "", getUserId());
                    }
                })
                .a(a.a.a.b.a_2.a())
                .a(new e<Boolean>() {
                    @Override
                    public void a(Boolean inShelf) throws Exception {
                        view.onBookShelfStatus(inShelf);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.w("query book shelf exception : " + throwable);
                    }
                }));

    }

    /**
     * Uses the user cached by an earlier load and does not refresh it. Before any load it uses -1.
     */
    public void addToBookShelf(BookShelfRecord record) {
        view.addDisposable(f_2
                .a(true)
                .b(new f<Boolean, Boolean>() {
                    @Override
                    public Boolean a(Boolean aBoolean) throws Exception {
                        // Returning false for a book already on the shelf suppresses the success
                        // toast and skips the shelf-status refresh.
                        if (BookShelfManager.getInstance().isInShelf(record.bookId, "", getUserId())) {
                            return false;
                        }

                        BookShelfManager.getInstance().addToShelf(record, getUserId());
                        // Pushes the new shelf state to the view through onBookShelfStatus.
                        queryBookShelf(record.bookId);
                        return true;
                    }
                })
                .b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<Boolean>() {
                    @Override
                    public void a(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            ToastUtil.show("加入书架成功");
                        }
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.d("BookDetailPresenter", "add bookshelf throwable: " + throwable);
                    }
                }));
    }

    /**
     * -1 means no user is logged in or cached yet.
     */
    public long getUserId() {
        return currentUser == null ? -1 : currentUser.id;
    }

    /**
     * Uses the cached user. Only a successful result reaches the view.
     */
    public void queryWholeBuy(final long bookId) {
        view.addDisposable(f_2.a(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return PurchaseManager.getBookPurchase(getUserId(), bookId).isWholeBuy();
            }
        }).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .b(new e<Boolean>() {
                    @Override
                    public void a(Boolean wholeBuy) throws Exception {
                        view.onWholeBuyStatus(wholeBuy);
                    }
                })
                .h());
    }

    public void loadCatalog(final long bookId) {
        // An id of 0 is ignored, and the view gets no callback at all.
        if (bookId == 0) {
            return;
        }
        view.addDisposable(f_2.a(true)
                .b(new f<Boolean, List<CatalogBean.ChapterBean>>() {
                    @Override
                    public List<CatalogBean.ChapterBean> a(Boolean aBoolean) throws Exception {
                        Logger2.d("BookDetailPresenter", "loadCatalog: " + System.currentTimeMillis());
                        List<CatalogBean.ChapterBean> chapterList = new ArrayList<>();
                        // A null catalog yields an empty list, not null.
                        CatalogBean catalogBean = BookManager.getInstance().getCatalog(bookId);
                        if (catalogBean != null) {
                            // A flat chapter list takes priority over volumes. Volumes are
                            // flattened in order; for example, volumes of 3 and 5 chapters give 8
                            // chapters.
                            if (catalogBean.chapters != null) {
                                chapterList.addAll(catalogBean.chapters);
                            } else if (catalogBean.volumes != null) {
                                int volumeSize = catalogBean.volumes.size();
                                for (int i = 0; i < volumeSize; i++) {
                                    chapterList.addAll(catalogBean.volumes.get(i).chapters);
                                }
                            }
                        }
                        return chapterList;
                    }
                }).b(a.a.h.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(new e<List<CatalogBean.ChapterBean>>() {
                    @Override
                    public void a(List<CatalogBean.ChapterBean> list) throws Exception {
                        Logger2.d("BookDetailPresenter", "loadCatalog: " + System.currentTimeMillis());
                        view.onCatalogLoaded(list);
                    }
                }, new e<Throwable>() {
                    @Override
                    public void a(Throwable throwable) throws Exception {
                        Logger2.d("BookDetailPresenter", "loadCatalog: " + throwable);
                        // null here lets the view tell a failure apart from an empty catalog.
                        view.onCatalogLoaded(null);
                    }
                })
        );
    }

    /**
     * 获取是否有免费阅读权益
     */
    public void loadFreeReadAward() {
        view.addDisposable(f_2.a(true).b(aBoolean -> {
            ReadAwardApi api = ApiClient.getInstance().getService(ReadAwardApi.class);
            HttpResultBean<ReadAwardBean> response = api.getFreeReadAwardBean();
            // Only the value is forwarded. The response's success flag is not checked here.
            ReadAwardBean bean = response.getValue();
            return bean;
        })
                .b(a.a.h.a_2.b()).a(a.a.a.b.a_2.a())
                .a((e<ReadAwardBean>) bean -> {
                    view.onFreeReadAwardLoaded(bean);
                }, (e<Throwable>) throwable -> {
                    Logger2.w("BookDetailPresenter", "loadFreeReadAward: ", throwable);
                    // On failure the view gets null.
                    view.onFreeReadAwardLoaded((ReadAwardBean) null);
                }));
    }
}
