/*
 * Finds book files on the device whose names contain the search keyword and lists them, marking
 * the ones already on the current user's bookshelf. loadData reads the keyword from the arguments,
 * builds the stat info and starts searchBooks; onResume and the retry button run it again.
 * searchBooks works on the io scheduler. It fetches the user id and that user's shelf records,
 * scans storage once into cachedFilePaths, and filters the paths by name. It then turns each match
 * into a stat-tagged item and puts a count header first. Item actions open the reader, add a file
 * to the shelf in the background, or resubmit a hot word to the host SearchActivity.
 */
package com.lanrera.zxbook.book.search;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.SearchKeywordInfo;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.book.search.items.LocalBookHolderItem;
import com.lanrera.zxbook.book.search.items.PlaceholderItem;
import com.lanrera.zxbook.book.search.items.SearchCountItem;
import com.lanrera.zxbook.book.search.views.BlankViewHolder;
import com.lanrera.zxbook.book.search.views.BookResultViewHolder;
import com.lanrera.zxbook.local.BookFile;
import com.lanrera.zxbook.local.FileScanner;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.LoadMoreFooterView;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 本地书籍查询
 */
public class SearchResultFragment2 extends BookListFragment {
    private BookApiService apiService;
    private String keyword;
    private String source;
    /**
     * Filled by the first device scan in searchBooks and reused by every later search in this
     * fragment instance, so files added to storage afterwards only show up in a new instance.
     */
    private ArrayList<String> cachedFilePaths;
    /**
     * Built in loadData; searchBooks wraps it in one StatModuleInfo that every result item's
     * SearchItemInfo shares.
     */
    private SearchKeywordInfo statInfo;
    private int offset = 0;
    private int pageSize = 10;

    FileScanner localBookScanner = new FileScanner();

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Maps each item class this list produces to a layout and a view holder class, ahead of
        // any items being set.
        ViewHolderFactory.getInstance().register(PlaceholderItem.class,
                R.layout.item_search_empty,
                BlankViewHolder.class);
        ViewHolderFactory.getInstance().register(LocalBookHolderItem.class,
                R.layout.book_list_result_local,
                BookResultViewHolder.class);


