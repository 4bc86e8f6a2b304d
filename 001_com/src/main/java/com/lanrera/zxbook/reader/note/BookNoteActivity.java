/*
 * Provides the screen for writing a new note on a selected passage of a book, or for editing an
 * existing note, and saving it. The two static starters fill the launch intent; loadFromIntent
 * turns it into a BookNoteModel in onCreate and onNewIntent and fills the editor, the quoted text
 * and the character counter. loadFromIntent writes into views, so it relies on initViews having
 * bound them first. Saving hands the model to BookNoteManager on an IO thread, then closes the
 * screen on the main thread. Back and exit ask for confirmation whenever the edited text differs
 * from the stored note.
 */
package com.lanrera.zxbook.reader.note;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;


import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.android.util.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.InputMethodUtil;
import com.lanrera.zxbook.view.dialog.CommonDialog;

import java.util.concurrent.Callable;

public class BookNoteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Keys of the launch intent extras, shared by start, startEdit and loadFromIntent.
     */
    private static final String INTENT_NUID = "uid";
    private static final String INTENT_NOTE = "note";

    private static final String INTENT_START = "start";
    private static final String INTENT_END = "end";
    private static final String INTENT_ALIGN = "align";
    private static final String INTENT_TEXT = "text";
    private static final String INTENT_PROGRESS = "progress";
    private static final String INTENT_CHAPTER_NAME = "chapter_name";
    private static final String INTENT_BOOK_ID = "bookId";
    private static final String INTENT_BOOK_PATH = "bookPath";

    /**
     * Cap on the note length in chars of the editor text, enforced in onTextChanged and shown as
     * "n / 100".
     */
    private static final int MAX_LENGTH = 100;

    private View editBackground;
    private View contentContainer;
    private View imageBackground;
    private View divider;
    private ImageView exitButton;
    /**
     * 输入框整体视图
     */
    private ViewGroup commentContainer;
    /**
     * 输入数量统计
     */
    private TextView textLength;
    /**
     * 保存按钮
     */
    private View saveButton;
    /**
     * 标注的内容
     */
    private TextView originText;
    /**
     * 输入框
     */
    private EditText commentEdit;

    /**
     * The note being edited; loadFromIntent replaces it, and saveNote writes the editor text into
     * it.
     */
    private BookNoteModel noteModel;

    /**
     * Largest visible window height seen so far; it becomes the baseline for the keyboard margin
     * in bindKeyboardListener.
     */
    int maxWindowHeight;
    /**
     * Visible height at the previous layout pass; it starts at 0, so the first pass always counts
     * as a change.
     */
    int lastWindowHeight;

    /**
     * Starts a new note: the three positions travel as JSON strings and are read back field by
     * field in loadFromIntent. If any of them fails to parse, the screen finishes at once.
     */
    public static void start(Activity context, ReadPosition start, ReadPosition end, ReadPosition align,
                             String text, String chapterName, String progress, long bookId, String bookPath, long uid) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_START, JsonUtil.toJson(start));
        intent.putExtra(INTENT_END, JsonUtil.toJson(end));
        intent.putExtra(INTENT_ALIGN, JsonUtil.toJson(align));
        intent.putExtra(INTENT_TEXT, text);
        intent.putExtra(INTENT_CHAPTER_NAME, chapterName);
        intent.putExtra(INTENT_BOOK_ID, bookId);
        intent.putExtra(INTENT_PROGRESS, progress);
        intent.putExtra(INTENT_BOOK_PATH, bookPath);
        intent.putExtra(INTENT_NUID, uid);
        intent.setClass(context, BookNoteActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts editing a stored note: the whole model travels as JSON, so loadFromIntent uses it as
     * it is and ignores the position extras.
     */
    public static void startEdit(Activity context, BookNoteModel note, long uid) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_NOTE, JsonUtil.toJson(note));
        intent.putExtra(INTENT_NUID, uid);
        intent.setClass(context, BookNoteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode must be set before super.onCreate builds the window. In portrait the
        // window resizes for the keyboard and the keyboard is kept shown; landscape keeps the
        // default mode.
        if (!ReadingConfig.getInstance().isReaderLandscape()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        loadFromIntent(getIntent());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_note;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadFromIntent(intent);
    }

    /**
     * A parsable "note" extra wins. Otherwise a model is built from the start, end and align
     * positions, and the screen finishes if any one of them is missing or null. A missing book id
     * or uid becomes -1.
     */
    private void loadFromIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }
        BookNoteModel noteModel = JsonUtil.fromJson(intent.getStringExtra(INTENT_NOTE), BookNoteModel.class);
        if (noteModel == null) {
            noteModel = new BookNoteModel();
            ReadPosition startPosition = JsonUtil.fromJson(intent.getStringExtra(INTENT_START), ReadPosition.class);
            if (startPosition != null) {
                noteModel.startChapterId = startPosition.chapterId;
                noteModel.startParagraphIndex = startPosition.paragraphIndex;
                noteModel.startElementIndex = startPosition.elementIndex;
                noteModel.startCharIndex = startPosition.charIndex;
            } else {
                finish();
                return;
            }
            ReadPosition endPosition = JsonUtil.fromJson(intent.getStringExtra(INTENT_END), ReadPosition.class);
            if (endPosition != null) {
                noteModel.endChapterId = endPosition.chapterId;
                noteModel.endParagraphIndex = endPosition.paragraphIndex;
                noteModel.endElementIndex = endPosition.elementIndex;
                noteModel.endCharIndex = endPosition.charIndex;
            } else {
                finish();
                return;
            }
            ReadPosition alignPosition = JsonUtil.fromJson(intent.getStringExtra(INTENT_ALIGN), ReadPosition.class);
            if (alignPosition != null) {
                noteModel.alignChapterId = alignPosition.chapterId;
                noteModel.alignParagraphIndex = alignPosition.paragraphIndex;
                noteModel.alignElementIndex = alignPosition.elementIndex;
                noteModel.alignCharIndex = alignPosition.charIndex;
            } else {
                finish();
                return;
            }

            noteModel.chapterName = intent.getStringExtra(INTENT_CHAPTER_NAME);
            noteModel.text = intent.getStringExtra(INTENT_TEXT);
            // Intents built by start never carry this extra, so for a new note this stays null and
            // the editor opens empty.
            noteModel.note = intent.getStringExtra(INTENT_NOTE);
            noteModel.progress = intent.getStringExtra(INTENT_PROGRESS);
            noteModel.bookId = intent.getLongExtra(INTENT_BOOK_ID, -1L);
            noteModel.bookPath = intent.getStringExtra(INTENT_BOOK_PATH);
            noteModel.uid = intent.getLongExtra(INTENT_NUID, -1L);
        }
        this.noteModel = noteModel;
        commentEdit.setText(noteModel.note);
        if (noteModel.note != null) {
            // Puts the cursor after the existing text; the null check is needed because a new note
            // has no text.
            commentEdit.setSelection(noteModel.note.length());
        }
        originText.setText(this.noteModel.text);
        textLength.setText(commentEdit.getText().toString().length() + "/" + MAX_LENGTH);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        exitButton = findViewById(R.id.iv_exit);
        exitButton.setOnClickListener(this);
        commentContainer = findViewById(R.id.comment_container);
        textLength = findViewById(R.id.text_length);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        originText = findViewById(R.id.text_origin);
        commentEdit = findViewById(R.id.et_comment);
        editBackground = findViewById(R.id.et_bg);
        contentContainer = findViewById(R.id.container);
        divider = findViewById(R.id.divider);
        imageBackground = findViewById(R.id.im_bg);
        // Keeps the save button and the counter in step with the editor, and enforces MAX_LENGTH.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger2.debug(tag, "beforeTextChanged() called with: s = [" + s + "], start = [" + start + "], count = [" + count + "], after = [" + after + "]");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger2.debug(tag, "onTextChanged() called with: s = [" + s + "], start = [" + start + "], before = [" + before + "], count = [" + count + "]");
                //保存按钮的状态联动
                int length = s.length();
                saveButton.setEnabled(length != 0);
                // Example: pasting 120 chars sets the text to its first 100. That setText
                // re-enters this callback with length 100, takes the else branch, and the counter
                // shows "100 / 100".
                if (length > MAX_LENGTH) {
                    commentEdit.setText(s.subSequence(0, MAX_LENGTH));
                    commentEdit.setSelection(MAX_LENGTH);
                    textLength.setText(commentEdit.getText().length() + " / " + MAX_LENGTH);
                } else {
                    textLength.setText(s.length() + " / " + MAX_LENGTH);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger2.debug(tag, "afterTextChanged() called with: s = [" + s + "]");

            }
        });
        // Only logs scroll changes.
        contentContainer.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                Logger2.debug(tag, "onScrollChanged() called");

            }
        });

        InputMethodUtil.showKeyboard(commentEdit);
        bindKeyboardListener();
        applyTheme();
    }

    /**
     * Keeps contentContainer above the keyboard. Its bottom margin is the maximum height minus the
     * current visible height. Example: with a maximum of 2000 px, a keyboard that shrinks the
     * frame to 1200 gives an 800 margin, and hiding it again (2000) gives 0. Both branches compute
     * the same margin; only the log comments differ.
     */
    private void bindKeyboardListener() {
        //监听键盘上弹，下落
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            contentContainer.getWindowVisibleDisplayFrame(r);
            int currentWindowHeight = r.height();
            if (currentWindowHeight > maxWindowHeight) {
                maxWindowHeight = currentWindowHeight;
            }
            Logger2.debug(tag, "onGlobalLayout: r = " + r + ", currentWindowHeight = " + (currentWindowHeight) + ", mMaxWindowHeight = " + maxWindowHeight + ", mLastWindowHeight = " + lastWindowHeight);
            // Skips passes where the visible height did not change, so requestLayout is not
            // repeated for every layout pass.
            if (lastWindowHeight == currentWindowHeight) {
                return;
            }
            if (lastWindowHeight > currentWindowHeight) {
                //上弹键盘
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
                layoutParams.bottomMargin = (maxWindowHeight - currentWindowHeight);
                contentContainer.requestLayout();
            } else {
                //下落键盘
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
                layoutParams.bottomMargin = (maxWindowHeight - currentWindowHeight);
                contentContainer.requestLayout();
            }
            lastWindowHeight = currentWindowHeight;
        });
    }

    /**
     * 应用主题信息
     */
    private void applyTheme() {
        ReaderTheme2 theme = ReadingConfig.getInstance().getThemeStyle();
        ColorStateList tintColor = ColorStateList.valueOf(theme.getClockColor());
        commentContainer.setBackgroundTintList(tintColor);
        imageBackground.setBackgroundTintList(tintColor);
        commentEdit.setTextColor(theme.getIconColor());
        commentEdit.setHintTextColor(theme.getShadowColor());

        textLength.setTextColor(theme.getButtonColor());
        originText.setTextColor(theme.getStrokeColor());
        divider.setBackgroundColor(theme.getLineColor());
        exitButton.setBackgroundResource(theme.getCloseIconRes());

        editBackground.setBackgroundColor(theme.getCardBackgroundColor());
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        // Exit goes through onBackPressed, so it gets the same unsaved-change dialog as the system
        // back key.
        int id = v.getId();
        if (id == R.id.btn_save) {
            saveNote();
        } else if (id == R.id.iv_exit) {
            onBackPressed();
        }
    }

    /**
     * The editor text is written into the model before the background save, so the manager
     * receives the new text. previousNote is kept so a failed save can roll the model back. The
     * button stays disabled until the save fails or the screen closes, which blocks a second save.
     */
    private void saveNote() {
        String commentContent = commentEdit.getText().toString();
        if (TextUtils.isEmpty(commentContent)) {
            ToastUtil.showShortToast("note is empty!");
            return;
        }
        String previousNote = noteModel.note;
        noteModel.note = commentContent;
        BookNoteModel noteToSave = noteModel;
        saveButton.setEnabled(false);
        // Captured before the background call, so the stats event reflects whether the note had
        // been stored when save was tapped.
        boolean isNew = noteToSave.id == 0L;
        // An id of 0 marks a note never stored: it is inserted with addNote, which supplies the
        // id; otherwise it is updated and keeps its id.
        Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                Long id;
                if (noteToSave.id != 0L) {
                    BookNoteManager.getInstance().update(noteToSave);
                    id = noteToSave.id;
                } else {
                    id = BookNoteManager.getInstance().addNote(noteToSave);
                }
                return id;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Long id) {
                onSaveSuccess(id);
            }

            //保存笔记成功
            public void onSaveSuccess(Long id) {
                Logger2.info(tag, "save note success! id = " + id);

                //埋点
                StatsUtils.onEvent(isNew ? "reader_add_note" : "reader_update_note", "wirte_note", null);
            }

            @Override
            public void onError(Throwable throwable) {
                //保存失败
                Logger2.error(tag, "onError: ", throwable);
                // Restoring the old text makes isContentUnchanged compare the editor against the
                // stored note again. The button is re-enabled only if there is still text to save.
                noteModel.note = previousNote;
                saveButton.setEnabled(commentEdit.getText().length() != 0);
                ToastUtil.showShortToast("save error!");
            }

            @Override
            public void onComplete() {
                //保存成功，退出页面
                BookNoteActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaves at once when nothing changed; otherwise asks whether to discard the edits.
        if (isContentUnchanged()) {
            super.onBackPressed();
            return;
        }
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        BookNoteActivity.super.onBackPressed();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //继续编辑。
                        if (!isDestroyed()) {
                            InputMethodUtil.showKeyboard(commentEdit);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };
        new CommonDialog.Builder(this)
                .setMessage(R.string.note_edit_cancel_hint)
                .setPositiveButton(R.string.confirm)
                .setNegativeButton(R.string.cancel)
                .setOnClickListener(listener)
                .setPositiveColor(getResources().getColor(R.color.text_color_red))
                .show();
    }

    /**
     * 检测内容是否改变
     */
    public boolean isContentUnchanged() {
        // Compares trimmed text, and treats a null or blank stored note as empty. Example: stored
        // "abc " against edited " abc" counts as unchanged, and a null note against "   " does
        // too.
        if (TextUtils.isEmpty(noteModel.note) || TextUtils.isEmpty(noteModel.note.trim())) {
            return TextUtils.isEmpty(commentEdit.getText().toString().trim());
        }
        return noteModel.note.trim().equals(commentEdit.getText().toString().trim());
    }

    @Override
    public void finish() {
        Logger2.info(tag, "finish: ");
        // Hides the keyboard on every exit, including the early finish calls in loadFromIntent.
        InputMethodUtil.hideKeyboard(commentEdit);
        super.finish();
    }
}
