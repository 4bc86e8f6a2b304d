/*
 * Shows the bookshelf records that belong to one named folder in a three-column grid and lets the
 * user open, delete, regroup, move out or rename them. initViews reads the folder name from the
 * "title" argument and wires the adapter and title bar. loadData then calls loadFolder, which
 * queries deduplicated records on the io scheduler, keeps those whose folderName matches, and
 * replaces the adapter contents on the main thread before registering as a BookShelfManager
 * listener. Multi-choice mode is shared state: inMultiChoice and multiChoiceView are set by
 * enterMultiChoice, the per-item editMode, pinned and selected flags drive the grid, and bulk
 * actions end by clearing the selection and leaving the mode, or by finishing the activity. The
 * added-books and sync callbacks reload the folder, and onDestroyView unregisters the listener and
 * closes any open dialog.
 */
package com.lanrera.zxbook.book.shelf;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.history.EmptyActivity;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfCallback;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.shelf.sync.SyncManager;
import com.lanrera.zxbook.utils.NavigationBarUtil;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderFragment extends BaseFragment implements BookShelfCallback {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.fl_root)
    ViewGroup mRoot;
    @BindView(R.id.title_view)
    CommonTitleView mCommonTitleView;
    private ItemAdapter adapter;
    /**
     * Bottom action bar that enterMultiChoice inflates into mRoot; it is null outside multi-choice
     * mode, which updateBottomBar and exitMultiChoice check before touching it.
     */
    private View multiChoiceView;
    /**
     * Selection-mode flag: it decides whether a tap recounts selections or opens the book, and
     * whether the title action enters or leaves the mode.
     */
    private boolean inMultiChoice;
    /**
     * The one dialog shown at a time; each new dialog dismisses the previous one first, and
     * onDestroyView dismisses whatever is left.
     */
    private Dialog dialog;
    /**
     * Folder being shown, read from the "title" argument and replaced after a rename, so later
     * reloads query the new name.
     */
    private String folderName;
    /**
     * Current user, captured on the io thread in loadFolder; getUserId falls back to -1 while it
     * is null.
     */
    private User user;

    public FolderFragment() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_detail;
    }

    @Override
    public void initViews(View view) {
        // Maps ShelfListItem to its layout and ListViewHolder so the ItemAdapter can create cells
        // for the items that buildItems produces.
        ViewHolderFactory.getInstance().register(ShelfListItem.class, R.layout.item_book_shelf, ListViewHolder.class);
        NavigationBarUtil.setNavBarColor(activity.getWindow(), ResourceUtil.getColor3(R.color.color_white_100));
        StatusBarUtils.setStatusBarColor(activity, ResourceUtil.getColor3(R.color.color_gray_light));
        StatusBarUtils.setLightStatusBar(activity, true);
        Bundle arguments = getArguments();
        // Without arguments folderName stays null, and loadData and the callbacks never load
        // anything.
        if (arguments != null) {
            folderName = arguments.getString("title");
            mCommonTitleView.setTitle(folderName);
        }
        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        adapter.setItemClickListener((action, item, position) -> {
            switch (action) {
                case CHARGE_TO_BOOK_SHELF_ITEM:
                    // The count is rebuilt over the whole adapter on each tap rather than kept as
                    // a running total, so the bottom bar is enabled only while at least one item
                    // is selected.
                    if (inMultiChoice) {
                        int selected = 0;
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            // The cast relies on the adapter holding only ShelfListItem objects,
                            // which holds because replaceItems only receives buildItems output.
                            ShelfListItem shelfItem = (ShelfListItem) adapter.getItem(i);
                            if (shelfItem.selected) {
                                ++selected;
                            }
                        }
                        updateBottomBar(selected);
                    } else {
                        ShelfListItem bookItem = (ShelfListItem) item;
                        Logger2.debug(tag, "click record: {id=" + bookItem.bookId + ", path=" + bookItem.path + "}");
                        // With no path the book is opened by id; otherwise the path is opened as a
                        // local file or content URI.
                        if ((TextUtils.isEmpty(bookItem.path))) {
                            ReaderActivity.startReader(getActivity(), bookItem.bookId, 2);
                        } else {
                            Uri uri = Uri.parse(bookItem.path);
                            // A path that has a scheme but that FileUtil cannot turn into a file
                            // path counts as a lost file, so the user is offered removal of the
                            // record instead. A bare path with no scheme skips this check and goes
                            // straight to the reader.
                            if ((uri.getScheme() != null) && FileUtil.getPathFromUri(getContext(), uri) == null) {
                                showRemoveErrorDialog(position, bookItem);
                            } else {
                                ReaderActivity.startReaderByPath(getActivity(), bookItem.path, 2);
                            }
                        }
                        // The read-click event is logged on every branch, including when the error
                        // dialog appears instead of the reader.
                        HashMap<String, String> param = new HashMap<>();
                        param.put("book_id", String.valueOf(bookItem.bookId));
                        param.put("path", String.valueOf(bookItem.path));
                        param.put("book_name", bookItem.name);
                        param.put("position", String.valueOf(position));
                        param.put("type", String.valueOf(bookItem.bookType));
                        StatsUtils.logEvent("book_shelf_start_read_click", "book_shelf", param);
                    }
                    break;
                case CHARGE_TO_BOOK_SHELF_ITEM_LONG_CLICK:
                    // A long press enters multi-choice mode with the pressed item already
                    // selected. It is ignored while the mode is active.
                    if (!inMultiChoice) {
                        for (int i = 0; i < adapter.getItemCount(); i++) {
                            BookShelfFlags flags = (BookShelfFlags) adapter.getItem(i);
                            flags.editMode = true;
                            flags.pinned = true;
                            if (position == i) {
                                flags.selected = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        enterMultiChoice();
                        StatsUtils.reportEventOnPage("book_shelf_group_long_click", "book_shelf_group");
                    }
                    break;
            }
        });
        // The right title action toggles the mode. Entering makes all items editable with nothing
        // selected and disables the bar actions through updateBottomBar(0). Leaving clears
        // editMode and selected on every item, keeps pinned set, and removes the bar.
        mCommonTitleView.setRightAction("编辑", v -> {
            if (!inMultiChoice) {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BookShelfFlags item = (BookShelfFlags) adapter.getItem(i);
                    item.editMode = true;
                    item.pinned = true;
                }
                adapter.notifyDataSetChanged();
                enterMultiChoice();
                updateBottomBar(0);
                StatsUtils.reportEventOnPage("book_shelf_group_edit_click", "book_shelf_group");
            } else {
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BookShelfFlags item = (BookShelfFlags) adapter.getItem(i);
                    item.editMode = false;
                    item.pinned = true;
                    item.selected = false;
                }
                adapter.notifyDataSetChanged();
                exitMultiChoice();
            }
        });
        mCommonTitleView.setBackListener(v -> {
            activity.finish();
        });
    }

    /**
     * Gives the delete, group and move-back buttons active colors and enables them when
     * selectedCount is positive; at zero they are disabled and greyed. The rename button is never
     * changed, so it stays usable with no selection. Does nothing while the bar is not shown.
     */
    public void updateBottomBar(int selectedCount) {
        if (multiChoiceView != null) {
            TextView tvDelete = (TextView) multiChoiceView.findViewById(R.id.tv_delete);
            ImageView ivDelete = (ImageView) multiChoiceView.findViewById(R.id.iv_delete);
            TextView tvGroup = (TextView) multiChoiceView.findViewById(R.id.tv_group);
            ImageView ivGroup = (ImageView) multiChoiceView.findViewById(R.id.iv_group);
            TextView tvMoveBack = (TextView) multiChoiceView.findViewById(R.id.tv_move_back);
            ImageView ivMoveBack = (ImageView) multiChoiceView.findViewById(R.id.iv_move_back);
            if (selectedCount > 0) {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(true);
                tvDelete.setTextColor(ResourceUtil.getColor3(R.color.color_red_tag_bg));
                ImageUtils.setViewTintColor(ivDelete, ResourceUtil.getColor3(R.color.color_red_100));
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(true);
                tvGroup.setTextColor(ResourceUtil.getColor3(R.color.color_black_33));
                ImageUtils.setViewTintColor(ivGroup, ResourceUtil.getColor3(R.color.color_black_33));
                multiChoiceView.findViewById(R.id.fl_move_back).setEnabled(true);
                tvMoveBack.setTextColor(ResourceUtil.getColor3(R.color.color_black_33));
                ImageUtils.setViewTintColor(ivMoveBack, ResourceUtil.getColor3(R.color.color_black_33));
            } else {
                multiChoiceView.findViewById(R.id.fl_delete).setEnabled(false);
                tvDelete.setTextColor(ResourceUtil.getColor3(R.color.color_black_40));
                ImageUtils.setViewTintColor(ivDelete, ResourceUtil.getColor3(R.color.color_black_40));
                multiChoiceView.findViewById(R.id.fl_group).setEnabled(false);
                tvGroup.setTextColor(ResourceUtil.getColor3(R.color.color_black_40));
                ImageUtils.setViewTintColor(ivGroup, ResourceUtil.getColor3(R.color.color_black_40));
                multiChoiceView.findViewById(R.id.fl_move_back).setEnabled(false);
                tvMoveBack.setTextColor(ResourceUtil.getColor3(R.color.color_black_40));
                ImageUtils.setViewTintColor(ivMoveBack, ResourceUtil.getColor3(R.color.color_black_40));
            }
        }
    }

    /**
     * Offers to drop the shelf record of a book whose file can no longer be resolved. On confirm,
     * the record is deleted asynchronously for the current user and the item is removed from the
     * adapter, with position (captured at click time) used for the removal animation.
     */
    private void showRemoveErrorDialog(int position, ShelfListItem bookItem) {
        dismissDialog(dialog);
        dialog = new CommonDialog.Builder(getActivity())
                .setCanceledOnTouchOutside(true)
                .setMessage(R.string.remove_error_bookshelfrecord)
                .setPositiveButton(R.string.confirm)
                .setNegativeButton(R.string.cancel)
                .setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            BookShelfRecord bookShelfRecord = new BookShelfRecord(
                                    bookItem.bookId,
                                    bookItem.name,
                                    bookItem.path,
                                    bookItem.cover,
                                    bookItem.bookType,
                                    bookItem.bookMark,
                                    0);
                            BookShelfManager.getInstance().deleteRecordAsync(bookShelfRecord, getUserId());
                            adapter.removeItem(bookItem);
                            adapter.notifyItemRemoved(position);
                            dialog.dismiss();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }).show();
    }

    @Override
    public void loadData() {
        // Nothing is loaded when the folder name is absent or empty.
        if (!TextUtils.isEmpty(folderName)) {
            loadFolder(folderName);
        }
    }

    /**
     * Each call adds a new tracked subscription. The query and the filtering run on the io
     * scheduler, and the result replaces the grid on the main thread. addListener runs after every
     * successful load, not just the first. Errors are only logged and leave the grid unchanged.
     */
    void loadFolder(String folder) {
        addDisposable(Observable.create((ObservableOnSubscribe<List>) emitter -> {
            // user is set here, before getUserId is read for the query, so the query and later
            // writes use the user who is current at load time.
            user = UserManager.getInstance().getCurrentUser();
            emitter.onNext(buildItems(BookShelfManager.getInstance().queryRecordsDeduplicated(getUserId()), folder));
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<List>) items -> {
                    replaceItems(items);
                    BookShelfManager.getInstance().addListener(FolderFragment.this);
                }, error -> Logger2.error(tag, "load data error : " + error)));
    }

    /**
     * Keeps only records whose non-empty folderName equals folder exactly, converting each through
     * toListItem, skipping nulls and keeping query order. Example: records in folders "A", "" and
     * "B", with folder "A", give a one-item list.
     */
    private List<ArchItem> buildItems(List<BookShelfRecord> records, String folder) {
        List<ArchItem> items = new ArrayList<>();
        for (BookShelfRecord record : records) {
            if (!TextUtils.isEmpty(record.folderName)) {
                if (folder.equals(record.folderName)) {
                    ShelfListItem item = toListItem(record);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    @Nullable
    private ShelfListItem toListItem(BookShelfRecord record) {
        // A record with neither a book name nor an author is left out of the grid.
        if (TextUtils.isEmpty(record.bookName) && TextUtils.isEmpty(record.auth)) {
            return null;
        }

        ShelfListItem item = new ShelfListItem();
        item.bookId = record.bookId;
        item.name = record.bookName;
        item.cover = record.image;
        item.path = record.path;
        item.bookType = record.bookType;
        item.updateChapters = record.updateChapters;
        item.folderName = record.folderName;
        item.bookMark = record.bookMark;
        // Every item gets the same fixed bookshelf stat info.
        item.stat = new StatModuleInfo(0L, "bookshelf", 0, "bookshelf", "bookshelf");
        return item;
    }

    private long getUserId() {
        // Returns -1 when no user has been captured yet, for example before the first load
        // completes.
        return user == null ? -1 : user.id;
    }

    @Override
    public void onBooksAdded(List<BookShelfRecord> books) {
        if (!TextUtils.isEmpty(folderName)) {
            loadFolder(folderName);
        }
    }

    @Override
    public void onBooksRemoved(List<BookShelfRecord> books) {

    }

    @Override
    public void onSyncResult(boolean success, List<BookShelfRecord> changedLocalRecords) {
        if (!TextUtils.isEmpty(folderName)) {
            loadFolder(folderName);
        }
    }

    @Override
    public void onDataChanged() {

    }

    private void replaceItems(List<ArchItem> newItems) {
        // The adapter is cleared and refilled, then fully notified, so positions held from before
        // the reload no longer apply.
        adapter.clearItems();
        adapter.addItems(newItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * A new bar is inflated and added to mRoot on each call; the callers check inMultiChoice
     * first, so only one bar is added. Each button first detaches the bar but leaves
     * multiChoiceView and inMultiChoice set. This lets exitMultiChoice, which needs both, still
     * complete the exit later.
     */
    public void enterMultiChoice() {
        inMultiChoice = true;
        mCommonTitleView.setRightText("取消");
        multiChoiceView = LayoutInflater.from(activity).inflate(R.layout.view_group_multi_choice, mRoot, false);
        mRoot.addView(multiChoiceView);
        multiChoiceView.findViewById(R.id.fl_delete).setOnClickListener(v -> {
            removeMultiChoiceView();
            showDeleteDialog();
        });
        multiChoiceView.findViewById(R.id.fl_move_back).setOnClickListener(v -> {
            removeMultiChoiceView();
            moveBackBooks();
        });
        multiChoiceView.findViewById(R.id.fl_rename_group).setOnClickListener(v -> {
            removeMultiChoiceView();
            showRenameDialog();
        });
        multiChoiceView.findViewById(R.id.fl_group).setOnClickListener(v -> {
            removeMultiChoiceView();
            // Group selection uses request code 200, and its result arrives in onActivityResult.
            EmptyActivity.startGroupSelect(activity, FolderFragment.this, "选择分组", 200);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 200 is handled. With result 201 the selected items are moved to the chosen
        // folder unless it is this one. If every item was selected, the activity finishes without
        // resetting the grid, even when the chosen folder is this one. Any other result just
        // clears the selection and leaves the mode.
        switch (requestCode) {
            case 200:
                if (resultCode == 201) {
                    // This local name shadows the field; this.folderName still holds the current
                    // folder for the comparison below.
                    String folderName = data.getStringExtra("folder_name");

                    List<ShelfListItem> itemList = new ArrayList<>();
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        ShelfListItem item = (ShelfListItem) adapter.getItem(i);
                        if (item.selected) {
                            itemList.add(item);
                        }
                    }
                    if (!TextUtils.equals(folderName, this.folderName)) {
                        moveBooksToFolder(folderName, itemList);
                    }
                    if (itemList.size() == adapter.getItemCount()) {
                        activity.finish();
                        return;
                    }
                }
                clearSelection();
                exitMultiChoice();
                break;
        }
    }

    /**
     * A rename moves every item in the grid, not only the selected ones, to the new folder name.
     * An empty or blank input changes nothing. Whichever control closes the dialog, its dismiss
     * listener clears the selection and leaves multi-choice mode.
     */
    private void showRenameDialog() {
        dismissDialog(dialog);
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.common_commit_dialog);
        EditText et = (EditText) dialog.findViewById(R.id.et_input);
        final View clear = dialog.findViewById(R.id.iv_clear);
        clear.setOnClickListener(v -> {
            et.setText("");
            showSoftKeyboard();
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            dialog.dismiss();
            String folderName = et.getText().toString().trim();
            Logger2.debug(tag, "renameFolder : " + folderName);
            if (!TextUtils.isEmpty(folderName)) {
                List<ShelfListItem> itemList = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ShelfListItem item = (ShelfListItem) adapter.getItem(i);
                    itemList.add(item);
                }
                // The field and title switch before the move, so reloads triggered by the
                // manager's callbacks query the new name.
                FolderFragment.this.folderName = folderName;
                mCommonTitleView.setTitle(FolderFragment.this.folderName);
                moveBooksToFolder(folderName, itemList);
            }
        });
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString().trim();
                // The clear icon shows only while the trimmed text is non-empty.
                clear.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog.setOnDismissListener(dialog -> {
            clearSelection();
            exitMultiChoice();
        });
        dialog.show();

    }

    private void showSoftKeyboard() {
        // Shows the keyboard for the view that currently has focus in the activity; nothing
        // happens if the service or a focused view is missing.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Moving to the empty folder name takes the selected books out of any folder. Because
     * buildItems skips records with an empty folder, they drop out of this grid on the next
     * reload.
     */
    private void moveBackBooks() {
        List<ShelfListItem> itemList = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ShelfListItem item = (ShelfListItem) adapter.getItem(i);
            if (item.selected) {
                itemList.add(item);
                Logger2.debug(tag, "moveBackBooks folderName : " + item);
            }
        }
        moveBooksToFolder("", itemList);
        clearSelection();
        exitMultiChoice();
    }

    /**
     * Builds new records from the item fields, without bookMark or the item's own folderName, and
     * passes the batch to BookShelfManager with the target folder and the current user id.
     */
    private void moveBooksToFolder(String folder, List<ShelfListItem> items) {
        List<BookShelfRecord> recordList = new ArrayList<>();
        for (ShelfListItem item : items) {
            recordList.add(new BookShelfRecord(
                    item.bookId,
                    item.name,
                    item.path,
                    item.cover,
                    item.bookType,
                    item.updateChapters));
        }
        BookShelfManager.getInstance().updateFolderName(recordList, folder, getUserId());
    }

    /**
     * Only detaches the bar from the layout; multiChoiceView and inMultiChoice keep their values.
     */
    private void removeMultiChoiceView() {
        if (multiChoiceView != null) {
            mRoot.removeView(multiChoiceView);
        }
    }

    private void showDeleteDialog() {
        // the extra "remove and delete cache" option is offered only for selected local books of type 0
        boolean hasCacheBooks = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ShelfListItem item = (ShelfListItem) adapter.getItem(i);
            if (item.selected && item.bookType == 0 && !TextUtils.isEmpty(item.path)) {
                hasCacheBooks = true;
                break;
            }
        }

        // The option indexes shift with the cache choice. With cache books: 0 removes, 1 removes
        // and deletes the cache, 2 cancels. Without them: 0 removes, 1 cancels. That is why case 1
        // checks finalHasCacheBooks.
        String[] items = {
                ResourceUtil.getString(R.string.bookshelf_remove),
                ResourceUtil.getString(R.string.cancel)
        };
        int[] colors = {ResourceUtil.getColor3(R.color.color_red_100), ResourceUtil.getColor3(R.color.color_black_40)};

        if (hasCacheBooks) {
            items = new String[]{
                    ResourceUtil.getString(R.string.bookshelf_remove),
                    ResourceUtil.getString(R.string.bookshelf_remove_delete_cache),
                    ResourceUtil.getString(R.string.cancel)
            };
            colors = new int[]{
                    ResourceUtil.getColor3(R.color.color_red_100),
                    ResourceUtil.getColor3(R.color.color_red_100),
                    ResourceUtil.getColor3(R.color.color_black_40)
            };
        }

        // The click lambda needs an effectively final copy of the flag.
        final boolean finalHasCacheBooks = hasCacheBooks;
        dismissDialog(dialog);
        dialog = new CommonDialog.Builder(getActivity())
                .setItems(items)
                .setGravity(Gravity.BOTTOM)
                .setItemColors(colors)
                .setOnClickListener((dialogInterface, which) -> {
                    switch (which) {
                        case 0:
                            deleteSelectedBooks(false);
                            break;
                        case 1:
                            if (finalHasCacheBooks) {
                                deleteSelectedBooks(true);
                            } else {
                                clearSelection();
                                exitMultiChoice();
                                dismissDialog(dialog);
                            }
                            break;
                        case 2:
                            clearSelection();
                            exitMultiChoice();
                            dismissDialog(dialog);
                            break;
                    }
                })
                .create()
                .show();

        // The listener is attached after show to the dialog just stored in the field. Any later
        // dismissal, whether by a choice, by deleteBooks or by an outside touch, therefore clears
        // the selection and leaves multi-choice mode.
        dialog.setOnDismissListener(dialog -> {
            clearSelection();
            exitMultiChoice();
        });
    }

    /**
     * Resets selected and editMode on each item but leaves pinned. It does not leave multi-choice
     * mode, so callers pair it with exitMultiChoice.
     */
    private void clearSelection() {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            BookShelfFlags item = (BookShelfFlags) adapter.getItem(i);
            item.selected = false;
            item.editMode = false;
        }
        adapter.notifyDataSetChanged();
    }


    public boolean exitMultiChoice() {
        // True only when both the mode flag and the bar are set; repeated calls return false and
        // change nothing.
        boolean exit = multiChoiceView != null && inMultiChoice;
        if (exit) {
            inMultiChoice = false;
            mCommonTitleView.setRightText("编辑");
            mRoot.removeView(multiChoiceView);
            multiChoiceView = null;
        }
        return exit;
    }

    @Override
    public boolean handleBackPressed() {
        // Back is consumed only to leave multi-choice mode; returning false lets the host handle
        // it otherwise.
        boolean handled = exitMultiChoice();
        if (handled) {
            clearSelection();
        }
        return handled;
    }

    /**
     * Builds a record for each item that keeps its folder name, and logs a delete event per book.
     * When clearCache is set, it also deletes the book's cache and resets the int preference keyed
     * by name plus id. The batch is then deleted asynchronously and handed to
     * SyncManager.removeRecords, the dialog is dismissed (which fires its dismiss listener), and a
     * toast is shown.
     */
    private void deleteBooks(boolean clearCache, List<ShelfListItem> items) {
        List<BookShelfRecord> recordList = new ArrayList<>();
        for (ShelfListItem item : items) {
            BookShelfRecord r = new BookShelfRecord(
                    item.bookId,
                    item.name,
                    item.path,
                    item.cover,
                    item.bookType,
                    item.bookMark,
                    0);
            r.folderName = item.folderName;
            HashMap<String, String> param = new HashMap<>();
            param.put("book_id", String.valueOf(item.bookId));
            param.put("book_name", item.name);
            StatsUtils.logEvent("del_book_shelf_click", "book_shelf", param);
            recordList.add(r);
            if (clearCache) {
                BookManager.getInstance().deleteBookCache(item.bookId, item.path);
                // The key is the name joined to the id; for example, name "Foo" and bookId 12 give
                // "Foo12".
                PreferenceUtil.putInt(item.name + item.bookId, 0);
            }
        }
        BookShelfManager.getInstance().deleteRecordsAsync(recordList, getUserId());
        SyncManager.getInstance().removeRecords(recordList, getUserId());
        dismissDialog(dialog);
        ToastUtil.showToastWithIcon("已删除", R.drawable.ic_toast_success);
    }

    private void deleteSelectedBooks(boolean clearCache) {
        List<ShelfListItem> selectedList = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            BookShelfFlags item = (BookShelfFlags) adapter.getItem(i);
            // Only selected ShelfListItem entries are collected; other item types are skipped even
            // when selected.
            if (item.selected && item instanceof ShelfListItem) {
                selectedList.add((ShelfListItem) item);
            }
        }
        deleteBooks(clearCache, selectedList);
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener that loadFolder added, so shelf callbacks stop reloading this
        // view after it is gone.
        BookShelfManager.getInstance().removeListener(this);
        dismissDialog(dialog);
    }
}
