/*
 * Shows the consume bill as a paged list: a load-more footer wraps the base adapter, and each page
 * comes from getConsumeBill at the current offset, 25 rows per request. The offset field moves
 * forward as a request starts and back by one page when it fails. Retries from the footer and from
 * the state layout both call loadBills, so they ask again for the page that failed. Rows are only
 * appended, and an empty first page switches the whole screen to the empty state.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.HeaderFooterAdapter;
import com.lanrera.zxbook.base.arch.LoadMoreListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.user.account.UserService;
import com.lanrera.zxbook.view.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费账单
 */
public class ConsumeBillFragment extends RecyclerFragment {
    /**
     * Wraps the base item adapter so the load-more footer sits after the rows; later updates and
     * footer states go through this wrapper.
     */
    private HeaderFooterAdapter footerAdapter;
    private int offset = 0;
    private int pageSize = 25;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        RecyclerView recyclerView = getRecyclerView();
        // Replaces the adapter on the recycler view with the footer wrapper, otherwise the footer
        // would never be drawn.
        footerAdapter = new HeaderFooterAdapter(getAdapter());
        recyclerView.setAdapter(footerAdapter);
        ViewHolderFactory.getInstance().register(ConsumeBillItem.class, R.layout.item_coins_bill, ConsumeBillViewHolder.class);

        LoadMoreFooterView footerView = new LoadMoreFooterView(activity);
        footerView.setEndText("以上为最近三个月以内的消费记录");
        footerAdapter.setLoadMoreView(footerView);
        footerAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onRetry() {
                loadBills(offset, pageSize);
            }

            @Override
            public void onStateClick(int state) {
                // Only footer state 2 resets the footer and requests the next page; any other
                // state is ignored.
                if (state == 2) {
                    footerAdapter.showEmpty();
                    loadBills(offset, pageSize);
                }
            }
        });

        stateLayout.setOnRetryClickListener(() -> {
            footerAdapter.showEmpty();
            loadBills(offset, pageSize);
        });
    }

    void loadBills(int offset, int pageSize) {
        // The field is advanced before the call while the parameters shadow the fields, so the
        // request still uses the value passed in: the first call sends offset 0 and leaves the
        // field at 25.
        this.offset += this.pageSize;
        stateLayout.showContent();
        addDisposable(ApiClient.getInstance().getService(UserService.class)
                .getConsumeBill(offset, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HttpResultBean<List<BillBean>>>) resultBean -> {
                    if (!resultBean.isSuccess()) {
                        throw new Exception(resultBean.getMessage());
                    }
                    List<BillBean> billBeans = resultBean.getValue();
                    List<ConsumeBillItem> items = new ArrayList<>();
                    for (BillBean bean : resultBean.getValue()) {
                        items.add(new ConsumeBillItem(bean.title, bean.amount, bean.time));
                    }
                    footerAdapter.getItemAdapter().addAll(items);
                    footerAdapter.notifyDataSetChanged();
                    if (billBeans.size() < this.pageSize) {
                        footerAdapter.showLoading();
                    }
                    // Here offset is the parameter, so only an empty first page shows the empty
                    // screen; an empty later page keeps the rows already shown.
                    if (billBeans.isEmpty() && offset == 0) {
                        footerAdapter.showError();
                        footerAdapter.hideFooter();
                        stateLayout.showEmpty("没有找到消费记录");
                    }
                }, (Consumer<Throwable>) throwable -> {
                    Logger2.error(TAG, "loadPage exception : " + throwable);
                    // Steps the field back one page so the next retry repeats the failed request,
                    // e.g. 50 becomes 25; the check keeps it from dropping below 0.
                    if (this.offset >= this.pageSize) {
                        this.offset -= this.pageSize;
                    }
                    // A failure while the field is back at 0 replaces the list with the error
                    // screen; later failures only change the footer.
                    if (this.offset == 0) {
                        footerAdapter.showError();
                        footerAdapter.hideFooter();
                        stateLayout.showError();
                    } else {
                        footerAdapter.showNoMore();
                    }
                }));
    }

    @Override
    public void loadData() {
        loadBills(offset, pageSize);
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return true;
    }
}
