/*
 * Shows one book's bookmarks for the current user as a list, styled by a catalog theme passed in
 * the arguments. initViews reads the book id, path and theme, and subscribes to BookmarkManager.
 * loadData reads the records on an io thread, turns each one into a BookmarkItem and fills the
 * adapter on the main thread. A tap reopens the reader at the bookmark and closes this screen; a
 * long press offers delete one or delete all, and those deletions come back through
 * onBookmarksChanged, which reloads the list. onDestroy drops the listener and dismisses any open
 * dialog.
 */
package com.lanrera.zxbook.reader.bookmark;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;


import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.DateUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.book.catalog.CatalogTheme;
import com.lanrera.zxbook.book.catalog.LightCatalogTheme;
import com.lanrera.zxbook.book.catalog.NightCatalogTheme;
import com.lanrera.zxbook.book.catalog.ReaderThemeCatalogTheme;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class BookmarkFragment extends RecyclerFragment implements BookmarkManager.BookmarkChangeListener {
    /**
     * Set on the io thread by each loadData; the dialog's delete actions pass this value to
     * BookmarkManager.
     */
    private long userId;
    private long bookId;
    private String path;
    /**
     * Holds the last dialog opened by a long press so onDestroy can dismiss it; each long press
     * replaces it with a new one.
     */
    private Dialog dialog;
    private CatalogTheme catalog;

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        // Pull-to-refresh is off; the list reloads through onBookmarksChanged instead.
        setRefreshEnabled(false);

        final Bundle bundle = getArguments();
        // Without arguments there is no book to query, so the empty state shows and neither the
        // view holder nor the listener is registered.
        if (bundle == null) {
            stateLayout.showEmpty();
            return;
        }

        bookId = bundle.getLong("bookId");
        path = bundle.getString("path");
        // The theme defaults to 1, the reader-theme catalog, when the argument is absent.
        catalog = createCatalog(bundle.getInt("catalogTheme", 1));
        // Maps BookmarkItem to its layout and view holder so the adapter can build rows for the
        // items that loadData adds.
        ViewHolderFactory.getInstance().register(BookmarkItem.class, R.layout.item_bookmark, BookmarkItemViewHolder.class);
        // Registered here and removed in onDestroy; every add or delete made through
        // BookmarkManager then triggers a reload.
        BookmarkManager.getInstance().addListener(this);
    }

    @Override
    public void refresh() {
        loadData();
    }

    /**
     * Maps the theme code to a catalog style: 1 gives the reader theme, 2 gives night, and any
     * other value, such as 0 or 3, gives the light theme.
     */
    private CatalogTheme createCatalog(int theme) {
        switch (theme) {
            case 1:
                return new ReaderThemeCatalogTheme();
            case 2:
                return new NightCatalogTheme();
            default:
                return new LightCatalogTheme();
        }
    }

    @Override
    public void loadData() {
        // Single.just(true) only starts the chain; the map does the database read on
        // Schedulers.io(), and the results are applied on the main thread.
        addDisposable(Single.just(true)
                .map((Function<Boolean, List>) ignored -> {
                    userId = UserManager.getInstance().getCurrentUserId();
                    List<BookmarkRecord> bookmarkRecords = BookmarkManager.getInstance().findBookmarks(userId, bookId, path);
                    List<BookmarkItem> items = new ArrayList<>();
                    // Each record is copied into a ReadPosition, which the click handler later
                    // hands to the reader, and its save time is formatted as year-month-day
                    // hours:minutes.
                    for (BookmarkRecord record : bookmarkRecords) {
                        ReadPosition position = new ReadPosition();
                        position.chapterId = record.chapterId;
                        position.paragraphIndex = record.paragraphIndex;
                        position.elementIndex = record.elementIndex;
                        position.charIndex = record.charIndex;
                        String progress = record.progress;
                        String time = DateUtil.formatMillis(record.saveTime, "yyyy-MM-dd HH:mm");
                        items.add(new BookmarkItem(record.markText, record.chapterName, progress, time, position, catalog));
                    }
                    return items;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bookmarks -> {
                    // A non-empty result replaces the whole adapter content; an empty one leaves
                    // the adapter as it is and shows the empty message, tinted for the reader
                    // theme or the default one.
                    if (!bookmarks.isEmpty()) {
                        getAdapter().clear();
                        getAdapter().addAll(bookmarks);
                        getAdapter().notifyDataSetChanged();
                    }
                    if (bookmarks.isEmpty()) {
                        stateLayout.showEmptyWithMessage(0, ResourceUtil.getString(R.string.no_bookmark_record), R.color.text_color_black_20);
                        if (catalog instanceof ReaderThemeCatalogTheme) {
                            stateLayout.useReaderTheme();
                        } else {
                            stateLayout.useDefaultTheme();
                        }
                    }
                }, throwable -> {
                    // On failure the error state is shown, with the same theme choice as the empty
                    // state.
                    Logger2.logError("bookmark fragment initData exception : " + throwable);
                    stateLayout.showError();
                    if (catalog instanceof ReaderThemeCatalogTheme) {
                        stateLayout.useReaderTheme();
                    } else {
                        stateLayout.useDefaultTheme();
                    }
                }));
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object data, int position) {
        // data is cast to BookmarkItem, the only item type this fragment registers in initViews.
        BookmarkItem item = (BookmarkItem) data;
        switch (action) {
            case BOOKMARK_ITEM_LONG_CLICK:
                showBookmarkDialog(item);
                break;
            case BOOKMARK_ITEM_CLICK:
                // Opens the reader at the saved position, then finishes the hosting activity so
                // that back does not return to this list.
                ReaderActivity.startReaderWithPosition(activity, bookId, path, item.position, 11);
                activity.finish();
                break;
        }
    }

    private void showBookmarkDialog(final BookmarkItem item) {
        dialog = new Dialog(activity, R.style.CommonDialogTheme);
        dialog.setContentView(R.layout.bookmark_dialog);
        // The background and text colours come from the catalog, so the dialog matches the list
        // theme.
        dialog.findViewById(R.id.rl_container).setBackground(ResourceUtil.getDrawable(catalog.getDialogBackgroundRes()));
        TextView textViewDelete = (TextView) dialog.findViewById(R.id.tv_delete);
        textViewDelete.setTextColor(catalog.getHighlightColor());
        textViewDelete.setOnClickListener(v -> {
            // Deletion runs asynchronously; the list refreshes when BookmarkManager calls
            // onBookmarksChanged, not here.
            BookmarkManager.getInstance().removeBookmark(userId, bookId, path, item.position);
            dismissDialog(dialog);
        });
        TextView textViewDeleteAll = (TextView) dialog.findViewById(R.id.tv_delete_all);
        textViewDeleteAll.setTextColor(catalog.getSubTextColor());
        textViewDeleteAll.setOnClickListener(v -> {
            BookmarkManager.getInstance().removeBookmarks(userId, bookId, path);
            dismissDialog(dialog);
        });
        // The window width is set to the full screen width only after show().
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void onBookmarksChanged() {
        // BookmarkManager calls this on the UI thread after an insert or a delete; it reloads the
        // list from the database.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissDialog(dialog);
        BookmarkManager.getInstance().removeListener(this);
    }

    /**
     * The null check is needed because dialog is set only once a long press has happened.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
