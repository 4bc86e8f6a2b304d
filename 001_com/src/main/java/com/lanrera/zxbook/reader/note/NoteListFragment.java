/*
 * A list of every note of one book, whose id and path come from the fragment arguments and whose
 * colours come from a catalog theme chosen by the "catalogTheme" argument. loadData queries on an
 * io thread behind a loading state and shows an empty state when there are no notes. Tapping a
 * note opens the reader at the note's start position, and a long press opens a menu to delete one
 * note or all notes of the book. After a single delete the list reloads; after deleting
 * everything, the hosting activity finishes with an "action" result of 2.
 */
package com.lanrera.zxbook.reader.note;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.catalog.CatalogTheme;
import com.lanrera.zxbook.book.catalog.CatalogThemeFactory;
import com.lanrera.zxbook.book.catalog.ReaderThemeCatalogTheme;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class NoteListFragment extends RecyclerFragment {

    /**
     * Menu dialog kept in a field so the async delete callbacks can dismiss it.
     */
    Dialog dialog;
    private long userId;
    private long bookId;
    private String bookPath;
    private CatalogTheme catalogTheme;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be set before onCreate; theme id 1 is used when the argument is
        // absent.
        catalogTheme = CatalogThemeFactory.create(getArguments().getInt("catalogTheme", 1));
    }

    /**
     * Paging is off because queryNotes returns all of a book's notes in one query.
     */
    @Override
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void initViews(View container) {
        super.initViews(container);
        // not support refresh
        setRefreshEnabled(false);

        ViewHolderFactory.getInstance()
                .register(NoteItem.class, R.layout.item_note, NoteItemHolder.class);

        getBottomView().setBackgroundColor(catalogTheme.getBackgroundColor());
        getAdapter().setItemClickListener((action, data, position) -> {
            if (!(data instanceof NoteItem)) {
                return;
            }
            BookNoteModel note = ((NoteItem) data).note;
            switch (action) {
                // Builds a ReadPosition from the note's start chapter, paragraph, element and
                // character indexes and opens the reader there, passing 12 along unchanged.
                case COMMON_ITEM_CLICK:
                    ReadPosition position1 = new ReadPosition();
                    position1.chapterId = note.startChapterId;
                    position1.paragraphIndex = note.startParagraphIndex;
                    position1.elementIndex = note.startElementIndex;
                    position1.charIndex = note.startCharIndex;
                    ReaderActivity.startReaderWithPosition(activity, note.bookId, note.bookPath, position1, 12);
                    break;
                case COMMON_ITEM_LONG_CLICK:
                    showNoteMenu(note);
                    break;
                default:
                    break;
            }
        });
    }

    private void showNoteMenu(BookNoteModel note) {
        dialog = new Dialog(activity, R.style.CommonDialogTheme);
        dialog.setContentView(R.layout.bookmark_dialog);
        dialog.findViewById(R.id.rl_container).setBackground(ResourceUtil.getDrawable(catalogTheme.getDialogBackgroundRes()));

        TextView deleteView = (TextView) dialog.findViewById(R.id.tv_delete);
        deleteView.setTextColor(catalogTheme.getHighlightColor());
        deleteView.setText(getString(R.string.delete_note));
        deleteView.setOnClickListener((v) -> {
            deleteNote(note);
        });

        TextView deleteAllView = (TextView) dialog.findViewById(R.id.tv_delete_all);
        deleteAllView.setTextColor(catalogTheme.getSubTextColor());
        deleteAllView.setText(getString(R.string.delete_all_note));
        deleteAllView.setOnClickListener((v) -> {
            clearNotes(note);
        });
        dialog.show();

        // The width is applied after show(), making the menu as wide as the screen.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ScreenUtil.getScreenWidth(activity);
        window.setAttributes(layoutParams);
    }

    /**
     * Picks the stats event by note type: a sign-only note logs a mark deletion with no args, and
     * anything else logs a note deletion with a note_only flag. On the main thread the menu closes
     * and the list reloads.
     */
    private void deleteNote(BookNoteModel note) {
        Observable.fromCallable((Callable<Boolean>) () -> {
            BookNoteManager.getInstance().delete(note);
            String event;
            HashMap<String, String> args = null;
            if (note.isSignOnly()) {
                event = "reader_delete_mark";
            } else {
                event = "reader_delete_note";
                args = new HashMap<>();
                args.put("note_only", String.valueOf(note.isNoteOnly()));
            }
            StatsUtils.onEvent(event, "note_list_frag", args);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext((result) -> {
            dismissDialog(dialog);
            loadData();
        }).subscribe();
    }

    private void clearNotes(BookNoteModel note) {
        Observable.fromCallable((Callable<Boolean>) () -> {
            // Deletes by the owning uid stored in the note, not by the current user id.
            BookNoteManager.getInstance().deleteByBook(note.uid, note.bookId, note.bookPath);
            StatsUtils.onEvent("reader_clear_note", "note_list_frag", null);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext((result) -> {
            dismissDialog(dialog);
            loadData();
            Intent intent = new Intent();
            intent.putExtra("action", 2);
            // The activity may already be detached when the callback runs, so the result is only
            // set when one exists.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }).subscribe();
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Re-reads the arguments on every call; bookId falls back to -1 when missing.
     */
    @Override
    public void loadData() {
        Bundle arguments = getArguments();
        bookId = arguments.getLong("bookId", -1);
        bookPath = arguments.getString("path");
        Observable.fromCallable((Callable<List<NoteItem>>) () -> queryNotes(bookId, bookPath))
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(getStateLayout()))
                .doOnNext((list) -> {
                    getAdapter().setItems(list);
                    getAdapter().notifyDataSetChanged();
                    // An empty list switches the state layout to the empty page, styled for the
                    // reader theme when the catalog theme is the reader one.
                    if (list.size() == 0) {
                        stateLayout.setEmptyContent(0, ResourceUtil.getString(R.string.empty_note), ResourceUtil.getString(R.string.empty_note_summary), R.color.text_color_black_20);
                        if (catalogTheme instanceof ReaderThemeCatalogTheme) {
                            stateLayout.showReaderThemeEmpty();
                        } else {
                            stateLayout.showDefaultEmpty();
                        }
                    }
                }).subscribe();
    }

    /**
     * Runs on an io thread and refreshes userId to the current user; it relies on the DAO
     * returning a non-null list, since it calls size() on it.
     */
    @NonNull
    @WorkerThread
    private List<NoteItem> queryNotes(long bookId, String bookPath) {
        userId = UserManager.getInstance().getCurrentUserId();
        List<BookNoteModel> notes = BookNoteManager.getInstance().findByBook(userId, bookId, bookPath);
        List<NoteItem> items = new ArrayList<>(notes.size());
        for (BookNoteModel note : notes) {
            NoteItem item = new NoteItem();
            item.note = note;
            items.add(item);
        }
        return items;
    }
}
