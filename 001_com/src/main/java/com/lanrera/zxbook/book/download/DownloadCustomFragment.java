/*
 * Lets the user pick single chapters to download from an expandable list of chapter groups and
 * shows the price summary for that pick. A chapter's locked flag serves as its selection mark.
 * Child clicks and group select-all toggle the flag and then ask the presenter to recompute, and
 * the presenter answers through updateSummary, which refreshes the footer and the list. onResume
 * snapshots the selected chapter ids. On back press, an unchanged selection is confirmed at once,
 * while a changed one prompts a discard dialog whose confirm button restores the snapshot before
 * calling confirm(true).
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.MainThread;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.ChapterItem;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.view.StateLayout;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 下载自选章节
 */

public class DownloadCustomFragment extends DownloadBaseFragment {
    DownloadExpandableAdapter chapterAdapter;
    ExpandableListView chapterList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_custom;
    }

    StateLayout stateLayout;

    TextView discountDescView;

    TextView selectCountView;

    TextView discountTipView;

    TextView discountView;

    TextView buyButton;
    TextView selectAllButton;

    /**
     * Timestamps of the chapters that were selected when the fragment last resumed.
     * handleBackPressed compares against this baseline, and the discard dialog restores it.
     */
    HashSet<Long> selectedIds = new HashSet<>();

    @Override
    public void initViews(View view) {
        // The host must be a DownloadActivity, or this cast throws.
        activity = (DownloadActivity) getActivity();

        discountDescView = view.findViewById(R.id.discount_desc);
        stateLayout = view.findViewById(R.id.state_layout);
        chapterList = view.findViewById(R.id.download_list);
        selectCountView = view.findViewById(R.id.chapter_count_select);
        discountTipView = view.findViewById(R.id.discount_tip);
        discountView = view.findViewById(R.id.discount);
        buyButton = view.findViewById(R.id.buy);


        // The adapter is created once and reused, so a recreated view gets the adapter with its
        // existing data.
        if (chapterAdapter == null) {
            chapterAdapter = new DownloadExpandableAdapter(activity, chapterList);
        }
        chapterList.setAdapter(chapterAdapter);

        bindListeners();

        StatsUtils.onEvent("page_exposed", "page_download_chapter", new HashMap<>());
    }

    @Override
    public void loadData() {
        // The presenter or the book may not be ready yet. The list stays empty until a later call
        // finds both.
        if (presenter == null || presenter.book == null) {
            return;
        }
        chapterAdapter.setData(presenter.chapterGroups, presenter.book);
    }

    /**
     * Rebuilds the baseline from the presenter's chapters, skipping expanded items and keeping the
     * timestamps of chapters whose locked flag is set.
     */
    private void snapshotSelectedIds() {
        selectedIds.clear();
        for (ChapterItem item : presenter.chapters) {
            if (item.isExpanded()) {
                continue;
            }
            if (!item.isLocked()) {
                continue;
            }

            selectedIds.add(item.getTimestamp());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    private void bindListeners() {
        chapterList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            Log.i(tag, "onGroupClick() called with: parent = [" + parent + "], v = [" + v + "], groupPosition = [" + groupPosition + "], id = [" + id + "]");
            // Returning false leaves the ExpandableListView's own expand and collapse behaviour in
            // place.
            return false;
        });
        chapterList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Log.i(tag, "onChildClick() called with: parent = [" + parent + "], v = [" + v + "], groupPosition = [" + groupPosition + "], childPosition = [" + childPosition + "], id = [" + id + "]");
            ChapterItem chapter = (ChapterItem) chapterAdapter.getChild(groupPosition, childPosition);
            // Only selectable children toggle, but the summary and the button refresh either way,
            // and returning true marks the click as handled.
            boolean selectable = chapterAdapter.isChildSelectable(groupPosition, childPosition);
            if (selectable) {
                chapter.setLocked(!chapter.isLocked());
            }
            presenter.updateSummary();
            updateSelectAllButton();
            return true;
        });
        // A group's select control selects every chapter in the group unless all are already
        // selected, in which case it clears them.
        chapterAdapter.setListener((groupPosition, group) -> {
            if (group.isAllSelected()) {
                group.deselectAll();
            } else {
                group.selectAll();
            }
            presenter.updateSummary();
            updateSelectAllButton();
        });
        buyButton.setOnClickListener(v -> listener.confirm(true));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The snapshot is taken on each resume, so the baseline is the selection as it stood when
        // the screen became visible.
        snapshotSelectedIds();
        scrollToFirstSelectedGroup();
        updateSelectAllButton();
    }

    private void updateSelectAllButton() {
        // The select-all button belongs to the activity's layout under android.R.id.selectAll, so
        // it is looked up lazily and cached. While no activity is attached, nothing is updated.
        if (selectAllButton == null && getActivity() != null) {
            selectAllButton = getActivity().findViewById(android.R.id.selectAll);
        }
        if (selectAllButton != null) {
            selectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setText(presenter.isAllSelected()
                    ? R.string.cancel_selected
                    : R.string.select_all);
            // The click handler is reattached on every refresh. Toggling flips the presenter's
            // selection, and the button is then relabelled from the new state.
            selectAllButton.setOnClickListener(v -> {
                presenter.toggleSelectAll(true);
                updateSelectAllButton();
            });
        }
    }

    /**
     * Scrolls to the first non-volume group that holds a locked chapter, or to group 0 when no
     * group has one.
     */
    private void scrollToFirstSelectedGroup() {
        if (chapterAdapter == null || chapterAdapter.groups == null) {
            return;
        }
        int scrollToGroup = 0;
        List<DownloadExpandableAdapter.DownloadGroup> groups = chapterAdapter.groups;
        for (int i = 0; i < groups.size(); i++) {
            DownloadExpandableAdapter.DownloadGroup group = groups.get(i);
            if (group.isVolume) {
                continue;
            }
            boolean hasSelectInGroup = false;
            for (ChapterItem chapter : group.chapters) {
                if (chapter.isLocked()) {
                    hasSelectInGroup = true;
                    break;
                }
            }
            if (hasSelectInGroup) {
                scrollToGroup = i;
                break;
            }
        }
        chapterList.setSelectedGroup(scrollToGroup);
    }

    /**
     * Arguments are read by position. summary fills the description, summaryTip and userBalance
     * decide which footer text shows, and selected feeds the counter.
     */
    @Override
    public void updateSummary(int total, int selected, CharSequence summary, String summaryTip, int selectPrice, int userCredit, int userBalance, long serverPrice, long totalPrice) {
        // Returns early once the fragment has lost its activity or context, because the views and
        // resources below would not be usable.
        if (activity == null || getContext() == null) {
            return;
        }
        if (summary != null) {
            discountDescView.setText(summary);
            discountDescView.setVisibility(View.VISIBLE);
        } else {
            discountDescView.setVisibility(View.GONE);
        }

        // A value of 100 or 0 shows the plain tip. Any other value, such as 85, shows
        // discount_desc filled with StringUtil.formatTenths(85).
        if (userBalance == 100 || userBalance == 0) {
            discountTipView.setText(summaryTip);
            discountTipView.setVisibility(View.VISIBLE);
            discountView.setVisibility(View.GONE);
        } else {

            discountView.setText(String.format(getContext().getString(R.string.discount_desc), StringUtil.formatTenths(userBalance)));
            discountTipView.setVisibility(View.GONE);
            discountView.setVisibility(View.VISIBLE);
        }
        updateSelectedCountText(selected);

        buyButton.setText("确定");

        // Rebinds the list so the rows reflect a selection that has just changed.
        chapterAdapter.notifyDataSetChanged();
    }

    private void updateSelectedCountText(int selected) {
        String selectedText =
                String.format(getContext().getString(R.string.selected_chapters_count2),
                        selected);
        // 设置特定字符串的颜色
        String selectedNumber = String.valueOf(selected);
        // lastIndexOf colors the final occurrence of the number, so 12 selected chapters color the
        // last "12" in the formatted text.
        int index = selectedText.lastIndexOf(selectedNumber);
        SpannableString spannableString = new SpannableString(selectedText);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(
                R.color.text_color_red)), index, index + selectedNumber.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        selectCountView.setText(spannableString);
    }

    @Override
    @MainThread
    protected void onPurchaseResult(PurchaseResult result) {
        // The server price counts as the credit used, and the remaining credits are stored on the
        // activity before the purchase panel is refreshed.
        int usedCredit = result.serverPrice;
        ((DownloadActivity) activity).credits = result.remainingCredits;
        purchasePanel.updateButtonState(false, usedCredit, result.remainingCredits, presenter.userId);
    }

    @Override
    public boolean handleBackPressed() {
        // The back press is always consumed, and the screen leaves only through confirm, either
        // directly or from the dialog.
        boolean selectionMatching = presenter.isSelectionMatching(selectedIds);
        if (selectionMatching) {
            listener.confirm(true);
        } else {
            showDiscardDialog();
        }
        return true;
    }

    private void showDiscardDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(getActivity());
        builder.setMessage(R.string.discard_change)
                .setPositiveButton(R.string.confirm)
                .setNegativeButton(R.string.cancel)
                .setOnClickListener((dialog1, which) -> {
                    // Positive restores the snapshot taken on resume, recomputes the summary and
                    // then confirms. Negative only closes the dialog and keeps the current
                    // selection on screen.
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            presenter.applySelection(selectedIds);
                            presenter.updateSummary();
                            listener.confirm(true);
                            dialog1.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog1.dismiss();
                            break;
                        default:
                            break;
                    }
                })
                .show();
    }
}
