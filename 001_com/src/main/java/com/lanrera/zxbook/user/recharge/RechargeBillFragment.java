/*
 * Loads the recharge bill in one request and shows it as a single unpaged list that ends with a
 * note row saying the records cover the last three months. The state layout moves from loading to
 * content, empty or error, and its retry button runs loadData again.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.book.title.TitleItem;
import com.lanrera.zxbook.book.title.TitleViewHolder2;
import com.lanrera.zxbook.user.account.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值明细
 */
public class RechargeBillFragment extends RecyclerFragment {

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        // Both row types are registered before any load: bill rows use the shared bill layout and
        // the closing note uses the title layout.
        ViewHolderFactory.getInstance().register(RechargeBillItem.class, R.layout.item_coins_bill, RechargeBillViewHolder.class);
        ViewHolderFactory.getInstance().register(TitleItem.class, R.layout.footer_choiceneess_view, TitleViewHolder2.class);

        // Retry reruns the whole request.
        stateLayout.setOnRetryClickListener(this::loadData);
    }

    @Override
    public void loadData() {
        stateLayout.showContent();
        stateLayout.showLoading();
        addDisposable(ApiClient.getInstance().getService(UserService.class)
                .getRechargeBill()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<HttpResultBean<List<BillBean>>>) resultBean -> {
                    // Throwing here sends a failed response to the error consumer below, which
                    // shows the error screen.
                    if (!resultBean.isSuccess()) {
                        throw new Exception(resultBean.getMessage());
                    }
                    List<RechargeBillItem> items = new ArrayList<>();
                    for (BillBean bean : resultBean.getValue()) {
                        items.add(new RechargeBillItem(bean.title, bean.amount, bean.time));
                    }
                    // An empty result gets the empty message and no note row.
                    if (items.isEmpty()) {
                        stateLayout.showEmpty("没有找到充值记录");
                    } else {
                        stateLayout.showContent();
                        getAdapter().addAll(items);
                        // The note is added after the rows, so it always ends the list.
                        getAdapter().add(new TitleItem("以上为最近三个月以内的充值记录"));
                        getAdapter().notifyDataSetChanged();
                    }
                }, (Consumer<Throwable>) throwable -> {
                    Logger2.error(TAG, "init data exception : " + throwable);
                    // Any failure, including a thrown unsuccessful response, is logged and shows
                    // the error screen.
                    stateLayout.showError();
                }));
    }


    @Override
    protected boolean isLazyLoadEnabled() {
        return true;
    }

}
