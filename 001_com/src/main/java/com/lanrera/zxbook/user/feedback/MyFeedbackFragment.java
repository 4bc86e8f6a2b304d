/*
 * Shows a list of feedback entries as a paged recycler view with a load-more footer, and opens a
 * chat screen for a tapped entry. openMyFeedback runs a login first and starts the hosting
 * TitleActivity only afterwards. Pages of 25 are fetched from FeedbackManager, converted to
 * FeedbackMessage2 rows and appended, and the footer state is chosen from the page length. While
 * the view exists the fragment is registered with FeedbackManager through three add calls. Refresh
 * and update callbacks clear the list and reload it from offset zero, while reply callbacks only
 * resync the read flag of the matching rows.
 */
package com.lanrera.zxbook.user.feedback;

import io.reactivex.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.HeaderFooterAdapter;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.LoadMoreListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.utils.LoggingObserver;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

/**
 * '我的反馈'，用户反馈的列表
 */
public class MyFeedbackFragment extends RecyclerFragment implements FeedbackRefreshListener, FeedbackReplyListener, FeedbackUpdateListener {

    private HeaderFooterAdapter feedbackAdapter;
    /**
     * Offset of the next page to request. loadPage advances it by pageSize before sending the
     * request, so it is 25 once the first request is out, and the error path steps it back.
     */
    private int offset = 0;
    /**
     * This is both the request size and the threshold: a page with fewer rows than this makes
     * loadPage call showLoading on the footer.
     */
    private int pageSize = 25;

    public static void openMyFeedback(Context context, String title) {
        // The list screen opens only when the emitted user id is not -1.
        UserManager.getInstance()
                .loginAndGetUserId(context)
                .doOnNext(userId -> {
                    if (userId != -1L) {
                        startFeedbackListActivity(context, title);
                    }
                }).subscribe(new LoggingObserver());
    }

