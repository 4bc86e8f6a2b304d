/*
 * Search screen whose single container holds a stack of fragments: a hot-word page tagged history,
 * added at start without a back-stack entry, a suggestion page added while typing, and a result
 * pager added on submit. Typed text flows into an RxJava stream whose emitter is captured on
 * subscribe; after 500 ms without change, the latest trimmed text reaches showSuggestions on the
 * main thread. Submitting saves the query to a capped history in preferences and sends stats
 * tagged with a persisted, incrementing search id. It then rebuilds the debounce stream and swaps
 * in a fresh result page. The text watcher needs initSearchDebounce to have run, because
 * searchEmitter is set only there.
 */
package com.lanrera.zxbook.book.search;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.search.beans.HistoryWordBean;
import com.lanrera.zxbook.user.tag.UserTagManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 搜索页
 */
public class SearchActivity extends SwipeBackActivity {

    /**
     * These four views are assigned by SearchActivity_ViewBinding from the ids in the annotations.
     */
    @BindView(R.id.btn_back)
    ImageView mBtnBack;
    @BindView(R.id.btn_search)
    ImageView mBtnSearch;
    @BindView(R.id.search_input)
    EditText mSearchInput;
    @BindView(R.id.iv_clear)
    ImageView mIvClear;

    /**
     * Id of the latest accepted search, drawn from the persisted counter and sent with both stats
     * events.
     */
    public int searchId = 0;

