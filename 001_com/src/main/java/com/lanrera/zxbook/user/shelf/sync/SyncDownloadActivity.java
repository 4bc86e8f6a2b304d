/*
 * Lists the books stored in the cloud so the user can tick some and download them. Rows come from
 * SyncManager.refreshSyncItems on an IO thread. Ticking a row flips its selected flag, and the
 * button stays enabled while any row is ticked, has no local path and is not already downloading.
 * Downloads report back through a callback that records or clears the local path and redraws the
 * list on the main thread.
 */
package com.lanrera.zxbook.user.shelf.sync;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.stat.util.NetworkUtils;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SyncDownloadActivity extends SyncBaseActivity {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SyncDownloadActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sync_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The holder for download rows is registered before the base class builds the adapter.
        ViewHolderFactory.getInstance().register(SyncDownloadItem.class, R.layout.item_sync_list, SyncDownloadViewHolder.class);
        super.initViews(savedInstanceState);
        actionButton = findViewById(R.id.btn_download);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(v -> startDownload());
        // Items are still empty here, so the button starts disabled.
        updateDownloadButton();
    }

    @Override
    public void initData() {
        loadData();
    }

    private void startDownload() {
        StatsUtils.onEvent("click_sync_local_download", "sync_local_download", null);
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            ToastUtil.showShortToast(getString(R.string.net_exception_toast));
            return;
        }
        // Only rows that pass needsDownload are sent, so ticked rows that are already local or in
        // progress are skipped.
        ArrayList<SyncDownloadItem> selectedItems = new ArrayList<>();
        for (ArchItem item : items) {
            if (item instanceof SyncDownloadItem) {
                SyncDownloadItem downloadItem = (SyncDownloadItem) item;
                if (needsDownload(downloadItem)) selectedItems.add(downloadItem);
            }
        }
        // The button stays disabled after submitting until a later tick re-evaluates it through
        // updateDownloadButton.
        actionButton.setEnabled(false);
        SyncManager.getInstance().downloadBooks(selectedItems, createDownloadCallback());
    }

    @NonNull
    private SyncPresenter.DownloadCallback createDownloadCallback() {
        return new SyncPresenter.DownloadCallback() {
            @Override
            public void onDownloadSuccess(SyncDownloadItem item, String path) {
                String bookKey = item.book.getKey();
                // Storing the path makes needsDownload false for this row and makes its holder
                // show the downloaded label.
                item.book.path = path;
                SyncManager.getInstance().onDownloadSuccess(path, bookKey);
                notifyAdapterChanged();
            }

            @Override
            public void onDownloadFailed(SyncDownloadItem item) {
                Logger2.debug(tag, "onDownloadFail() called with: item = [" + item.book.getKey() + "]");
                // The old path is read before it is cleared, then handed to SyncManager with the
                // book name and server key.
                String path = item.book.path;
                item.book.path = null;
                String bookName = item.book.bookName;
                String bookKey = item.book.syncBook.bookKey;
                SyncManager.getInstance().onDownloadFail(path, bookName, bookKey);
                // Unticking the row means the next press of the button leaves it out.
                item.selected = false;
                notifyAdapterChanged();
            }
        };
    }

    private void notifyAdapterChanged() {
        // The empty Observable completes as soon as it is subscribed, and subscribeOn moves that
        // subscription, and so the redraw, to the main thread whatever thread the callback came
        // on.
        Observable.empty().doOnComplete(() -> {
            adapter.notifyDataSetChanged();
        }).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe();
    }

    @NonNull
    @Override
    protected ItemClickListener createListener() {
        // SyncDownloadItem extends SyncBookItem, so download rows pass this check; the action type
        // is ignored and every tap toggles.
        return (itemAction, object, position) -> {
            if (object instanceof SyncBookItem) {
                SyncBookItem item = (SyncBookItem) object;
                toggleSelection(item);
            }
        };
    }

    private void toggleSelection(SyncBookItem item) {
        // No redraw here, because the tapped checkbox already shows its new state.
        item.selected = !item.selected;
        updateDownloadButton();
    }

    private void updateDownloadButton() {
        boolean hasSelected = false;
        for (ArchItem item : items) {
            if (item instanceof SyncDownloadItem) {
                boolean downloadSubmitted = needsDownload((SyncDownloadItem) item);
                if (downloadSubmitted) {
                    hasSelected = true;
                    break;
                }
            }
        }
        // Example: one ticked row with an empty path and no running download enables the button; a
        // ticked row that already has a path does not.
        actionButton.setEnabled(hasSelected);
    }

    private boolean needsDownload(SyncDownloadItem item) {
        Logger2.debug(tag, "needDownload: name: " + item.book.bookName + " " + item.selected + " " + TextUtils.isEmpty(item.book.path) + " " + !SyncManager.getInstance().isDownloading(item.book.getKey()));
        // A row needs a download only when it is ticked, has no local path, and is not already
        // being fetched by SyncManager.
        return item.selected && TextUtils.isEmpty(item.book.path) && !SyncManager.getInstance().isDownloading(item.book.getKey());
    }

    @Override
    protected void loadData() {
        Observable.fromCallable(new Callable<List<SyncItem>>() {
            @Override
            public List<SyncItem> call() throws Exception {
                return SyncManager.getInstance().refreshSyncItems();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).compose(new LoadingTransformer(stateLayout)).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                stateLayout.dismissLoadingOnError();
                // On failure the loading indicator is dismissed and the scanned list is emptied,
                // so startDownload finds nothing to send.
                items.clear();
            }
        }).doOnNext(new Consumer<List<SyncItem>>() {
            @Override
            public void accept(List<SyncItem> items) throws Exception {
                Logger2.info(tag, "initData: " + items.size());
                ArrayList<ArchItem> itemList = new ArrayList<>();
                for (SyncItem book : items) {
                    // Rows get a null selection set, so they rely only on their own selected flag,
                    // which starts false.
                    itemList.add(new SyncDownloadItem(book, null));
                }
                SyncDownloadActivity.this.items.clear();
                SyncDownloadActivity.this.items.addAll(itemList);
                adapter.setItems(itemList);
                adapter.notifyDataSetChanged();
            }
        }).subscribe(list -> {
        }, throwable -> Logger2.debug(tag, "loadData failed: " + throwable));
    }
}