    private static void startFeedbackListActivity(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "my_feedback");
        context.startActivity(intent);
    }

    @Override
    public void initViews(View root) {
        super.initViews(root);
        StatsUtils.pageExposedWithoutProps("my_feedback");
        setupTitleButton();
        // Wraps the fragment's base adapter so a load-more footer can be attached; the recycler
        // view gets the wrapper, not the base adapter.
        feedbackAdapter = new HeaderFooterAdapter(getAdapter());
        // The item class must be mapped to its layout and holder before any FeedbackMessage2 is
        // added.
        ViewHolderFactory.getInstance().register(FeedbackMessage2.class, R.layout.item_my_feedback, FeedbackListViewHolder.class);
        getRecyclerView().setAdapter(feedbackAdapter);
        LoadMoreFooterView loadMoreView = new LoadMoreFooterView(activity);
        loadMoreView.setEmptyText("暂无反馈记录");
        feedbackAdapter.setLoadMoreView(loadMoreView);
        feedbackAdapter.setLoadMoreListener(new LoadMoreListener() {
            @Override
            public void onRetry() {
                // Retries from the current field offset. After a failure it has been stepped back,
                // so the same page is asked for again: at offset 25 the request for 25 fails, the
                // field goes 50 then back to 25, and the retry requests 25.
                loadPage(offset, pageSize);
            }

            @Override
            public void onStateClick(int state) {
                // State 2 is the only footer state that reloads; the footer switches to showEmpty
                // first, then the page at the current offset is requested.
                if (state == 2) {
                    feedbackAdapter.showEmpty();
                    loadPage(offset, pageSize);
                }
            }
        });

        // Each of these registrations is undone in onDestroyView.
        FeedbackManager.getInstance().addUnreadListener(this);
        FeedbackManager.getInstance().addReadStatusListener(this);
        FeedbackManager.getInstance().addClosedListener(this);
    }

    private void setupTitleButton() {
        Bundle arguments = getArguments();
        FragmentActivity activity = getActivity();
        // Without arguments, or when hosted outside a TitleActivity, no submit button is added.
        if (arguments != null && activity instanceof TitleActivity) {
            TitleActivity titleActivity = (TitleActivity) activity;
            CommonTitleView titleView = titleActivity.getTitleView();
            TextView submitText = new TextView(titleActivity);
            submitText.setText(ResourceUtil.getString(R.string.feedback_commit));
            submitText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            submitText.setTextColor(ResourceUtil.getColor(R.color.theme_color));
            submitText.setOnClickListener(v ->
                    UserFeedbackActivity.launch(titleActivity));
            titleView.setRightView(submitText);
        }
    }

    void loadPage(int offset, int pageSize) {
        // The field moves ahead while the request uses the parameter, so a call that passes the
        // field fetches the old position: reloadList passes 0, the field becomes 25, and the rows
        // from 0 are requested.
        this.offset += this.pageSize;
        addDisposable(FeedbackManager.getInstance().getFeedbackList(offset, pageSize)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    List items = new ArrayList<>();
                    for (FeedbackListBean feedback : list) {
                        // The closed flag is set after construction because the constructor does
                        // not take it.
                        FeedbackMessage2 item = new FeedbackMessage2(feedback.content, feedback.contact, feedback.createTime,
                                feedback.userFeedbackId, feedback.read);
                        item.closed = feedback.closed;
                        items.add(item);
                    }
                    feedbackAdapter.getItemAdapter().addItems(items);
                    feedbackAdapter.notifyDataSetChanged();
                    // The check uses the field pageSize, not the parameter; a 10-row answer to a
                    // 25-row request calls showLoading.
                    if (items.size() < MyFeedbackFragment.this.pageSize) {
                        feedbackAdapter.showLoading();
                    }
                    // Uses the parameter offset, so this fires only when the very first page comes
                    // back empty.
                    if (items.isEmpty() && offset == 0) {
                        feedbackAdapter.showError();
                    }
                }, throwable -> {
                    // The step-back is guarded so the offset never drops below zero; the footer
                    // then calls showNoMore.
                    Logger2.error(tag, "loadPage exception : " + throwable);
                    // undo the offset advance made before the request
                    if (MyFeedbackFragment.this.offset >= MyFeedbackFragment.this.pageSize) {
                        MyFeedbackFragment.this.offset -= MyFeedbackFragment.this.pageSize;
                    }
                    feedbackAdapter.showNoMore();
                }));
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object item, int adapterPosition) {
        // Other actions and item types are ignored; the chat receives both the entry's id and its
        // closed flag.
        if (action == ItemClickListener.ItemAction.TO_FEEDBACK_CHAT && item instanceof FeedbackMessage2) {
            FeedbackMessage2 message = (FeedbackMessage2) item;
            FeedbackChatFragment.start(getContext(), message.userFeedbackId, message.closed);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors the three registrations in initViews so FeedbackManager stops calling back into
        // this fragment once its view is gone.
        FeedbackManager.getInstance().removeUnreadListener(this);
        FeedbackManager.getInstance().removeReadStatusListener(this);
        FeedbackManager.getInstance().removeClosedListener(this);
    }

    @Override
    public void refreshList() {
        reloadList();
    }

    private void reloadList() {
        Logger2.debug(tag, "MyFeedbackFragment---refreshList() called");
        // The adapter is null until initViews runs; clearing is skipped then, but the offset reset
        // and the reload still happen.
        if (feedbackAdapter != null) {
            feedbackAdapter.getItemAdapter().clearItems();
            feedbackAdapter.notifyDataSetChanged();
        }
        // Starting again at 0 makes the first page the one requested and lets an empty result
        // reach the showError branch in loadPage.
        offset = 0;
        loadPage(offset, pageSize);
    }

    @Override
    public void onFeedbackUpdated(long userFeedbackId, boolean closed) {
        reloadList();
    }


    @Override
    public void onFeedbackReplied(long userFeedbackId) {
        if (feedbackAdapter != null) {
            ItemAdapter itemAdapter = feedbackAdapter.getItemAdapter();
            int size = itemAdapter.getItemCount();
            // Scans every row instead of stopping at the first match, so every row with this id is
            // updated.
            for (int i = 0; i < size; i++) {
                ArchItem item = itemAdapter.getItem(i);
                if(item instanceof FeedbackMessage2) {
                    FeedbackMessage2 feedback = (FeedbackMessage2) item;
                    if(feedback.userFeedbackId == userFeedbackId) {
                        // The read state comes from FeedbackManager, not the callback, and a
                        // redraw happens only when it differs from the stored flag.
                        boolean isRead = FeedbackManager.getInstance().isRead(feedback.userFeedbackId);
                        if(isRead != feedback.read) {
                            feedback.read = isRead;
                            feedbackAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