    /**
     * Assigned synchronously while initSearchDebounce subscribes, because create runs its callback
     * on subscription; it is replaced each time the stream is rebuilt.
     */
    private ObservableEmitter<String> searchEmitter;
    private Disposable searchDisposable;
    private FragmentManager fragmentManager;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initListeners();
        initSearchDebounce();
        // Focus comes before showKeyboard because showKeyboard targets getCurrentFocus and does
        // nothing when no view has focus.
        mSearchInput.requestFocus();
        showKeyboard();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on every creation, including a recreated activity.
        StatsUtils.pageExposedWithoutProps("search");
        UserTagManager.getInstance().recordBehavior("online_search");
    }

    @Override
    public void initFragments() {
        BaseFragment fragment = BaseFragment.createFragment(null, SearchHotWordFragment.class);
        fragmentManager = getSupportFragmentManager();
        // The history page is added only to an empty manager, so restored fragments are not joined
        // by a second copy; the fragment built above is simply unused in that case.
        if (fragmentManager.getFragments().isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.search_result_container, fragment, "history");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each call builds a new stream and stores its disposable. debounce keeps only the last value
     * of a burst: typing a, ab, abc in quick succession delivers just abc, once 500 ms pass with
     * no further change.
     */
    private void initSearchDebounce() {
        searchDisposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                searchEmitter = emitter;
            }
        }).debounce(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        showSuggestions(s);
                    }
                });
        // Registered with the base activity's disposables as well as kept in searchDisposable, so
        // submitSearch can dispose this particular stream.
        addDisposable(searchDisposable);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initListeners() {
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchInput.setText("");
                // Clearing removes the top back-stack entry, such as the suggestion or result
                // page, then reopens the keyboard.
                fragmentManager.popBackStack();
                showKeyboard();
            }
        });

        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String inputContent = mSearchInput.getText().toString().trim();
                // An empty field falls back to the hint, for example one set by setHintText;
                // submitSearch then drops it if it equals the default search_hint string.
                String content = TextUtils.isEmpty(inputContent) ? mSearchInput.getHint().toString().trim() : inputContent;
                submitSearch("search_click_form_btn", content);
            }
        });

        mSearchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                mIvClear.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
                // Every change, including an empty string, enters the debounce stream; an empty
                // value later pops the back stack in showSuggestions.
                searchEmitter.onNext(content);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mSearchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so one Enter press submits once, and returning true
                // consumes it. Unlike the button, this path does not fall back to the hint.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = mSearchInput.getText().toString();
                    submitSearch("search_click_form_soft_key_board", content);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Routes a debounced query by what the container currently shows. An existing suggestion page
     * reloads, and a result page is left untouched. Any other page, such as the history page, gets
     * a suggestion page added over it on the back stack, with no change when the container is
     * empty. An empty query pops the top entry instead.
     */
    private void showSuggestions(String content) {
        if (!TextUtils.isEmpty(content)) {
            setSearchButtonsEnabled(true);
            // 有内容
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.search_result_container);
            if (fragment != null) {
                if (fragment instanceof SearchSuggestFragment) {
                    ((SearchSuggestFragment) fragment).loadSuggestions(content);
                } else if (!(fragment instanceof SearchResultPagerFragment)) {
                    // 加载建议词页面
                    Bundle args = new Bundle();
                    args.putString("key_word", content);
                    BaseFragment suggestionFragment = BaseFragment.createFragment(args, SearchSuggestFragment.class);
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.search_result_container, suggestionFragment, "suggest");
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            }
        } else {
            // 无内容
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super handles the press first; if a page tagged suggest is still present afterwards,
        // another entry is popped synchronously and the input is cleared and refocused for a new
        // query.
        if (fragmentManager.findFragmentByTag("suggest") != null) { // 返回搜索词页面
            fragmentManager.popBackStackImmediate();
            mSearchInput.setText("");
            mIvClear.setVisibility(View.GONE);
            mSearchInput.requestFocus();
            showKeyboard();
        }
        // A present hint keeps the search button usable, so a hint-based search stays possible
        // after going back.
        if (!TextUtils.isEmpty(mSearchInput.getHint().toString())) {
            mBtnSearch.setClickable(true);
        }
    }

    /**
     * 提交搜索
     *
     * @param source 搜索源
     * @param query  搜索词
     */
    public void submitSearch(String source, String query) {
        query = query.trim();
        // Empty input after trimming and the default hint string are both rejected before any
        // history, stats or result page work.
        if (TextUtils.isEmpty(query)) {
            return;
        }

        if (TextUtils.equals(query, getString(R.string.search_hint))) {
            // 过滤掉hint中的默认搜索词，不加到历史记录，也不显示到搜索输入框
            return;
        }

        // Every accepted submit takes a new id; for example, a stored 41 yields 42 and stores 42.
        searchId = SearchActivity.nextSearchId();
        // setText fires the text watcher, which pushes the query into the current debounce stream;
        // that stream is disposed below before its 500 ms elapse.
        mSearchInput.setText(query);
        mSearchInput.setSelection(query.length());

        // 写入历史搜索词
        saveSearchHistory(query);

        // 显示清除按钮，允许再次提交搜索
        setSearchButtonsEnabled(true);

        // The same params map feeds both stats calls.
        Map<String, String> params = new HashMap<>();
        params.put("source", source);
        params.put("search_id", String.valueOf(searchId));
        params.put("search_key_word", query);
        StatsUtils.onEvent("search_click_source", "search", params);
        StatsUtils.StatDelegateHolder.onEvent("search_trigger", "search", params);

        // 重新初始化searchDebounce，避免点击搜索后又触发搜索框内容变化后的搜索
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
            initSearchDebounce();
        }

        Bundle args = new Bundle();
        args.putString("key_word", query);
        args.putString("source", source);
        // 加载搜索结果页
        Fragment oldFragment = fragmentManager.findFragmentByTag("search");
        // A previous result page is removed and one back-stack entry is popped before the new page
        // is added, so repeated searches keep a single result page.
        if (oldFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(oldFragment);
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.popBackStack();
        }
        BaseFragment searchResultFragment = BaseFragment.createFragment(args, SearchResultPagerFragment.class);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.search_result_container, searchResultFragment, "search");
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        // Keyboard goes away once results are requested; it is shown again by clear or back.
        hideKeyboard();
    }

    public void setHintText(String hintText) {
        mSearchInput.setHint(hintText);
        // Setting a hint also makes the search button clickable, so an empty field can submit the
        // hint.
        mBtnSearch.setClickable(true);
    }

    /**
     * History is a JSON HistoryWordBean under search_history, oldest first. A query is appended
     * only if absent. At 45 or more entries the list is first cut to its last 44, so 45 stored
     * plus a new one still gives 45. If the stored text parses to null, nothing is written. The
     * history page, when present, is redrawn either way.
     */
    private void saveSearchHistory(String query) {
        String searchHistoryJson = PreferenceUtil.getString("search_history");
        if (TextUtils.isEmpty(searchHistoryJson)) {
            HistoryWordBean historyWordBean = new HistoryWordBean();
            historyWordBean.keywords.add(query);
            PreferenceUtil.putString("search_history", JsonUtil.toJson(historyWordBean));
        } else {
            HistoryWordBean historyWordBean = JsonUtil.fromJson(searchHistoryJson, HistoryWordBean.class);
            if (historyWordBean != null) {
                if (!historyWordBean.keywords.contains(query)) {
                    int size = historyWordBean.keywords.size();
                    if (size >= 45) {
                        historyWordBean.keywords = historyWordBean.keywords.subList(size - 44, size);
                    }
                    historyWordBean.keywords.add(query);
                    PreferenceUtil.putString("search_history", JsonUtil.toJson(historyWordBean));
                }
            }
        }
        Fragment historyFragment = fragmentManager.findFragmentByTag("history");
        if (historyFragment != null) {
            ((SearchHotWordFragment) historyFragment).showHistoryAndHotWords();
        }
    }

    private void showKeyboard() {
        final InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View v = getCurrentFocus();
        // Without the input service or a focused view there is nothing to show the keyboard for.
        if (imm == null || v == null) {
            return;
        }

        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 设置搜索按钮及清空按钮是否可用
     */
    private void setSearchButtonsEnabled(boolean enabled) {
        mBtnSearch.setClickable(enabled);
        mIvClear.setClickable(enabled);
        // The clear icon is shown or hidden with the same flag that controls clickability.
        mIvClear.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void hideKeyboard() {
        final InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        final View v = getCurrentFocus();
        // The window token comes from the focused view, so nothing is hidden when no view has
        // focus.
        if (imm == null || v == null) {
            return;
        }

        imm.hideSoftInputFromWindow(
                v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The counter lives under SEARCH_ID so ids keep rising across launches; the first id ever
     * issued is 1.
     */
    public static int nextSearchId() {
        int searchId = PreferenceUtil.getInt("SEARCH_ID", 0) + 1;
        PreferenceUtil.putInt("SEARCH_ID", searchId);
        return searchId;
    }

    /**
     * Returns the last issued id without advancing it, or 0 before any search.
     */
    public static int currentSearchId() {
        return PreferenceUtil.getInt("SEARCH_ID", 0);
    }

}
