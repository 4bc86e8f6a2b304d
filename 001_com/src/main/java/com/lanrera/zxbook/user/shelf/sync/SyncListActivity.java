/*
 * Shows the user's local books, each with a switch that keeps it synced to the cloud, with at most
 * three synced at once. Turning a switch on selects the row at once, then uploads the file and its
 * reading position through SyncManager on an IO thread, and undoes the selection if the upload
 * fails. Turning it off asks for confirmation, then deletes the cloud copy and reselects the row
 * on failure. The list reloads on every resume, and a title-bar icon opens the download page once
 * books exist. All rows of one load share one HashSet, which the limit and the tips text are
 * checked against.
 */
package com.lanrera.zxbook.user.shelf.sync;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.stat.util.NetworkUtils;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

public class SyncListActivity extends SyncBaseActivity {
    TextView moreTips;
    ImageView downloadEntryIcon;
    /**
     * The set shared by the rows of the latest load; each reload replaces it with a fresh one.
     */
    private HashSet<SyncItem> syncingBooks;
    /**
     * Read from UserManager during loadData and used by deleteBook, so a delete relies on a load
     * having run first.
     */
    private long userId;
    /**
     * True once any load has succeeded; the error handler redraws only after that.
     */
    boolean dataLoaded;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SyncListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sync_list;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading happens on every resume rather than in initData, which is left empty.
        loadData();
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registration comes before super.initViews, which builds the adapter.
        ViewHolderFactory.getInstance().register(SyncBookItem.class, R.layout.item_sync_list, SyncBookViewHolder.class);
        super.initViews(savedInstanceState);
        moreTips = findViewById(R.id.more_tips);
        // On this page the action button opens the sync service agreement in a web view.
        actionButton = findViewById(R.id.tv_service_agreement);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(v -> WebViewActivity.start(SyncListActivity.this, Config.CLOUD_SYNC_SERVICE_PROTOCOL.getValue(), getString(R.string.sync_service_agreement)));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null) {
            // The icon is made only once and stays hidden until a load finds at least one book.
            if (downloadEntryIcon == null) {
                downloadEntryIcon = new ImageView(this);
                downloadEntryIcon.setImageResource(R.drawable.ic_reader_menu_download);
                downloadEntryIcon.setVisibility(View.INVISIBLE);
                titleBar.setRightView(downloadEntryIcon);
                downloadEntryIcon.setOnClickListener((view) -> {
                    openDownloadPage();
                });
            }
        } else {
            ToastUtil.showShortToast("no title view");
        }
    }

    private void openDownloadPage() {
        StatsUtils.onEvent("click_sync_local_open_download", "sync_local_list", null);
        SyncDownloadActivity.start(this);
    }

    @Override
    @NonNull
    protected ItemClickListener createListener() {
        return new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction itemAction, @NonNull Object object, int position) {
                if (object instanceof SyncBookItem) {
                    // Switch taps go to the sync logic, and other row taps open the book from its
                    // local path.
                    if (itemAction == ItemAction.COMMON_ITEM_CLICK) {
                        handleItemClick((SyncBookItem) object);
                    } else if (itemAction == ItemAction.TO_READER) {
                        openReader(((SyncBookItem) object).book.path);
                    }

                }
            }
        };
    }

    private void openReader(String path) {
        // An empty path shows a toast asking the user to download first instead of opening the
        // reader.
        if (!TextUtils.isEmpty(path)) {
            ReaderActivity.startReaderByPath(this, path, 13);
        } else {
            ToastUtil.showShortToast("请先下载");
        }
    }

    private void handleItemClick(SyncBookItem bookItem) {
        if (!NetworkUtils.isOnline(getApplicationContext())) {
            // 没网的时候，交换选择状态以后，触发adapter刷新，这个走系统提示
            ToastUtil.showShortToast(R.string.net_exception_toast);
            adapter.notifyDataSetChanged();
            return;
        }
        // Order matters: a synced row asks to turn off, a row blocked by the limit only gets a
        // toast and a redraw, and any other row starts syncing.
        if (bookItem.isSynced()) {
            showCloseConfirm(bookItem);
        } else if (bookItem.isBlocked()) {
            // Example: with A, B and C in the shared set, D is blocked and is redrawn with its
            // status text instead of the switch.
            ToastUtil.showShortToast("已达上限");
            adapter.notifyDataSetChanged();
        } else {
            startSync(bookItem);
            // The row is selected right away, before the background upload ends, so its switch
            // stays on; startSync deselects it if the upload fails.
            bookItem.select();
            adapter.notifyDataSetChanged();
        }
    }

    private void updateMoreTipsVisibility(SyncBookItem bookItem) {
        // Tips show once three or more books are synced, the same count that blocks further rows.
        if (bookItem.isSetFull()) {
            moreTips.setVisibility(View.VISIBLE);
        } else {
            moreTips.setVisibility(View.GONE);
        }
    }

    private void showCloseConfirm(final SyncBookItem bookItem) {
        new CommonDialog.Builder(this)
                .setMessage(R.string.close_book_sync)
                .setPositiveButton(R.string.confirm)
                .setNegativeButton(R.string.cancel)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Logger2.debug("SyncListActivity", "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                            StatsUtils.onEvent("click_sync_local_close", "sync_local_list", null);
                            dialog.dismiss();
                            // Deselecting before the delete finishes turns the switch off at once;
                            // deleteBook reselects the row if the server call fails.
                            bookItem.deselect();
                            deleteBook(bookItem);
                            adapter.notifyDataSetChanged();
                            updateMoreTipsVisibility(bookItem);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            Logger2.debug("SyncListActivity", "onClick() called with: dialog = [" + dialog + "], which = [" + which + "]");
                            dialog.dismiss();
                            // Cancel redraws the list so the switch the user toggled goes back to
                            // on.
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                })
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .show();
    }

    private void startSync(final SyncBookItem bookItem) {
        StatsUtils.onEvent("click_sync_local_open", "sync_local_list", null);
        // The upload runs on the IO thread set by subscribeOn, and the first doOnError and
        // doOnNext also run there because they sit before observeOn.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Logger2.info("SyncListActivity", "book sync: " + bookItem.book.bookName);
                ToastUtil.showShortToast("开始同步");
                String bookKey = bookItem.book.getKey();
                String bookPath = bookItem.book.path;
                return SyncManager.getInstance().uploadBook(bookKey, bookPath);
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logger2.error("SyncListActivity", "upload file error: ", throwable);
                ToastUtil.showShortToast("同步失败");
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean uploadSuccess) throws Exception {
                // The reading position is sent only after a successful upload.
                if (uploadSuccess) {
                    ToastUtil.showShortToast("同步成功");
                    uploadReadPosition(bookItem);
                } else {
                    ToastUtil.showShortToast("同步失败");
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean updateSuccess) throws Exception {
                        // Back on the main thread, the row leaves the set when the upload returned
                        // false, and then the list and tips are redrawn.
                        if (!updateSuccess) {
                            bookItem.deselect();
                        }
                        adapter.notifyDataSetChanged();
                        updateMoreTipsVisibility(bookItem);
                    }
                }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An upload error also deselects the row, so a failed sync does not leave the
                // switch on.
                bookItem.deselect();
                adapter.notifyDataSetChanged();
            }
        }).subscribe(result -> {
        }, throwable -> {
        });
    }

    private void uploadReadPosition(SyncBookItem bookItem) {
        ReadPosition position = bookItem.book.readPosition;
        String bookKey = bookItem.book.getKey();
        // Sends the position already held on the item; the row's synced state does not depend on
        // this call.
        SyncManager.getInstance().uploadReadRecord(bookKey, position);
    }

    private void deleteBook(final SyncBookItem bookItem) {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String bookKey = bookItem.book.getKey();
                // userId comes from the last loadData run.
                return SyncManager.getInstance().deleteBook(bookKey, userId);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) throws Exception {
                        if (success) {
                            // Only rows with no local file are removed from the list; a row with a
                            // local path stays, with its switch off.
                            if (TextUtils.isEmpty(bookItem.book.path)) {
                                if (items.remove(bookItem)) {
                                    // The adapter is handed the activity's list, so both keep the
                                    // same rows after the removal.
                                    adapter.setItems(items);
                                    adapter.notifyDataSetChanged();
                                }
                                updateMoreTipsVisibility(bookItem);
                            }
                        } else {
                            // On failure the book goes back into the synced set and the user is told.
                            bookItem.select();
                            adapter.notifyDataSetChanged();
                            ToastUtil.showShortToast("删除失败");
                        }
                    }
                }).subscribe(result -> {
                }, throwable -> {
                    // An exception is treated like a false result: the row is reselected and a
                    // failure toast is shown.
                    Logger2.error("SyncListActivity", "delete book error: ", throwable);
                    bookItem.select();
                    adapter.notifyDataSetChanged();
                    ToastUtil.showShortToast("删除失败");
                });
    }

    @Override
    protected void loadData() {
        Observable.fromCallable(new Callable<List<SyncItem>>() {
            @Override
            public List<SyncItem> call() throws Exception {
                // userId is read on the IO thread together with the records and kept for later
                // deletes.
                userId = UserManager.getInstance().getCurrentUserId();
                return SyncManager.getInstance().getLocalRecords();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).compose(new LoadingTransformer(stateLayout)).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Before any successful load nothing is redrawn here; after one, the empty message
                // or the existing rows come back depending on what the list still holds.
                if (dataLoaded) {
                    if (items.isEmpty()) {
                        stateLayout.showEmptyMessage(getString(R.string.no_sync_book));
                    } else {
                        stateLayout.removeErrorView();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }).doOnNext(new Consumer<List<SyncItem>>() {
            @Override
            public void accept(List<SyncItem> items) throws Exception {
                dataLoaded = true;
                ArrayList<ArchItem> itemList = new ArrayList<>();
                // Each load gets a fresh shared set, and each SyncBookItem constructor adds its
                // book when the server already has it, so the set is filled by the end of this
                // loop.
                HashSet<SyncItem> selectedBooks = new HashSet<>();
                SyncListActivity.this.syncingBooks = selectedBooks;

                for (SyncItem book : items) {
                    itemList.add(new SyncBookItem(book, selectedBooks));
                }
                // With no books, the page shows the empty message and hides both the tips and the
                // download icon.
                if (itemList.isEmpty()) {
                    SyncListActivity.this.items.clear();
                    SyncListActivity.this.adapter.clearItems();
                    SyncListActivity.this.adapter.notifyDataSetChanged();
                    stateLayout.showEmptyMessage(getString(R.string.no_sync_book));
                    stateLayout.switchToLightMode();
                    moreTips.setVisibility(View.GONE);
                    downloadEntryIcon.setVisibility(View.INVISIBLE);
                } else {
                    adapter.setItems(itemList);
                    // Example: three books already synced on the server give the set a size of 3,
                    // so the tips appear and every other row is blocked.
                    if (syncingBooks.size() > 2) {
                        moreTips.setVisibility(View.VISIBLE);
                    } else {
                        moreTips.setVisibility(View.GONE);
                    }
                    // The activity's list now holds the same rows as the adapter, which deleteBook
                    // relies on when it removes one.
                    SyncListActivity.this.items = itemList;
                    adapter.notifyDataSetChanged();
                    downloadEntryIcon.setVisibility(View.VISIBLE);

                }
            }
        }).subscribe(result -> {
        }, throwable -> {
        });
    }

    @Override
    public void initData() {

    }
}
