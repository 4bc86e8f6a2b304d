/*
 * Binds a search result row with add-to-shelf and read buttons, keeping the add button in step
 * with the user's shelf. The first bind of an item looks up the shelf on an IO thread and caches
 * the answer on the item in selected and expanded, so later binds reuse it without another lookup.
 * Tapping add disables the button at once, writes the record in the background and marks the item
 * selected on success. Pending work sits in one CompositeDisposable that is cleared on recycle.
 */
package com.lanrera.zxbook.book.search.views;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.search.items.SearchResultItem;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.concurrent.Callable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class AddBookshelfViewHolder extends BookItemViewHolder<SearchResultItem> {

    TextView addButton;
    ViewGroup addBookshelfLayout;
    View readButton;
    /**
     * Holds the lookup and add subscriptions started by bind and clicks; clearing it in onRecycled
     * keeps results for an old item from landing on a reused holder.
     */
    CompositeDisposable disposables = new CompositeDisposable();

    public AddBookshelfViewHolder(View itemView) {
        super(itemView);
        addButton = (TextView) findViewById(R.id.tv_add_bookshelf);
        addBookshelfLayout = (ViewGroup) findViewById(R.id.rl_add_bookshelf);
        readButton = findViewById(R.id.rl_read_book);
    }

    @Override
    protected void bind(SearchResultItem data, int position) {
        super.bind(data, position);
        // expanded becomes true only after a lookup has finished for this item, so its selected
        // value can be shown without querying again.
        if (data.expanded) {
            setAddedState(data.selected);
        } else {
            Disposable disposable =
                    Observable.fromCallable((Callable<Long>) () -> UserManager.getInstance().getCurrentUserId())
                    .map(userId -> {
                        return BookShelfManager.getInstance().hasRecord(data.bookId, "", userId);
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(selected -> {
                        data.selected = selected;
                        data.expanded = true;
                    })
                    .subscribe((io.reactivex.functions.Consumer<Boolean>) selected -> setAddedState(data.selected),
                            (io.reactivex.functions.Consumer<Throwable>) throwable -> Logger2.error("SearchResultExactBookVH",
                                    "onBind: error! " + throwable.getMessage()));
            disposables.add(disposable);
        }
        addBookshelfLayout.setOnClickListener(v -> {
            // The layout is disabled before the record is written, so further taps are not
            // delivered while the first add is in flight.
            setAddedState(true);
            Disposable addDisposable = Observable.fromCallable((Callable<Long>) () -> UserManager.getInstance().getCurrentUserId())
                    .subscribeOn(Schedulers.io())
                    .doOnNext(uid -> {
                        BookShelfManager.getInstance().addRecord(new BookShelfRecord(data.bookId, data.name, "", data.coverUrl,
                                1, Integer.MAX_VALUE), uid);
                    })
                    .compose(new LoadingTransformer(() -> new LoadingDialog(itemView.getContext(), "正在加入书架..")))
                    .subscribe(uid -> {
                        Toast.makeText(v.getContext(), R.string.in_bookshelf, Toast.LENGTH_SHORT).show();
                        data.selected = true;
                    }, (io.reactivex.functions.Consumer<Throwable>) throwable -> Logger2.error("SearchResultExactBookVH",
                            "addRecord: error! " + throwable.getMessage()));
            disposables.add(addDisposable);
            // Dispatched right after subscribing, before the record write has finished.
            dispatchClick(ItemClickListener.ItemAction.ADD_TO_BOOK_SHELF, data, position);
        });
        readButton.setOnClickListener(v -> {
            UriRouter.route(v.getContext(), Uri.parse(data.readUrl));
            dispatchClick(ItemClickListener.ItemAction.TO_READER, data, position);
        });
        // Replaces the base class's row listener; this one routes to linkUrl and reports
        // COMMON_ITEM_CLICK.
        itemView.setOnClickListener(v -> {
            UriRouter.route(v.getContext(), Uri.parse(data.linkUrl));
            dispatchClick(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, data, position);
        });
    }

    /**
     * Enables the layout and each direct child only when not added, and switches the label between
     * the in-shelf and add strings.
     */
    private void setAddedState(boolean added) {
        addBookshelfLayout.setEnabled(!added);
        int childCount = addBookshelfLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            addBookshelfLayout.getChildAt(i).setEnabled(!added);
        }
        addButton.setText(
                addButton.getContext().getString(added ? R.string.already_in_bookshelf : R.string.add_to_bookshelf));
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // The holder stays added and disabled until the next bind applies a cached value or its
        // lookup completes.
        setAddedState(true);
        disposables.clear();
    }
}
