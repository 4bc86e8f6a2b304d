/*
 * Shows, in a full-screen dialog-style activity, the notes recorded at one reading position. start
 * packs the book path, book id and JSON position into the intent; initData reads them back and
 * loadNotes queries on an io thread, then fills the adapter on the main thread or finishes with a
 * toast when nothing is found. Editing opens BookNoteActivity, and later updates come back through
 * a BookNoteManager listener that swaps items by note id. Deleting runs on an io thread; once the
 * list is empty the activity returns RESULT_OK with the deleted id. The listener registered in
 * initData is removed in onDestroy.
 */
package com.lanrera.zxbook.reader.note;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;


import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.user.account.User;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 书摘列表以对话框的形式呈现
 */
public class NoteListDialogActivity extends BaseActivity {

    RecyclerView recyclerView;
    ItemAdapter noteAdapter;
    View containerView;
    TextView totalCountView;
    View line1View;
    View line2View;
    ViewGroup footerView;
    /**
     * Current user id captured during loadNotes and passed to the edit screen.
     */
    long userId;

    private BookNoteManager.BookNoteListener noteListener;
    private ItemClickListener itemClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note_list;
    }

    /**
     * Does nothing when bookModel is null; the position travels as JSON and loadNotes parses it
     * back into a ReadPosition.
     */
    public static void start(Activity activity, BookModel2 bookModel, ReadPosition position) {
        if (bookModel == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, NoteListDialogActivity.class);
        intent.putExtra("path", bookModel.getPath());
        intent.putExtra("bookId", bookModel.getBookId());
        intent.putExtra("position", JsonUtil.toJson(position));
        activity.startActivity(intent);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The holder mapping for DialogNoteItem must be registered before the adapter creates any
        // rows.
        ViewHolderFactory.getInstance()
                .register(DialogNoteItem.class, R.layout.item_dialog_note, DialogNoteItemHolder.class);
        // Makes the window fill the screen, so taps in the blank space around the list land on
        // this activity's views.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        containerView = findViewById(R.id.container);
        recyclerView = (RecyclerView) findViewById(android.R.id.list);
        noteAdapter = new ItemAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(noteAdapter);
        line1View = findViewById(R.id.line1);
        line2View = findViewById(R.id.line2);
        footerView = (ViewGroup) findViewById(R.id.footer);
        totalCountView = (TextView) findViewById(R.id.total_count);

        setFinishOnTouchOutside(true);

        applyTheme();

        // A tap on the root content view that no child consumed finishes the activity.
        View userContainer = findViewById(android.R.id.content);
        if (userContainer != null) {
            userContainer.setClickable(true);
            userContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Taps on the container or on the list background close the page through back handling,
        // with click sounds disabled.
        View.OnClickListener listener = (v) -> onBackPressed();
        containerView.setOnClickListener(listener);
        containerView.setSoundEffectsEnabled(false);
        recyclerView.setOnClickListener(listener);
        recyclerView.setSoundEffectsEnabled(false);
        // The footer consumes its own clicks so that tapping it does not fall through to a closing
        // listener.
        footerView.setOnClickListener((v) -> {
            // do nothing, only to intercept click event.
        });
        footerView.setSoundEffectsEnabled(false);
        interceptOutsideTouch(listener);
    }

    /**
     * 本页面点击书摘列表页下部空白处关闭页面，但存在点击后需要派发、拖动列表时也会关闭的问题，
     * 所以此处实现手动判断点击事件是否有效的逻辑
     */
    private void interceptOutsideTouch(View.OnClickListener clickListener) {
        // A tap counts only if ACTION_DOWN lands below the bottom of the last visible child, which
        // makes onInterceptTouchEvent return true so later events go to onTouchEvent. Example:
        // last child bottom 600, down at y=800, move to 805 (offset 5) keeps the tap, and up then
        // closes; a move to 815 (offset 15 > 10) cancels it. With no children, nothing counts as
        // outside.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            PointF startPoint = new PointF();
            PointF offset = new PointF();
            boolean pendingTap = false;

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent motionEvent) {
                Logger2.info(tag, "onInterceptTouchEvent() called with: motionEvent = [" + MotionEvent.actionToString(motionEvent.getAction()) + "]");
                int itemCount = rv.getChildCount();
                boolean touchOutside = itemCount > 0 && rv.getChildAt(itemCount - 1).getBottom() < motionEvent.getY();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchOutside) {
                        startPoint.set(motionEvent.getX(), motionEvent.getY());
                        pendingTap = true;
                    } else {
                        pendingTap = false;
                    }
                }
                // For events other than ACTION_DOWN, this keeps returning the state decided at the
                // last down.
                return pendingTap;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent motionEvent) {
                Logger2.debug(tag, "onTouchEvent() called with: motionEvent = [" + MotionEvent.actionToString(motionEvent.getAction()) + "]");
                if (!pendingTap) {
                    return;
                }
                int itemCount = rv.getChildCount();
                boolean touchOutside = itemCount > 0 && rv.getChildAt(itemCount - 1).getBottom() < motionEvent.getY();

                // Distance from the down point in pixels; any drift beyond 10 cancels the tap
                // until the next down.
                offset.set(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                // allow slight offsets
                if (offset.length() > 10) {
                    startPoint.set(0, 0);
                    pendingTap = false;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP && touchOutside) {
                    clickListener.onClick(rv);
                }
            }
        });
    }

    /**
     * Colours the count text, divider lines and footer tint from the current reading theme.
     */
    private void applyTheme() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        totalCountView.setTextColor(themeStyle.getChipColor());
        line1View.setBackgroundColor(themeStyle.getFaintLineColor());
        line2View.setBackgroundColor(themeStyle.getFaintLineColor());
        ImageUtils.setViewTintColor(footerView, themeStyle.getClockColor());
    }

    @Override
    public void initData() {
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object data, int position) {
                // Only DialogNoteItem rows are handled; any other data type is logged as an error.
                if (data instanceof DialogNoteItem) {
                    DialogNoteItem item = (DialogNoteItem) data;
                    switch (action) {
                        case EDIT:
                            BookNoteActivity.startEdit(NoteListDialogActivity.this, item.note, userId);
                            break;
                        case DELETE:
                            // Deletion needs confirmation: the positive button deletes and then
                            // dismisses, and the negative button only dismisses.
                            new CommonDialog.Builder(NoteListDialogActivity.this)
                                    .setMessage(R.string.delete_note_hint)
                                    .setPositiveColor(ResourceUtil.getColor(R.color.text_color_red))
                                    .setPositiveButton(R.string.confirm_delete)
                                    .setNegativeButton(R.string.cancel)
                                    .setOnClickListener((dialog, which) -> {
                                        switch (which) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                dialog.dismiss();
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                deleteNote(item);
                                                dialog.dismiss();
                                                break;
                                            default:
                                                break;
                                        }
                                    }).show();
                            break;
                        default:
                            break;
                    }
                } else {
                    Log.e(tag, "onClick: click data(" + data.getClass().getCanonicalName() + ") in note list!");
                }
            }
        };
        noteAdapter.setItemClickListener(itemClickListener);
        Intent intent = getIntent();
        // The book id defaults to 0 when the extra is missing; the position is parsed back from
        // the JSON written by start.
        loadNotes(intent.getLongExtra("bookId", 0),
                intent.getStringExtra("path"),
                JsonUtil.fromJson(intent.getStringExtra("position"), ReadPosition.class));
        noteListener = new BookNoteManager.BookNoteListener() {
            @Override
            public void onInserted(BookNoteModel... models) {
                // do nothing
            }

            // The manager may call this on a worker thread, so the callable is subscribed on the
            // main thread so that updateNotes changes the adapter there.
            @Override
            public void onUpdated(BookNoteModel... models) {
                Observable.fromCallable(new Callable<BookNoteModel[]>() {
                    @Override
                    public BookNoteModel[] call() throws Exception {
                        updateNotes(models);
                        return models;
                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
            }

            // Deletions made here are handled in deleteNote's own callback.
            @Override
            public void onDeleted(BookNoteModel... models) {
            }
        };
        BookNoteManager.getInstance().addListener(noteListener);
    }

    /**
     * For each model, scans the adapter for the first DialogNoteItem with the same id, swaps in
     * the new model and refreshes only that row; models not shown are ignored.
     */
    private void updateNotes(BookNoteModel[] models) {
        for (BookNoteModel model : models) {
            for (int i = 0; i < noteAdapter.getItemCount(); i++) {
                ArchItem item = noteAdapter.getItem(i);
                if (!(item instanceof DialogNoteItem)) {
                    continue;
                }
                DialogNoteItem dialogNoteItem = (DialogNoteItem) item;
                if (dialogNoteItem.note.id == model.id) {
                    dialogNoteItem.note = model;
                    noteAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * The manager delete and the stats event run on an io thread; the list changes run afterwards
     * on the main thread.
     */
    private void deleteNote(DialogNoteItem item) {
        Observable.fromCallable(new Callable() {
            @Override
            public Boolean call() throws Exception {
                BookNoteManager.getInstance().delete(item.note);
                StatsUtils.onEvent("reader_delete_note", "note_list_dialog", null);
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                noteAdapter.getItemPosition(item);
                noteAdapter.removeItem(item);
                noteAdapter.notifyDataSetChanged();
                int totalCount = noteAdapter.getItemCount();
                // When the last item is gone, the activity returns the original intent extras plus
                // the deleted note's id, then closes.
                if (totalCount == 0) {
                    Intent intent = new Intent(getIntent());
                    intent.putExtra("id", item.note.id);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    totalCountView.setText("共" + totalCount + "条");
                }
            }
        });
    }

    /**
     * Runs on an io thread; with no logged-in user the nickname and icon are empty strings, and
     * every item shares the same user info.
     */
    private void loadNotes(long bookChapterId, String bookPath, ReadPosition position) {
        Observable.fromCallable(new Callable() {
            @Override
            public Object call() throws Exception {
                String username;
                String userAvatar;

                User user = UserManager.getInstance().getCurrentUser();
                username = user != null ? user.nickname : "";
                userAvatar = user != null ? user.getIcon() : "";

                List<DialogNoteItem> items = new ArrayList<>();
                userId = UserManager.getInstance().getCurrentUserId();
                List<BookNoteModel> notes = BookNoteManager.getInstance().findByBookAndPosition(userId, bookChapterId, bookPath, position);
                for (BookNoteModel note : notes) {
                    DialogNoteItem item = new DialogNoteItem();
                    item.note = note;
                    item.nickname = username;
                    item.icon = userAvatar;
                    items.add(item);
                }
                return items;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<List<DialogNoteItem>>() {
            @Override
            public void accept(List<DialogNoteItem> items) throws Exception {
                // An empty or null result shows a toast and closes the page, so it never shows an
                // empty list.
                if (items == null || items.size() == 0) {
                    ToastUtil.showShortToast("未查询到感想！");
                    finish();
                } else {
                    totalCountView.setText("共" + items.size() + "条");
                    noteAdapter.setItems(items);
                    noteAdapter.notifyDataSetChanged();
                }
            }
        }).subscribe();
    }

    /**
     * Unregisters so the manager's singleton listener list stops holding this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BookNoteManager.getInstance().removeListener(noteListener);
        noteListener = null;
    }
}
