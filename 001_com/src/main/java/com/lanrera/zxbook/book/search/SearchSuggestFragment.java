/*
 * Shows server suggestions for a typed word and routes taps on them. loadSuggestions disposes any
 * request still running, asks the server for suggestions on an io thread, turns each answer bean
 * into a row item on the main thread and replaces the whole list. It is public, so it can be
 * called again with a new word. A tapped exact book opens its detail page, and other highlighted
 * texts start a search through the host SearchActivity.
 */
package com.lanrera.zxbook.book.search;

import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.items.AuthorSuggestItem;
import com.lanrera.zxbook.book.search.items.BookSuggestItem;
import com.lanrera.zxbook.book.search.items.ExactBookSuggestItem;
import com.lanrera.zxbook.book.search.items.HighlightTextItem;
import com.lanrera.zxbook.book.search.items.WordSuggestItem;
import com.lanrera.zxbook.book.search.views.SearchSuggestAuthorExactHolder;
import com.lanrera.zxbook.book.search.views.SearchSuggestBookHolder;
import com.lanrera.zxbook.book.search.views.SearchSuggestWordHolder;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Suggestions for the word being typed (argument key_word); a tap searches the word or opens the
 * suggested book.
 */
public class SearchSuggestFragment extends RecyclerFragment {
    /**
     * The latest suggestion request, kept so that the next word can dispose it.
     */
    private Disposable request;

    @Override
    public void initViews(View contentView) {
        ViewHolderFactory.getInstance().register(ExactBookSuggestItem.class, R.layout.search_suggest_book_item, SearchSuggestBookHolder.class);
        ViewHolderFactory.getInstance().register(WordSuggestItem.class, R.layout.search_suggest_word_item, SearchSuggestWordHolder.class);
        // Book and author suggestions share the word-row layout but use their own holder.
        ViewHolderFactory.getInstance().register(BookSuggestItem.class, R.layout.search_suggest_word_item, SearchSuggestAuthorExactHolder.class);
        ViewHolderFactory.getInstance().register(AuthorSuggestItem.class, R.layout.search_suggest_word_item, SearchSuggestAuthorExactHolder.class);
        super.initViews(contentView);
    }

    @Override
    public void loadData() {
        // No arguments or no key_word leaves the list as it is, because a null word returns early.
        loadSuggestions(getArguments() == null ? null : getArguments().getString("key_word"));
    }

    public void loadSuggestions(String word) {
        if (word == null) {
            return;
        }
        if (request != null) {
            // Disposing the previous request keeps its answer from overwriting the rows of the
            // newer word.
            request.dispose();
        }
        // One stat module is shared by every row of this answer; each row also gets its index.
        StatModuleInfo moduleInfo = new StatModuleInfo(0, "suggest", 0, "search", "suggest");
        request = ApiClient.getInstance().getService(BookApiService.class).getSearchSuggest(word, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    List<ArchItem> items = new ArrayList<>();
                    if (result.isSuccess() && result.getValue() != null) {
                        for (int i = 0; i < result.getValue().size(); i++) {
                            // getItem may return null for a bean that makes no row, and such beans
                            // are skipped, so a row's list position can differ from the answer
                            // index it was given.
                            ArchItem item = result.getValue().get(i).getItem(word, moduleInfo, i);
                            if (item != null) {
                                items.add(item);
                            }
                        }
                    }
                    // A failed answer still replaces the list, here with no rows.
                    getAdapter().setItems(items);
                    getAdapter().notifyDataSetChanged();
                }, e -> Logger2.error(TAG, "load suggestions", e));
        addDisposable(request);
    }

    @Override
    public void onItemAction(ItemAction action, Object item, int index) {
        if (action != ItemAction.CHARGE_TO_SEARCH_SUGGEST) {
            return;
        }
        // Checked before HighlightTextItem, so an exact book opens its detail page even if it is
        // also a HighlightTextItem; items of neither type do nothing.
        if (item instanceof ExactBookSuggestItem) {
            BookDetailActivity.start(activity, ((ExactBookSuggestItem) item).bookId, "search_suggest");
        } else if (item instanceof HighlightTextItem) {
            ((SearchActivity) activity).submitSearch("suggest", ((HighlightTextItem) item).text);
        }
    }
}
