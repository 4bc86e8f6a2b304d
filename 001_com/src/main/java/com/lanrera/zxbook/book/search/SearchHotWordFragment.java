/*
 * Shows the search page's empty state: stored history words above hot words fetched from the
 * server. loadData draws the history at once, then requests hot words on an io thread and rebuilds
 * the list on the main thread when they arrive. The hot-word rows are kept in a field, so every
 * later redraw of the history reuses them. Taps hand the chosen word to the host activity, which
 * must be a SearchActivity.
 */
package com.lanrera.zxbook.book.search;

import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.network.ApiClient;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.book.BookApiService;
import com.lanrera.zxbook.book.search.beans.HistoryWordBean;
import com.lanrera.zxbook.book.search.beans.HotwordBean;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.book.search.items.SearchHistoryItem;
import com.lanrera.zxbook.book.search.items.SearchLabelItem;
import com.lanrera.zxbook.book.search.views.HotWordViewHolder;
import com.lanrera.zxbook.book.search.views.SearchHistoryViewHolder;
import com.lanrera.zxbook.book.search.views.TitleViewHolder;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The search page before any input: the search history (newest first) and the hot words.
 */
public class SearchHotWordFragment extends RecyclerFragment {
    /**
     * Label plus hot-word rows; empty until the first successful answer, so earlier redraws show
     * the history only.
     */
    private final List<ArchItem> hotWords = new ArrayList<>();

    @Override
    public void initViews(View contentView) {
        ViewHolderFactory.getInstance().register(SearchLabelItem.class, R.layout.search_title_item, TitleViewHolder.class);
        ViewHolderFactory.getInstance().register(SearchHistoryItem.class, R.layout.search_history_item, SearchHistoryViewHolder.class);
        ViewHolderFactory.getInstance().register(HotWordItem.class, R.layout.search_hot_word_item, HotWordViewHolder.class);
        // Maps each row item type to its layout and holder in the shared factory before the
        // superclass setup runs.
        super.initViews(contentView);
    }

    @Override
    public void loadData() {
        // History shows at once, without waiting for the network.
        showHistoryAndHotWords();
        addDisposable(ApiClient.getInstance().getService(BookApiService.class).getSearchHotword(20, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    List<HotwordBean> beans = result.getValue();
                    // A failed answer, or one with no value, keeps the previous hot words.
                    if (!result.isSuccess() || beans == null) {
                        return;
                    }
                    hotWords.clear();
                    hotWords.add(new SearchLabelItem("热门搜索", false));
                    for (int i = 0; i < beans.size(); i++) {
                        // Each row is given its position in the answer.
                        hotWords.add(new HotWordItem(beans.get(i).keyword, beans.get(i).subtitle, i));
                    }
                    // The first hot word becomes the search box hint.
                    if (!beans.isEmpty()) {
                        ((SearchActivity) activity).setHintText(beans.get(0).keyword);
                    }
                    showHistoryAndHotWords();
                }, e -> Logger2.error(TAG, "load hot words", e)));
    }

    /**
     * Reads the stored history again and shows it above the hot words.
     */
    public void showHistoryAndHotWords() {
        List<ArchItem> items = new ArrayList<>();
        // The history is read from the search_history preference as JSON; a null result or an
        // empty keyword list leaves out the history section.
        HistoryWordBean history = JsonUtil.fromJson(PreferenceUtil.getString("search_history"), HistoryWordBean.class);
        if (history != null && !history.keywords.isEmpty()) {
            List<String> words = new ArrayList<>(history.keywords);
            // Stored oldest first, so reversing a copy shows the newest word first and leaves the
            // parsed list as it is.
            Collections.reverse(words);
            items.add(new SearchLabelItem("搜索历史", false, true));
            items.add(new SearchHistoryItem(words));
        }
        items.addAll(hotWords);
        getAdapter().setItems(items);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemAction(ItemAction action, Object item, int index) {
        switch (action) {
            case CHARGE_TO_SEARCH_HOT_WORD:
                ((SearchActivity) activity).submitSearch("hot_word", ((HotWordItem) item).word);
                break;
            case CHARGE_TO_SEARCH_HISTORY:
                // index here is the position of the tapped word inside the history row, not the
                // row's position in the list.
                String word = ((SearchHistoryItem) item).histories.get(index);
                if (!TextUtils.isEmpty(word)) {
                    ((SearchActivity) activity).submitSearch("history", word);
                }
                break;
            case CHARGE_TO_SEARCH_HISTORY_REMOVE:
                // Clearing overwrites the stored JSON with an empty string and then redraws from
                // the stored value.
                PreferenceUtil.putString("search_history", "");
                showHistoryAndHotWords();
                break;
            default:
                break;
        }
    }
}
