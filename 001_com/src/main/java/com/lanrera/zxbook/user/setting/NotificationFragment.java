/*
 * Lists shelf books that can get update notifications, each with its own switch, under a master
 * switch kept in preferences. loadData reads the master value, wires the adapter and both
 * listeners, then calls loadData(boolean). That call builds rows on the io scheduler from the
 * deduplicated shelf, the book detail cache and the stored notification records, then fills the
 * adapter on the main thread. A row tap stores that book's choice through saveNotification. The
 * master switch stores the global flag and copies it into every row's enabled field.
 */
package com.lanrera.zxbook.user.setting;

import io.reactivex.Single;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.setting.record.NotificationViewHolder;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecord;
import com.lanrera.zxbook.user.setting.record.UpdateNotificationRecordManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.LoggingSingleObserver;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends BaseFragment {

    private ItemAdapter adapter;
    @BindView(R.id.btn_switch)
    Switch mBtnSwitch;
    @BindView(R.id.listview)
    RecyclerView mListview;
    /**
     * Mirror of the master switch, written by loadData and by the switch listener. Rows read it
     * when they arrive, so rows built before a toggle still end up with the latest value.
     */
    private boolean notificationEnabled;

    /**
     * Launches TitleActivity with the given title and a "type" extra of "notification".
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "notification");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    public void initViews(View view) {
        ViewHolderFactory.getInstance().register(NotificationItem.class, R.layout.item_switch_notification, NotificationViewHolder.class);
        StatsUtils.pageExposedWithoutProps("update_notification");
    }

    @Override
    public void loadData() {

        // The master flag is read and applied before the switch listener is attached at the lines
        // below, so this setChecked call cannot write the preference or touch rows. true is the
        // default value passed in.
        notificationEnabled = PreferenceUtil.getBoolean("update_notification", true);
        mBtnSwitch.setChecked(notificationEnabled);

        adapter = new ItemAdapter();
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(activity));
        // The cast holds because loadData(boolean) adds only NotificationItem rows. The row's
        // checked value at the moment this listener runs is what gets saved.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object item, int position) {
                final NotificationItem notificationItem = (NotificationItem) item;
                saveNotification(notificationItem.checked, notificationItem.bookId);
                Logger2.debug(tag, "onClick: " + position + "   " + notificationItem.checked + notificationItem.bookName);
            }
        });
        mBtnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.putBoolean("update_notification", isChecked);

                notificationEnabled = isChecked;
                // Rows are updated in place instead of reloading the list. With an empty adapter,
                // only the preference and the field change.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    NotificationItem notificationItem = (NotificationItem) adapter.getItem(i);
                    notificationItem.enabled = isChecked;
                }
                adapter.notifyDataSetChanged();
            }
        });

        loadData(notificationEnabled);
    }

    /**
     * Upserts the per-book choice for the current user on the io scheduler. For example, the first
     * tap on book 42 finds no record and adds (42, user, checked). A later tap finds that record,
     * replaces accepted, and writes it back. The result goes only to LoggingSingleObserver.
     */
    private void saveNotification(final boolean checked, final long bookId) {
        Single.just(true).subscribeOn(io.reactivex.schedulers.Schedulers.io()).map(new io.reactivex.functions.Function<Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aBoolean) throws Exception {
                UpdateNotificationRecordManager recordManager = UpdateNotificationRecordManager.getInstance();
                UpdateNotificationRecord record = recordManager.getRecord(UserManager.getInstance().getCurrentUserId(), bookId);
                if (record != null) { // 更新
                    record.accepted = checked;
                    recordManager.updateRecord(record);
                } else {// 添加
                    recordManager.addRecord(bookId, UserManager.getInstance().getCurrentUserId(), checked);
                }
                return true;
            }
        }).subscribe(new LoggingSingleObserver());
    }

    /**
     * newEnabled is the master switch value at call time, and it is copied into every row built
     * here. On arrival the rows take the switch's value again, as it may have changed meanwhile.
     */
    private void loadData(final boolean newEnabled) {
        addDisposable(Single.just(true).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new io.reactivex.functions.Function<Boolean, List<ArchItem>>() {
                    @Override
                    public List<ArchItem> apply(Boolean aBoolean) throws Exception {
                        BookShelfManager bookShelfManager = BookShelfManager.getInstance();
                        List<BookShelfRecord> records = bookShelfManager.queryRecordsDeduplicated(UserManager.getInstance().getCurrentUserId());

                        List<UpdateNotificationRecord> notificationRecords = UpdateNotificationRecordManager.getInstance().getRecords(UserManager.getInstance().getCurrentUserId());

                        List<ArchItem> lists = new ArrayList<>();

                        for (BookShelfRecord record : records) {
                            // Shelf records with an empty name or image, or with bookType 0, never
                            // become rows.
                            if (!TextUtils.isEmpty(record.bookName)
                                    && !TextUtils.isEmpty(record.image)
                                    && record.bookType != 0) {
                                NotificationItem item = null;
                                // When detail is cached, the book is listed only if its payType is
                                // "by_chapter" and its endStatus is "updating". A book with no
                                // cached detail is listed.
                                BookDetailChargeBean bookChargeInfo = BookManager.getInstance().loadBookDetailCache(record.bookId);
                                if (bookChargeInfo != null) {
                                    Logger2.debug(tag, "loaddata get bookDetail bookId = " + bookChargeInfo.id + " name = " + bookChargeInfo.name);
                                    if ("by_chapter".equals(bookChargeInfo.payType) && "updating".equals(bookChargeInfo.endStatus)) {
                                        item = new NotificationItem(record.bookId, record.bookName, false);
                                    }
                                } else {
                                    item = new NotificationItem(record.bookId, record.bookName, false);
                                }
                                if (item != null) {
                                    boolean find = false;
                                    // The loop does not stop at the first hit, so if several
                                    // records share the bookId and uid, the last one's accepted
                                    // wins. The match uses the shelf record's uid.
                                    for (UpdateNotificationRecord notification : notificationRecords) {
                                        if (notification.bookId == record.bookId && notification.uid == record.uid) {
                                            find = true;
                                            item.checked = notification.accepted;
                                        }
                                    }
                                    // With no stored record a book counts as accepted, so a newly
                                    // shelved book shows its switch on until the user turns it
                                    // off.
                                    if (!find) {
                                        item.checked = true;
                                    }
                                    item.enabled = newEnabled;
                                    lists.add(item);
                                }
                            }
                        }
                        return lists;
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<List<ArchItem>>() {
                    @Override
                    public void accept(List<ArchItem> lists) throws Exception {
                        for (ArchItem item : lists) {
                            ((NotificationItem) item).enabled = notificationEnabled;
                        }
                        adapter.clearItems();
                        adapter.addItems(lists);
                        adapter.notifyDataSetChanged();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is logged, and the adapter keeps whatever rows it
                        // had.
                        Logger2.error(tag, "load data exception : " + throwable);
                    }
                }));
    }
}
