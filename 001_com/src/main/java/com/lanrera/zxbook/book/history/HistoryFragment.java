/*
 * Shows recent reading history as a list whose entries can be selected and then deleted or added
 * to the bookshelf. loadHistory reads read tracks on an IO thread, wraps each as a BookActionItem
 * and passes them to showItems, which rebuilds the adapter with a spacer, the rows and a footer.
 * The items list holds the shared state: actionMode, allSelected and each item's action and
 * selected flags change here and reach the rows through refreshActionState. Entering edit mode
 * adds a menu to the activity's content view, and exitActionMode, reached from back, delete or
 * add-to-shelf, removes it.
 */
package com.lanrera.zxbook.book.history;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.SpaceData;
import com.lanrera.zxbook.base.arch.TitleRecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.title.TitleItem;
import com.lanrera.zxbook.book.title.TitleViewHolder2;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.book.homepage.HomePageItem;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.stats.ReadTrack;
import com.lanrera.zxbook.reader.stats.ReadTrackManager;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.view.dialog.CommonDialog;
import com.lanrera.zxbook.view.dialog.LoadingDialog;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class HistoryFragment extends TitleRecyclerFragment {

    private TextView addToShelfButton;

    private TextView deleteButton;

    /**
     * Set by the first loadData call, which loads nothing; later calls from onResume or refresh
     * run the actual query.
     */
    private boolean loaded = false;

    private boolean actionMode = false;

    private String title;

    private View actionMenuView;

    /**
     * Drives the edit button's label in action mode; true only while every item is known to be
     * selected.
     */
    private boolean allSelected = false;

    private TextView editButton;
    ViewGroup rootContainer;

    /**
     * Holds only the book rows, not the spacer and footer the adapter also holds; selection checks
     * and deletion work on this list.
     */
    private List<BookActionItem> items = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return super.getLayoutId();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        // Maps each data class to its layout and holder, so the adapter can build rows for book
        // items and for the footer.
        ViewHolderFactory.getInstance().register(BookActionItem.class, R.layout.item_action_common, ActionItemHolder.class);
        ViewHolderFactory.getInstance().register(TitleItem.class, R.layout.footer_choiceneess_view, TitleViewHolder2.class);
        // The action menu goes into the activity's content root, not the fragment view, so it lies
        // over the whole page with its bar at the bottom. It must be removed from the same root.
        rootContainer = (ViewGroup) view.getRootView().findViewById(android.R.id.content);

        getTitleView().setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar first leaves edit mode and finishes the activity only when
                // not editing.
                if(actionMode){
                    exitActionMode();
                    return;
                }
                FragmentActivity activity = getActivity();
                if(activity != null){
                    activity.finish();
                }
            }
        });

        // Created once, and kept invisible until showItems has a nonempty list.
        if(editButton == null){
            editButton = new TextView(activity);
            editButton.setGravity(Gravity.END);//居右
            editButton.setVisibility(View.INVISIBLE);
            editButton.setText(R.string.edit);
            editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            editButton.setTextColor(getResources().getColorStateList(R.color.color_black_60));
            getTitleView().setRightView(editButton);
            editButton.setOnClickListener(v -> {
                // In edit mode the button toggles select-all: XOR with true flips the flag, then
                // the label, every item and the menu buttons follow it.
                if (actionMode) {
                    allSelected ^= true;
                    updateEditButtonText();
                    applySelectionToAll();
                    refreshActionState();
                } else {
                    enterActionMode();
                    editButton.setText(R.string.select_all);
                }
            });
            getTitleView().setRightView(editButton);
        }
    }

    private void updateEditButtonText() {
        editButton.setText(allSelected ? R.string.cancel_selected : R.string.select_all);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each return to the screen, but not during edit mode, where a reload would
        // replace the items and lose their selection, and not before the first loadData call has
        // run.
        if(!actionMode) {
            if (loaded) {
                loadData();
            }
        }
    }

    @Override
    public void refresh(){
        loadData();
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object data, int pos) {
        // ACTION_ITEM_CLICK comes from the row's overlay in edit mode; it and a plain click share
        // onItemClick, which checks actionMode again.
        if(action == ItemClickListener.ItemAction.COMMON_ITEM_LONG_CLICK){
            if(data instanceof BookActionItem){
                onItemLongClick((BookActionItem)data,pos);
            }
        }else if(action == ItemClickListener.ItemAction.COMMON_ITEM_CLICK){
            if(data instanceof BookActionItem){
                onItemClick((BookActionItem)data,pos);
            }
        }else if(action == ItemClickListener.ItemAction.ACTION_ITEM_CLICK){
            if(data instanceof BookActionItem){
                onItemClick((BookActionItem)data,pos);
            }
        }
    }

    private void onItemClick(BookActionItem item, int pos) {
        if(actionMode){
            onItemClickInAction(item,pos);
        }else{
            openBook(item,pos);
        }
    }

    private void onItemClickInAction(BookActionItem item, int pos) {
        Logger2.info("TitleRecyclerViewFragment", "onItemClickInAction: " + item);
        item.setSelected(!item.isSelected());
        // The argument is true when the item was just deselected, and then allSelected is cleared
        // at once; otherwise every item is scanned.
        updateAllSelected(!item.isSelected());
    }

    private void updateAllSelected(boolean allSelected) {
        if(allSelected){
            this.allSelected = false;
        }else{
            this.allSelected = isAllSelected();
        }
        updateEditButtonText();
        refreshActionState();
    }

    /**
     * Returns true for an empty list.
     */
    private boolean isAllSelected() {
        boolean ret = true;
        for (BookActionItem item : items){
            if(!item.isSelected()){
                ret = false;
                break;
            }
        }

        return ret;
    }

    private void openBook(BookActionItem item, int pos) {
        HomePageItem.HomePageItemParams params = item.getItem();
        if (params.statInfo != null) {
            StatsUtils.reportItemClickAt(params.statInfo,pos,params.name,params.id);
        }

        // Rows whose subtitle is "reader" open the reader directly; all others open the detail
        // page.
        if("reader".equals(params.subtitle)){
            ReaderActivity.startReader(getContext(), params.id, 3);
        }else{
            BookDetailActivity.start(getContext(),params.id,"ColumnBookListItemViewHolder");
        }
    }

    /**
     * A long press outside edit mode enters it and then selects the pressed row, because
     * enterActionMode first clears every selection.
     */
    private void onItemLongClick(BookActionItem item, int pos) {
        if(actionMode){
            onItemClickInAction(item,pos);
        }else{
            enterActionMode();
            onItemClickInAction(item,pos);
        }
    }

    private void deleteSelected() {
        List<BookActionItem> selectedItems = getSelectedItems();
        // Removed by equality from the in-memory list first; then the matching read tracks are
        // removed by book id.
        items.removeAll(selectedItems);
        Long[] ids = new Long[selectedItems.size()];
        for (int i = 0;i < ids.length;i++) {
            BookActionItem action = selectedItems.get(i);
            ids[i] = action.getItem().id;
        }
        ReadTrackManager.getInstance().removeTracks(Arrays.asList(ids));

        // An emptied list switches to the empty message; exitActionMode then removes the menu and
        // turns off each row's action mode.
        showItems(items);
        exitActionMode();
    }

    @NonNull
    private List<BookActionItem> getSelectedItems() {
        List<BookActionItem> selected = new ArrayList<>();
        for (BookActionItem item : items){
            if(item.isSelected()){
                selected.add(item);
            }
        }
        return selected;
    }

    private void applySelectionToAll() {
        selectAll(allSelected);
    }

    private void selectAll(boolean select) {
        for (BookActionItem item : items){
            item.setSelected(select);
        }
    }

    private void exitActionMode() {
        // Undoes the pull-to-refresh block set when edit mode was entered.
        actionMode = false;
        setRefreshEnabled(true);
        editButton.setText(R.string.edit);

        allSelected = false;

        rootContainer.removeView(actionMenuView);
        for (BookActionItem item : items){
            item.setActionMode(false);
        }
        refreshActionState();
    }

    private void refreshActionState() {
        boolean hasActiveItem = false;
        for (BookActionItem item : items){
            if(item.isSelected()){
                hasActiveItem = true;
                break;
            }
        }
        // Buttons are disabled whenever no row is selected; notifyDataSetChanged rebinds every row
        // so overlays and checkboxes follow the flags.
        updateActionButtons(!hasActiveItem);
        getAdapter().notifyDataSetChanged();
    }

    private void updateActionButtons(boolean empty) {
        // Before the menu is first inflated, there are no buttons to update.
        if(actionMenuView == null){
            return;
        }
        if(empty){
            deleteButton.setEnabled(false);
            addToShelfButton.setEnabled(false);
            setDrawableAlpha(deleteButton,0.4f);
            setDrawableAlpha(addToShelfButton,0.4f);
        }else{
            deleteButton.setEnabled(true);
            addToShelfButton.setEnabled(true);
            setDrawableAlpha(deleteButton,1f);
            setDrawableAlpha(addToShelfButton,1);
        }
    }

    private void setDrawableAlpha(TextView textView,float alpha){
        Drawable[] drawables = textView.getCompoundDrawables();
        if(drawables.length == 0){
            return;
        }
        for (Drawable drawable : drawables){
            if(drawable != null){
                // Alpha is scaled to the 0–255 drawable range: 0.4 gives 102, and 1 gives 255.
                drawable.setAlpha((int)(alpha * 255));
            }
        }
    }

    @Override
    public void loadData() {
        Bundle args = getArguments();
        if(args != null){
            String linkUrl = args.getString("linkUrl");
            title = args.getString("title");
            getTitleView().setTitle(TextUtils.isEmpty(title) ? "" : title);

            StatsUtils.exposeWithProp("booklist","title",title);
            if(!TextUtils.isEmpty(linkUrl)){
                String path = Uri.parse(linkUrl).getPath();
                // Only the history path is handled: on the first call loaded is only set, and each
                // later call starts loadHistory.
                switch (path){
                    case "/open_history":
                        if(!loaded){
                            loaded = true;
                        }else{
                            loadHistory();
                        }

                        break;
                }
            }
        }
    }

    private void loadHistory() {
        Observable.fromCallable(new Callable<List<ReadTrack>>() {
            @Override
            public List<ReadTrack> call() throws Exception {
                return ReadTrackManager.getInstance().getRecentTracks();
            }
        }).subscribeOn(Schedulers.io())
                .map(tracks -> {
                    int count = tracks.size();
                    List<BookActionItem> itemList = new ArrayList<>(count);
                    for (int idx = 0; idx < count; idx++){
                        ReadTrack track = tracks.get(idx);
                        BookActionItem item = new BookActionItem(new HomePageItem.HomePageItemParams(track.bookId,track.author,track.bookName,track.desc,track.img,"","",track.category,null,track.wordCount,track.lastReadTime));
                        item.getItem().statInfo = new StatModuleInfo(0, title, 0, "booklist", "");
                        itemList.add(item);
                    }
                    return itemList;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(this::finishLoading)
                .doOnNext(list -> {
                    this.items.clear();
                    this.items.addAll(list);
                    showItems(list);
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        // Shows the error state only when getPageNumber is 0.
                        if (getPageNumber() == 0) {
                            stateLayout.showError((String) null);
                        }
                    }
                })
                .subscribe(list -> { }, error -> { });
    }

    private void showItems(List<BookActionItem> list){
        if(!list.isEmpty()){
            getRecyclerView().setVisibility(View.VISIBLE);
            getAdapter().clearItems();
            // A white spacer of the distance_8 dimension comes first, then the rows, then a
            // TitleItem footer.
            SpaceData data = new SpaceData((int) ResourceUtil.getDimension(R.dimen.distance_8), ResourceUtil.getColor3(R.color.colorWhite));
            getAdapter().addItem(data);
            getAdapter().addItems(list);

            //添加footer
            getAdapter().addItem(new TitleItem());
            // Rebinds the rows and, if the menu exists, updates its buttons.
            refreshActionState();
            editButton.setVisibility(View.VISIBLE);
            stateLayout.clear();
        }else{
            getRecyclerView().setVisibility(View.GONE);
            editButton.setVisibility(View.INVISIBLE);
            stateLayout.showEmptyMessage(ResourceUtil.getString(R.string.no_open_history));
        }
    }

    /**
     * Returns early without a context. Otherwise it shows the menu, blocks pull-to-refresh while
     * selecting, and resets every item to action mode with nothing selected.
     */
    public void enterActionMode() {
        Context ctx = getContext();
        if(ctx ==null){
            return;
        }
        showActionMenu(ctx);

        Logger2.info("TitleRecyclerViewFragment", "enterActionMode: ");
        actionMode = true;
        setRefreshEnabled(false);
        editButton.setText(R.string.select_all);

        for (BookActionItem item : items){
            item.setActionMode(true);
            item.setSelected(false);
        }
        refreshActionState();
    }

    private void showActionMenu(Context ctx) {
        // Inflated once and reused; each entry adds it to the content view again, which works only
        // because exitActionMode removed it, since a view that has a parent cannot be added a
        // second time.
        if(actionMenuView == null){
            actionMenuView = LayoutInflater.from(ctx).inflate(R.layout.layout_history_action_menu, rootContainer, false);
        }

        actionMenuView.setPadding(0, ScreenUtil.getStatusBarHeight(ctx),0,0);
        rootContainer.addView(actionMenuView);

        // The buttons are found and their listeners set again on every entry.
        deleteButton = (TextView) actionMenuView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if(activity == null){
                    return;
                }
                // Deletion happens only after the user confirms in this dialog; cancel just closes
                // it.
                new CommonDialog.Builder(activity)
                        .setPositiveTextColor(getResources().getColor(R.color.text_color_red)).setPositiveText(R.string.confirm_delete)
                        .setMessage(R.string.delete_history_hint)
                        .setNegativeText(R.string.cancel).setOnClickListener((dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;

                        case DialogInterface.BUTTON_POSITIVE:
                            deleteSelected();
                            dialog.dismiss();
                            break;

                    }
                }).show();
            }
        });

        addToShelfButton = (TextView) actionMenuView.findViewById(R.id.tv_add_to_bookshelf);
        addToShelfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedToShelf();
            }
        });
    }

    private void addSelectedToShelf() {
        // Reads the user id on an IO thread, builds one shelf record per selected item and hands
        // them to addRecordsAsync; LoadingTransformer supplies a loading dialog while the stream
        // runs.
        Observable.fromCallable((Callable<Long>) () -> UserManager.getInstance().getCurrentUserId())
                .subscribeOn(Schedulers.io())
                .doOnNext(userId -> {
                    List<BookActionItem> selected = getSelectedItems();
                    List<BookShelfRecord> records = new ArrayList<>(selected.size());
                    for (BookActionItem item : selected){
                        HomePageItem.HomePageItemParams params = item.getItem();
                        records.add(new BookShelfRecord(params.id,params.name,"",params.author,1,Integer.MAX_VALUE));
                    }
                    BookShelfManager.getInstance().addRecordsAsync(records,userId.longValue());
                }).compose(new LoadingTransformer(new LoadingTransformer.DialogProvider() {
            @Override
            public LoadingTransformer.LoadingCallback getDialog() {
                return new LoadingDialog(activity,"正在加入书架..");
            }
        }))
                .doOnComplete(() -> {
                    ToastUtil.showShortToast(R.string.in_bookshelf);
                    exitActionMode();
                })
                .subscribe();
    }

    @Override
    public boolean handleBackPressed() {
        // Back while editing only leaves edit mode and reports the press as handled.
        if(actionMode){
            exitActionMode();
            return true;
        }

        return super.handleBackPressed();
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
