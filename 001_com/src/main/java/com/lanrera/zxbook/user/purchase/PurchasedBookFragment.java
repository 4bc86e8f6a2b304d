/*
 * Shows the user's purchased books as a paged recycler list with a load-more footer and a
 * full-page state layout. start opens TitleActivity with the title and type "purchased_book"
 * extras. initViews wraps the base adapter in a HeaderFooterAdapter, registers the row layout and
 * routes every retry to loadPage. loadPage advances the shared offset field before its request
 * completes and rolls it back on failure, so a retry asks for the page that failed. Results become
 * PurchasedBookItem rows, with a spacer after a short page and the empty state for an empty first
 * page.
 */
package com.lanrera.zxbook.user.purchase;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.HeaderFooterAdapter;
import com.lanrera.zxbook.base.arch.LoadMoreListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.SpaceData;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.LoadMoreFooterView;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PurchasedBookFragment extends RecyclerFragment {
    /**
     * Start of the next page to request: loadPage advances it before the response arrives, and the
     * error handler rolls it back.
     */
    private int offset = 0;
    private int pageSize = 25;
    private HeaderFooterAdapter footerAdapter;

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "purchased_book");
        context.startActivity(intent);
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        StatsUtils.pageExposedWithoutProps("purchased_book");
        // The wrapper replaces the plain adapter on the RecyclerView so the load-more footer can
        // be shown after the items.
        footerAdapter = new HeaderFooterAdapter(getAdapter());
        getRecyclerView().setAdapter(footerAdapter);
        // Maps PurchasedBookItem to its layout and view holder so the adapter can build rows for
        // the items added in loadPage.
        ViewHolderFactory.getInstance().register(PurchasedBookItem.class, R.layout.item_purchased_book, PurchasedBookViewHolder.class);
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(activity);
        loadMoreFooterView.setEmptyText(ResourceUtil.getString(R.string.purchased_book_empty));
        footerAdapter.setLoadMoreView(loadMoreFooterView);
        footerAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onRetry() {
                // Uses the field offset, which the error handler has already rolled back, so the
                // failed page is requested again.
                loadPage(offset, pageSize);
            }

            @Override
            public void onStateClick(int currentState) {
                // Only state 2 resets the footer and reloads; every other state is ignored.
                if (currentState == 2) {
                    footerAdapter.showEmpty();
                    loadPage(offset, pageSize);
                }
            }
        });
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                footerAdapter.showEmpty();
                loadPage(offset, pageSize);
            }
        });
    }

    /**
     * The parameters shadow the fields: the request uses the passed values, while the field offset
     * grows by the field pageSize. For example loadPage(0, 25) sets the field to 25 and requests
     * items 0 to 24.
     */
    void loadPage(final int offset, final int pageSize) {
        this.offset += this.pageSize;
        stateLayout.clear();
        // The request runs on io and the results are handled on the main thread; addDisposable
        // hands the subscription to the base fragment.
        addDisposable(ApiClient.getInstance().getService(PurchaseService.class).getPurchasedBook(offset, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HttpResultBean<List<PurchasedBookBean>>>() {
                    @Override
                    public void accept(HttpResultBean<List<PurchasedBookBean>> resultBean) throws Exception {
                        // In RxJava 2 an exception thrown from this consumer goes to the error
                        // consumer below, so failed responses share the rollback path.
                        if (!resultBean.isSuccess()) {
                            throw new Exception(resultBean.getMessage());
                        }
                        List<PurchasedBookBean> list = resultBean.getValue();
                        List items = new ArrayList<>();
                        for (int i = 0; i < resultBean.getValue().size(); i++) {
                            PurchasedBookBean bean = resultBean.getValue().get(i);
                            PurchasedBookItem item = new PurchasedBookItem(bean.bookId, bean.author, bean.name, bean.coverUrl, bean.purchasedChapterSize);
                            // i counts within this page only, so the first book of the second page
                            // also gets position 0.
                            item.stat = new StatModuleInfo(bean.bookId, bean.name, i, "purchased_book", "");
                            items.add(item);
                        }
                        // A page shorter than pageSize gets a white spacer row and a showLoading
                        // call on the footer.
                        if (list.size() < PurchasedBookFragment.this.pageSize) {
                            items.add(new SpaceData((int) ResourceUtil.getDimension(R.dimen.distance_8), ResourceUtil.getColor3(R.color.colorWhite)));
                            footerAdapter.showLoading();
                        }
                        // offset here is the parameter, the start of the page just requested, not
                        // the advanced field; only an empty first page drops the spacer and shows
                        // the empty state.
                        if (list.isEmpty() && offset == 0) {
                            items.clear();
                            footerAdapter.showError();
                            footerAdapter.hideFooter();
                            stateLayout.showEmpty();
                        }
                        footerAdapter.getItemAdapter().addItems(items);
                        footerAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(tag, "loadPage exception : " + throwable);
                        // Undoes the advance made in loadPage; the check keeps the field from
                        // going below zero.
                        if (PurchasedBookFragment.this.offset >= PurchasedBookFragment.this.pageSize) {
                            PurchasedBookFragment.this.offset = PurchasedBookFragment.this.offset - PurchasedBookFragment.this.pageSize;
                        }
                        // Back at 0 means the first page failed, which shows the full-page error;
                        // a later page only shows the footer's no-more state.
                        if (PurchasedBookFragment.this.offset == 0) {
                            footerAdapter.showError();
                            footerAdapter.hideFooter();
                            stateLayout.dismissLoadingOnError();
                        } else {
                            footerAdapter.showNoMore();
                        }
                    }
                }));
    }
}
