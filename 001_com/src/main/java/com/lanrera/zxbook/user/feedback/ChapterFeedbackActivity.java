/*
 * Shows a chapter error-report popup: a checklist of five fixed problem types plus a text box,
 * reported for the book and chapter passed in the intent. Typing text ticks the "other" option.
 * Confirming collects the ticked codes and, when "other" is among them, demands at least five
 * characters. The report is then sent through FeedbackManager on an IO thread, and the screen
 * closes whatever the outcome. Tapping outside the content also closes it. A layout listener
 * tracks the visible window height and sets the container's bottom margin so the popup stays above
 * the soft keyboard.
 */
package com.lanrera.zxbook.user.feedback;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChapterFeedbackActivity extends BaseActivity {
    @BindView(R.id.chapter_feedback_options)
    RecyclerView chapterFeedbackOptions;
    @BindView(R.id.et_feedback_input)
    EditText etInput;
    @BindView(R.id.btn_confirm)
    TextView btnConfirm;
    @BindView(R.id.pop_content)
    View viewPopContent;
    /**
     * The ids and name are read from the intent in initViews; a missing id defaults to 0.
     */
    private long bookId;
    private long chapterId;
    private String bookName;
    /**
     * Tallest visible frame seen so far, used as the height with the keyboard closed.
     */
    private int maxWindowHeight;
    /**
     * Height from the previous layout pass. It starts at 0, so the first pass always sets the
     * margin.
     */
    private int lastWindowHeight;

    /**
     * The extra keys must match those read in readIntentExtras.
     */
    public static void start(Context context, long id, String bookName, long chapterId) {
        Intent starter = new Intent(context, ChapterFeedbackActivity.class);
        starter.putExtra("bookId", id);
        starter.putExtra("bookName", bookName);
        starter.putExtra("chapterId", chapterId);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pop_chapter_feedback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Resize mode lets the visible frame shrink when the keyboard opens, which the layout
        // listener in createContentView measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        readIntentExtras(getIntent());
        View container = findViewById(R.id.container);
        createContentView(container);
    }

    @Override
    public void initData() {
    }

    private void readIntentExtras(Intent intent) {
        bookName = intent.getStringExtra("bookName");
        bookId = intent.getLongExtra("bookId", 0);
        chapterId = intent.getLongExtra("chapterId", 0);
    }

    private void submitFeedback(List<Integer> list, String otherText) {
        // The blocking submit runs on the IO scheduler and its result is handled on the main
        // thread. doOnTerminate closes the popup once the stream ends, whether it succeeded or
        // failed.
        addDisposable(Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FeedbackManager.getInstance().submitChapterFeedback(bookId, bookName, list, chapterId, otherText);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(this::finish)
                .subscribe((Consumer<Boolean>) result -> {
                    // A false result from the manager shows the same message as an error.
                    if (result) {
                        ToastUtil.showShortToast("反馈成功");
                    } else {
                        ToastUtil.showShortToast("反馈失败,请重新反馈");
                    }
                }, (Consumer<Throwable>) error -> {
                    Logger2.logError("ChapterFeedbackActivity", error);

                    ToastUtil.showShortToast("反馈失败,请重新反馈");
                }));
    }

    @NonNull
    public View createContentView(View container) {
        // Fields are bound from the container view passed in, not from the activity root.
        ButterKnife.bind(this, container);
        // The empty listener makes the content consume its own taps, so they do not reach the
        // container, whose click closes the popup.
        viewPopContent.setOnClickListener(v -> {

        });
        container.setOnClickListener(v -> finish());
        final ItemAdapter adapter = buildAdapter();
        chapterFeedbackOptions.setAdapter(adapter);
        chapterFeedbackOptions.setLayoutManager(new LinearLayoutManager(container.getContext()));
        // Hard cap of 200 characters; the watcher below warns when it is reached.
        etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text does not tick "other", while the limit check uses the
                // untrimmed text. Clearing the box never unticks the option.
                if (s.toString().trim().length() > 0) {
                    selectOtherOption(adapter);
                    if (s.toString().length() >= 200) {
                        ToastUtil.showShortToast("已达最大字数限制");
                    }
                }
            }
        });
        btnConfirm.setOnClickListener(v -> {
            // Scans every row and collects the codes of ticked options in display order, noting
            // whether "other" is one of them.
            int itemCount = adapter.getItemCount();
            List<Integer> selectedList = new ArrayList<>();
            boolean hasSelectOther = false;
            for (int i = 0; i < itemCount; i++) {
                ArchItem item = adapter.getItem(i);
                if (item instanceof FeedbackOptionItem) {
                    FeedbackOptionItem optionItem = (FeedbackOptionItem) item;
                    if (optionItem.selected) {
                        selectedList.add(optionItem.type);
                        if (FeedbackType.OTHER.getCode() == optionItem.type) {
                            hasSelectOther = true;
                        }
                    }
                }
            }
            if (selectedList.isEmpty()) {
                ToastUtil.showShortToast("请选择要反馈的类型");
            } else {
                // Text is sent only when "other" is ticked; otherwise an empty string goes out
                // even if the box holds text.
                String otherText = "";
                if (hasSelectOther) {
                    otherText = etInput.getText().toString();
                    // The minimum counts raw characters, spaces included: "abc" plus two spaces
                    // has length 5 and passes.
                    if (TextUtils.isEmpty(otherText) || otherText.length() < 5) {
                        ToastUtil.showShortToast(String.format("反馈内容至少%d个字", 5));
                        return;
                    }
                }

                submitFeedback(selectedList, otherText);
            }
        });

        // Example: the frame is 1800 px with the keyboard closed and 1000 px with it open. Opening
        // gives a bottom margin of 1800 - 1000 = 800, and closing gives 0.
        container.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            container.getWindowVisibleDisplayFrame(r);
            int currentWindowHeight = r.height();
            if (currentWindowHeight > maxWindowHeight) {
                maxWindowHeight = currentWindowHeight;
            }
            Logger2.debug("ChapterFeedbackActivity", "onGlobalLayout: r = " + r + ", currentWindowHeight = " + currentWindowHeight + ", mMaxWindowHeight = " + maxWindowHeight + ", mLastWindowHeight = " + lastWindowHeight);
            // Skipping an unchanged height matters because requestLayout below triggers another
            // layout pass.
            if (lastWindowHeight == currentWindowHeight) {
                return;
            }

            // Both branches set the same margin, the gap between the tallest frame seen and the
            // current one.
            if (lastWindowHeight > currentWindowHeight) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                layoutParams.bottomMargin = maxWindowHeight - currentWindowHeight;
                container.requestLayout();
            } else {
                //键盘关闭了
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                layoutParams.bottomMargin = maxWindowHeight - currentWindowHeight;
                container.requestLayout();
            }
            lastWindowHeight = currentWindowHeight;
        });

        return container;
    }

    private void selectOtherOption(ItemAdapter adapter) {
        // 从后往前查找“其他”选项，未选中时选中并刷新
        List<ArchItem> items = adapter.getItems();
        for (int i = items.size() - 1; i >= 0; i--) {
            ArchItem item = items.get(i);
            if (item instanceof FeedbackOptionItem) {
                FeedbackOptionItem optionItem = (FeedbackOptionItem) item;
                if (optionItem.type == FeedbackType.OTHER.getCode()) {
                    if (!optionItem.selected) {
                        optionItem.selected = true;
                        // Only the changed row is rebound.
                        adapter.notifyItemChanged(i);
                    }
                    return;
                }
            }
        }
    }


    private ItemAdapter buildAdapter() {
        // The row layout and holder are registered on the shared factory before the adapter is
        // built, every time this runs.
        ViewHolderFactory.getInstance().register(FeedbackOptionItem.class, R.layout.item_chapter_feedback, ChapterFeedbackViewHolder.class);
        ItemAdapter adapter = new ItemAdapter();
        // The order here is both the display order and the order in which codes are collected for
        // submit.
        List list = new ArrayList();
        list.add(new FeedbackOptionItem(FeedbackType.CHAPTER_REPEAT.getCode(), FeedbackType.CHAPTER_REPEAT.getLabel()));
        list.add(new FeedbackOptionItem(FeedbackType.MISSING_CHAPTERS.getCode(), FeedbackType.MISSING_CHAPTERS.getLabel()));
        list.add(new FeedbackOptionItem(FeedbackType.CANNOT_READ.getCode(), FeedbackType.CANNOT_READ.getLabel()));
        list.add(new FeedbackOptionItem(FeedbackType.GARBLED.getCode(), FeedbackType.GARBLED.getLabel()));
        list.add(new FeedbackOptionItem(FeedbackType.OTHER.getCode(), FeedbackType.OTHER.getLabel()));
        adapter.setItems(list);
        return adapter;
    }
}