        getRecyclerView().setBackgroundColor(ResourceUtil.getColor3(R.color.colorWhite));
        apiService = ApiClient.getInstance().getService(BookApiService.class);
        new LoadMoreFooterView(activity).setEmptyText(ResourceUtil.getString(R.string.book_list_empty));
        // Retry reruns the whole pipeline with the current keyword, including the shelf query; the
        // file list comes from the cache if it is already filled.
        stateLayout.setOnRetryClickListener(new StateLayout.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                searchBooks(keyword);
            }
        });
        // Stays in the loading state until the search pipeline replaces it with results, the empty
        // message or the error handling.
        stateLayout.showLoading();
        stateLayout.setBackgroundColor(ResourceUtil.getColor3(R.color.color_white_100));
        setRefreshEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Running on every resume recomputes the imported flags against the current shelf, for
        // example after a book was added elsewhere.
        searchBooks(keyword);
    }


    void searchBooks(String searchKey) {
        // Without storage write permission nothing is scanned and the state layout is left as it
        // is.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }


        // Chain: user id, then shelf records, then matching files, then list items, all subscribed
        // on the io scheduler; the disposable is tracked through addDisposable.
        addDisposable(Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return UserManager.getInstance().getCurrentUserId();
            }
        }).flatMap((Function<Long, ObservableSource<List<BookShelfRecord>>>) userId ->
                BookShelfManager.getInstance().queryRecordsAsync(userId)
        ).map(records -> {
            // Shelf paths go into a set so each found file can be checked for being already
            // imported in constant time; records with an empty or null path are skipped, and
            // duplicate paths collapse.
            HashSet<String> set = new HashSet<>(records.size());
            for (BookShelfRecord record : records) {
                if (!TextUtils.isEmpty(record.path)) {
                    set.add(record.path);
                }
            }

            if (cachedFilePaths == null) {
                ArrayList<String> filePaths = new ArrayList<>();
                localBookScanner.scanBooks(filePaths);
                cachedFilePaths = filePaths;
            }

            ArrayList<File> files = new ArrayList<>();
            for (String path : cachedFilePaths) {
                File file = new File(path);
                // Matching is a case-sensitive substring test on the file name: key "abc" matches
                // "xabcx.txt" but not "ABC.txt". A null key makes contains throw, and the error
                // reaches the error consumer below.
                if (file.getName().contains(searchKey)) {
                    files.add(file);
                }
            }

            StatModuleInfo moduleInfo = new StatModuleInfo(statInfo, 0, "", 0, "");
            List<ArchItem> result = new ArrayList<>(files.size());
            for (int i = 0; i < files.size(); i++) {
                File file = files.get(i);
                BookFile bookFile = new BookFile(file.getAbsolutePath());
                // A second check against the BookFile name. Because i stays the index into files,
                // a file dropped here leaves a gap in the reported positions: with files 0, 1 and
                // 2 and file 1 dropped, positions 0 and 2 are reported.
                if (bookFile.name.contains(searchKey)) {
                    bookFile.imported = set.contains(bookFile.path);
                    LocalBookHolderItem item = new LocalBookHolderItem(bookFile);
                    SearchItemInfo info = new SearchItemInfo(moduleInfo, 0, bookFile.name, i, "");
                    info.setTrackInfo(null, "reader", "book_local");
                    item.setItemInfo(info);
                    result.add(item);
                }
            }

            // The count is taken before the header is inserted, so 3 matches give a 4-item list
            // whose first item carries 3. With no matches no header is added, and the subscriber
            // shows the empty message.
            if (result.size() > 0) {
                SearchCountItem searchCount = new SearchCountItem(result.size());
                result.add(0, searchCount);
            }

            return result;
        }).subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer(stateLayout))
                .doOnTerminate(this::onItemsLoaded).subscribe((Consumer<List>) items -> {

            if (items.size() == 0) {
                stateLayout.showEmptyMessage(getString(R.string.book_list_empty));
                return;
            }
            // The adapter's whole content is replaced each time, because results are never
            // appended.
            getAdapter().setItems(items);
            getAdapter().notifyDataSetChanged();

        }, (Consumer<Throwable>) e -> {
            // Failures from any step, including the user id lookup, the shelf query and the scan,
            // end up here.
            Logger2.info("ResultFragment", "loadBooks: " + e);
            stateLayout.dismissLoadingOnError();
        }));
    }


    @Override
    public boolean isPagingEnabled() {
        // searchBooks delivers all results as one complete list, so there is nothing to page.
        return false;
    }

    @Override
    public void loadData() {
        // Without arguments the keyword keeps its current value (null at first), but the stat info
        // is still built and the search still runs.
        Bundle args = getArguments();
        if (args != null) {
            keyword = args.getString("key_word");
            source = args.getString("source");
            Map<String, String> extra = new HashMap<>();
            extra.put("search_key_word", keyword);
            extra.put("search_source", source);
            StatsUtils.pageExposed("search_result_local", extra);
        }
        statInfo = new SearchKeywordInfo("search_result_local");
        statInfo.setSearchId(SearchActivity.currentSearchId());
        statInfo.setKeyword(keyword);
        searchBooks(keyword);

    }

    @Override
    public void refresh() {

    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object obj, int type) {
        super.onItemAction(action, obj, type);
        switch (action) {
            case CHARGE_TO_SEARCH_HOT_WORD:
                // Assumes obj is a HotWordItem and the host activity is a SearchActivity. The word
                // is resubmitted with "history" as its source.
                HotWordItem item = (HotWordItem) obj;
                ((SearchActivity) activity).submitSearch("history", item.word);
                break;

            case TO_READER:
                if (obj instanceof LocalBookHolderItem) {
                    LocalBookHolderItem localBookHolderItem = (LocalBookHolderItem) obj;
                    ReaderActivity.startReaderByPath(getContext(), localBookHolderItem.localBook.path, 16);
                    StatItemInfo info = localBookHolderItem.getItemInfo();
                    if (info != null) {
                        info.report("result_local_reader", "reader");
                    }
                }
                break;
            case ADD_TO_BOOK_SHELF:
                if (obj instanceof LocalBookHolderItem) {
                    LocalBookHolderItem localBookHolderItem = (LocalBookHolderItem) obj;
                    // The shelf write runs on the io scheduler, and the imported flag is set on
                    // the main thread only after addRecords returns. The stat report below is sent
                    // at once and does not wait for the write.
                    Observable.fromCallable(new Callable<LocalBookHolderItem>() {
                        @Override
                        public LocalBookHolderItem call() throws Exception {
                            String bookPath = localBookHolderItem.localBook.path;
                            BookShelfRecord record = new BookShelfRecord(0, "", "", "", 0, 0);
                            record.path = bookPath;
                            // The book name is the file name without its last extension:
                            // "/sdcard/books/a.b.txt" gives "a.b.txt" and then "a.b". A name like
                            // ".txt", whose only dot is at index 0, is kept whole, and a path with
                            // no slash is used entirely.
                            String name = bookPath.substring(bookPath.lastIndexOf("/") + 1);
                            record.bookName = name.lastIndexOf(".") > 0 ? name.substring(0, name.lastIndexOf(".")) : name;
                            long userId = UserManager.getInstance().getCurrentUserId();
                            BookShelfManager.getInstance()
                                    .addRecords(Collections.singletonList(record), userId);
                            return localBookHolderItem;
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(addedItem -> localBookHolderItem.localBook.imported = true);
                    StatItemInfo info = localBookHolderItem.getItemInfo();
                    if (info != null) {
                        info.report("result_local_add_bookshelf", "shelf");
                    }
                }

                break;

            default:
                break;

        }
    }

    /**
     * finishLoading is only called when a refresh layout exists.
     */
    private void onItemsLoaded() {
        if (getRefreshLayout() != null) {
            finishLoading();
        }
    }
}
