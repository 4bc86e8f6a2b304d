/*
 * Shows the current user's auto-buy records as a list of switch rows and lets a tap cancel one.
 * loadData builds the adapter and its click listener, then refreshList reads the records on the io
 * scheduler, turns each into a checked AutoBuyItem, and swaps them into the adapter on the main
 * thread. A tap logs a stats event and calls cancelAutoBuy. cancelAutoBuy deletes the record off
 * the main thread and then runs refreshList again, so the row disappears.
 */
package com.lanrera.zxbook.user.setting;

import io.reactivex.Single;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecord;
import com.lanrera.zxbook.user.setting.record.AutoBuyRecordManager;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.view.StateLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoBuyFragment extends BaseFragment {

    @BindView(R.id.listview)
    RecyclerView mListview;
    @BindView(R.id.state_layout_content)
    StateLayout mStateLayoutContent;

    private ItemAdapter adapter;


    /**
     * Launches TitleActivity with the given title and a "type" extra of "auto_buy", the same name
     * this page uses for its stats.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "auto_buy");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_autobuy;
    }

    @Override
    public void initViews(View view) {
        // Pairs AutoBuyItem with its row layout and AutoBuyViewHolder so the items built in
        // refreshList can be shown.
        ViewHolderFactory.getInstance().register(AutoBuyItem.class, R.layout.item_switch_auto_buy, AutoBuyViewHolder.class);
        // Records a page exposure under "auto_buy" each time the views are set up.
        StatsUtils.pageExposedWithoutProps("auto_buy");
    }

    @Override
    public void loadData() {
        // The adapter is created here rather than in initViews, so refreshList and its main-thread
        // consumer can only run once loadData has assigned this field.
        adapter = new ItemAdapter();
        // The listener never inspects the action, so any dispatch from a row is treated as a
        // request to cancel auto-buy for that row's book.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object item, int position) {
                // refreshList adds only AutoBuyItem rows, so this cast holds for every click.
                final AutoBuyItem autoBuyItem = (AutoBuyItem) item;
                Map<String, String> props = new HashMap<>();
                props.put("book_id", String.valueOf(autoBuyItem.bookId));
                props.put("book_name", autoBuyItem.bookName);
                props.put("position", String.valueOf(position));
                StatsUtils.logEvent("user_auto_buy_cancel", "auto_buy", props);
                long bookId = autoBuyItem.bookId;
                cancelAutoBuy(bookId);
            }
        });
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshList();
    }

    /**
     * Removes the record for bookId under the current user id on the io scheduler. The outcome
     * goes only to LoggingSingleObserver.
     */
    private void cancelAutoBuy(long bookId) {
        Single.just(true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                AutoBuyRecordManager.getInstance().removeRecord(bookId, UserManager.getInstance().getCurrentUserId());
                // Calling refreshList inside the same map keeps the order: the list is reread only
                // after the record is gone. This is valid from a worker thread because refreshList
                // schedules its own io read and its main-thread adapter update.
                refreshList();
                return true;
            }
        }).subscribe(new LoggingSingleObserver());
    }

    /**
     * Rebuilds the whole list. Every row is marked checked because a record's presence is what the
     * switch shows. An empty record list leaves an empty adapter. A failure is only logged, and
     * the previous rows stay on screen.
     */
    private void refreshList() {
        addDisposable(Single.just(true).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<Boolean, List<ArchItem>>() {
                    @Override
                    public List<ArchItem> apply(Boolean aBoolean) throws Exception {
                        long userId = UserManager.getInstance().getCurrentUserId();
                        List<AutoBuyRecord> records = AutoBuyRecordManager.getInstance().getRecords(userId);

                        List<ArchItem> lists = new ArrayList<>();
                        for (AutoBuyRecord record : records) {
                            AutoBuyItem item = new AutoBuyItem(record.bookId, record.bookName, true);
                            lists.add(item);
                        }
                        return lists;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<ArchItem>>() {
                    @Override
                    public void accept(List<ArchItem> lists) throws Exception {
                        adapter.clearItems();
                        adapter.addItems(lists);
                        adapter.notifyDataSetChanged();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.error(tag, "load data exception : " + throwable);
                    }
                }));
    }
}
