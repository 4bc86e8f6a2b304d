/*
 * Lets the user pick an existing shelf folder or name a new one, and returns that name to the
 * calling activity. loadFolders reads the current user's deduplicated shelf records on an IO
 * thread and groups them into FolderItems. It then appends an AddFolderItem tile and shows the
 * list on the main thread. Tapping a folder or confirming the create dialog ends in
 * finishWithFolder. That method sets result 201 with the "folder_name" extra and finishes the
 * activity.
 */
package com.lanrera.zxbook.book.shelf;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;
import com.lanrera.zxbook.view.CommonTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分组
 */
public class SelectFolderFragment extends BaseFragment {
    /**
     * Holds the displayed items; the create dialog checks new names against them.
     */
    private ItemAdapter adapter;
    private Dialog createDialog;
    /**
     * Set on the IO thread inside loadFolders just before currentUserId reads it there.
     */
    private User currentUser;

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.title_view)
    CommonTitleView mCommonTitleView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_detail;
    }

    @Override
    public void initViews(View view) {
        // Both item types must be registered with the shared factory before the adapter binds
        // them, mapping folders and the add tile to their layouts and holders.
        ViewHolderFactory.getInstance().register(FolderItem.class, R.layout.item_book_group_shelf, FolderListViewHolder.class);
        ViewHolderFactory.getInstance().register(AddFolderItem.class, R.layout.item_book_group_add, AddFolderViewHolder.class);

        StatusBarUtils.setStatusBarColor(activity, ResourceUtil.getColor3(R.color.color_gray_light));
        StatusBarUtils.setLightStatusBar(activity, true);

        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            mCommonTitleView.setTitle(title);
        }

        adapter = new ItemAdapter();
        mRecyclerView.setAdapter(adapter);
        // Three folders per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Only folder and add-tile clicks are handled; every other action is ignored.
        adapter.setItemClickListener((action, data, pos) -> {
            switch (action) {
                case CHARGE_TO_BOOK_SHELF_GROUP_ITEM:
                    FolderItem folderItem = (FolderItem) data;
                    finishWithFolder(folderItem.getFolderName());
                    break;
                case CHARGE_TO_BOOK_SHELF_GROUP_ITEM_ADD:
                    showCreateFolderDialog();
                    break;
                default:
                    break;
            }
        });
        mCommonTitleView.setBackListener(v -> activity.finish());
    }

    /**
     * This is the only path that returns data; the back button finishes without setting a result
     * here.
     */
    private void finishWithFolder(String folderName) {
        Logger2.debug(tag, "select folderName : " + folderName);
        Intent intent = new Intent();
        intent.putExtra("folder_name", folderName);
        activity.setResult(201, intent);
        activity.finish();
    }

    /**
     * A new dialog and its listeners are built on every call; it is stored in createDialog so
     * showSoftKeyboard can read its focused view.
     */
    private void showCreateFolderDialog() {
        createDialog = new Dialog(activity);
        createDialog.setContentView(R.layout.common_create_dialog);
        EditText etInput = createDialog.findViewById(R.id.et_input);
        View ivClear = createDialog.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(v -> {
            etInput.setText("");
            etInput.requestFocus();
            showSoftKeyboard();
        });
        createDialog.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // Names are trimmed; empty names and names over 64 characters are rejected with a
            // toast, and the dialog stays open.
            String folderName = etInput.getText().toString().trim();
            if (TextUtils.isEmpty(folderName)) {
                ToastUtil.showShortToast("文件夹名不能为空");
                return;
            }
            if (folderName.length() > 64) {
                ToastUtil.showShortToast("文件夹名太长");
                return;
            }
            // Duplicates are checked by exact, case-sensitive equality against the folders already
            // loaded into the adapter.
            FolderItem findFolder = findFolder(adapter.getItems(), folderName);
            if (findFolder != null) {
                ToastUtil.showShortToast("已存在同名分组,换个名字再试吧!");
                return;
            }
            Logger2.debug(tag, "createFolder : " + folderName);
            // Nothing is saved here; the new name is returned to the caller just like a picked
            // folder.
            createDialog.dismiss();
            finishWithFolder(folderName);
        });
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only for non-empty trimmed text, so whitespace-only input
                // keeps it hidden.
                String newFolderName = s.toString().trim();
                ivClear.setVisibility(TextUtils.isEmpty(newFolderName) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        createDialog.show();
    }

    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = createDialog.getCurrentFocus();
        // Does nothing if the input service is unavailable or no dialog view has focus.
        if (imm != null && focusedView != null) {
            imm.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void loadData() {
        loadFolders();
    }

    private long currentUserId() {
        // Returns -1 when no user is signed in, and that value goes to the shelf query as is.
        return currentUser == null ? -1L : currentUser.id;
    }

    void loadFolders() {
        // Errors are only logged, so a failed load leaves the current list unchanged.
        addDisposable(Observable.create((ObservableOnSubscribe<List<ArchItem>>) emitter -> {
            currentUser = UserManager.getInstance().getCurrentUser();
            List<BookShelfRecord> allRecords = BookShelfManager.getInstance().queryRecordsDeduplicated(currentUserId());
            List<ArchItem> items = buildItems(allRecords);
            // The add tile always comes last, after every folder.
            items.add(new AddFolderItem());
            emitter.onNext(items);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List<ArchItem>>) items -> showFolders(items), (Consumer<Throwable>) throwable -> Logger2.error(tag, "load data error : " + throwable)));
    }

    /**
     * 显示文件夹出来
     */
    private void showFolders(List<ArchItem> items) {
        // Replaces the whole list rather than merging into it.
        adapter.clearItems();
        adapter.addItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 按分组存放图书
     */
    private List<ArchItem> buildItems(List<BookShelfRecord> recordList) {
        // Groups records by folder name in record order. Example: records A(f1), B(no folder),
        // C(f2), D(f1) give [f1: A, D] then [f2: C], and B is skipped.
        List<ArchItem> items = new ArrayList<>();
        for (BookShelfRecord shelfRecord : recordList) {
            if (TextUtils.isEmpty(shelfRecord.folderName)) {
                continue;
            }
            FolderItem findFolder = findFolder(items, shelfRecord.folderName);
            if (findFolder == null) {
                FolderItem item = new FolderItem();
                // A folder is created only together with a valid first book, so every FolderItem
                // here holds at least one book, which findFolder relies on.
                ShelfListItem listItem = toListItem(shelfRecord);
                if (listItem != null) {
                    item.addBook(listItem);
                    items.add(item);
                }
            } else {
                ShelfListItem listItem = toListItem(shelfRecord);
                if (listItem != null) {
                    findFolder.addBook(listItem);
                }
            }
        }
        return items;
    }

    private FolderItem findFolder(List<ArchItem> items, String folderName) {
        // Reads each folder's name from its first book and skips non-folder entries, such as the
        // add tile, in a linear scan.
        if (items.isEmpty()) {
            return null;
        }
        for (ArchItem item : items) {
            if (item instanceof FolderItem) {
                FolderItem folder = (FolderItem) item;
                if (folder.books.get(0).folderName.equals(folderName)) {
                    return folder;
                }
            }
        }
        return null;
    }

    @Nullable
    private ShelfListItem toListItem(BookShelfRecord r) {
        // Records with neither a book name nor an author are dropped by returning null.
        if (TextUtils.isEmpty(r.bookName) && TextUtils.isEmpty(r.auth)) {
            return null;
        }
        ShelfListItem listItem = new ShelfListItem();
        listItem.bookId = r.bookId;
        listItem.name = r.bookName;
        listItem.cover = r.image;
        listItem.path = r.path;
        listItem.bookType = r.bookType;
        listItem.updateChapters = r.updateChapters;
        listItem.folderName = r.folderName;
        listItem.bookMark = r.bookMark;
        listItem.stat = new StatModuleInfo(0,
                "bookshelf",
                0,
                "bookshelf",
                "bookshelf");
        return listItem;
    }
}
