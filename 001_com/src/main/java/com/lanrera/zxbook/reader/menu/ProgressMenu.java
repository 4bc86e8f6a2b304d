/*
 * A reader menu panel that shows the current chapter title, the page within the chapter and the
 * whole-book progress. The user moves through the book with a SeekBar and with previous and next
 * chapter labels. It reads the book through the ReaderPresenter passed to setReader and moves the
 * reader with jumpTo, then refreshPage. showProgress sizes and positions the bar and registers
 * this panel as its listener; dragging updates the labels live and jumps on release. A cancel icon
 * appears after each jump and, when tapped, moves the bar back to the reader's current position.
 */
package com.lanrera.zxbook.reader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.theme.ReaderTheme2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.OrientationLinearLayout;

/**
 * Acts as its own SeekBar listener; the seek callbacks fire only once showProgress has registered
 * it.
 */
public class ProgressMenu extends OrientationLinearLayout implements SeekBar.OnSeekBarChangeListener {
    private final String logTag = "ProgressMenu";
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.tv_chapter_progress)
    TextView mTvChapterProgress;
    @BindView(R.id.tv_book_progress)
    TextView mTvBookProgress;
    @BindView(R.id.tv_previous_chapter)
    TextView mTvPreviousChapter;
    @BindView(R.id.tv_next_chapter)
    TextView mTvNextChapter;
    @BindView(R.id.sb_progress)
    SeekBar mSbProgress;
    @BindView(R.id.iv_cancel_portrait)
    ImageView mIvCancel;
    /**
     * Must be set before showProgress, refresh or any button tap. Those paths dereference it
     * without a null check, while only the two seek callbacks check it.
     */
    private ReaderPresenter reader;

    /**
     * Both constructors run the same init, so the panel works whether it is created in code or
     * inflated from XML.
     */
    public ProgressMenu(Context context) {
        super(context);
        init(context);
    }

    public ProgressMenu(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setReader(ReaderPresenter reader) {
        this.reader = reader;
    }

    /**
     * Inflates the layout into this panel and binds its views before applyPadding uses them.
     * setClickable makes the panel consume touches on its empty areas instead of passing them to
     * views behind it. Clearing the LayoutTransition turns off animated child changes.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_reader_menu_progress, this);
        ButterKnife.bind(this);
        setLayoutTransition(null);
        applyPadding();
    }

    /**
     * Despite the name, sets no padding: it recolors the labels, the cancel icon, the bar's
     * progress drawable and the background from the current theme.
     */
    public void applyPadding() {
        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        mTvTitle.setTextColor(themeStyle.getSettingsTextColor());
        mTvChapterProgress.setTextColor(themeStyle.getSettingsIconColor());
        mTvBookProgress.setTextColor(themeStyle.getSettingsIconColor());
        ImageUtils.setViewTintColor((View) mIvCancel, themeStyle.getScrollBarColor());
        // The replacement drawable takes over the old drawable's bounds, so it covers the same
        // area without waiting for a new layout pass.
        Drawable drawableOld = mSbProgress.getProgressDrawable();
        Rect rect = drawableOld.getBounds();
        mSbProgress.setProgressDrawable(ResourceUtil.getDrawable(themeStyle.getSeekBarProgressRes()));
        mSbProgress.getProgressDrawable().setBounds(rect);
        setBackgroundColor(themeStyle.getPageNumberColor());
    }

    /**
     * The previous label gets the hint color on a single-chapter book or when the bar is at 0, and
     * the next label gets it when the bar is at max. Example: max 10, progress 10 dims only the
     * next label. Otherwise both labels use the settings icon color.
     */
    private void updateChapterTextColor() {
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            Logger2.error(logTag, "updateChapterTextViewColor book null");
            return;
        }

        ReaderTheme2 themeStyle = ReadingConfig.getInstance().getThemeStyle();
        if (bookModel.getChapters().size() == 1 || mSbProgress.getProgress() == 0) {
            mTvPreviousChapter.setTextColor(themeStyle.getHintTextColor());
        } else {
            mTvPreviousChapter.setTextColor(themeStyle.getSettingsIconColor());
        }
        if (bookModel.getChapters().size() == 1 || mSbProgress.getProgress() == mSbProgress.getMax()) {
            mTvNextChapter.setTextColor(themeStyle.getHintTextColor());
        } else {
            mTvNextChapter.setTextColor(themeStyle.getSettingsIconColor());
        }
    }

    /**
     * Returns early, after logging, when the book is null; the bar and labels then keep their
     * previous state.
     */
    public void showProgress() {
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            Logger2.logError("show: book == null");
            return;
        }
        ReadPosition position = bookModel.getCurrentPosition();
        // Max is set before progress because SeekBar clamps progress to the current max, so the
        // reverse order could cut the value short. The bar's max comes from getChapterCount, while
        // its progress comes from getPageIndex of the current position.
        mSbProgress.setMax(bookModel.getChapterCount());
        mSbProgress.setProgress(bookModel.getPageIndex(position));
        // On the first call the listener is added only after the bar has been positioned, so that
        // setProgress does not run onProgressChanged. On later calls the listener is already in
        // place.
        mSbProgress.setOnSeekBarChangeListener(this);
        applyPadding();
        updateProgressText();
    }

    /**
     * Fills the title, chapter and book labels from the reader's current position, then recolors
     * the chapter buttons. It stops after logging if either the book or its current chapter is
     * null.
     */
    private void updateProgressText() {
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            Logger2.logError("show: book == null");
            return;
        }
        Chapter firstChapter = bookModel.getCurrentChapter();
        if (firstChapter == null) {
            Logger2.logError("onShow: currentChapter == null");
            return;
        }
        String firstChapterTitle = firstChapter.getTitle();
        ReadPosition position = bookModel.getCurrentPosition();
        String progressText = bookModel.getProgress(position);
        mTvTitle.setText(firstChapterTitle);
        int chapterProgressMax = firstChapter.getPages().size();
        // getPageIndex is zero-based, hence the +1: the first page of a 12-page chapter shows
        // 1/12.
        int chapterProgress = firstChapter.getPageIndex(position) + 1;
        mTvChapterProgress.setText("本章 " + chapterProgress + "/" + chapterProgressMax);
        mTvBookProgress.setText("全书 " + progressText);
        updateChapterTextColor();
    }

    /**
     * One handler for the three clickable views, branching on the id of the tapped view.
     */
    @OnClick({R.id.iv_cancel_portrait, R.id.tv_previous_chapter, R.id.tv_next_chapter})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.tv_previous_chapter) {
            StatsUtils.reportReaderEvent("click_to_previous_chapter");
            goToPreviousChapter();
        } else if (id == R.id.tv_next_chapter) {
            StatsUtils.reportReaderEvent("click_to_next_chapter");
            goToNextChapter();
        } else if (id == R.id.iv_cancel_portrait) {
            // Moves only the bar back to the reader's current page index; it does not call jumpTo.
            // If either the position or the book is null, nothing changes and the icon stays
            // visible.
            ReadPosition readPosition = reader.getCurrentPosition();
            BookModel2 book = reader.getBookInfo();
            if (readPosition != null && book != null) {
                mSbProgress.setProgress(book.getPageIndex(readPosition));
                // 取消进度回退按钮
                mIvCancel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs for drags and also for setProgress calls made here, because the fromUser flag b is not
     * checked. It treats i as a chapter index and returns unchanged when no chapter exists there.
     * Only the title and book progress labels change; the chapter page label and button colors do
     * not.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        if (reader == null) {
            Logger2.logDebug("onProgressChanged: mReader == null");
            return;
        }
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            Logger2.logDebug("onProgressChanged: book == null");
            return;
        }
        Chapter chapter = bookModel.getChapterByIndex(i);
        if (chapter == null) {
            return;
        }
        String title = chapter.getTitle();
        ReadPosition position = bookModel.getPositionAt(i);
        String chapterTitle = bookModel.getProgress(position);
        mTvTitle.setText(title);
        mTvBookProgress.setText("全书 " + chapterTitle);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Moves the bar forward and jumps the reader to the start of the next chapter.
     */
    private void goToNextChapter() {
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            Logger2.logDebug("onProgressChanged: book == null");
            return;
        }
        int progress = mSbProgress.getProgress();
        int max = mSbProgress.getMax();
        // At max, or in a one-chapter book, it returns before refreshPage, and the cancel icon is
        // not shown.
        if (progress == max || bookModel.getChapters().size() == 1) {
            // 不能再跳转到下一章
            return;
        }
        Chapter currentChapter = bookModel.getNextChapter();
        if (currentChapter != null) {
            int chapterIndex = bookModel.indexOfChapter(currentChapter);
            // The next chapter's index is added to the current progress: progress 3 plus index 4
            // gives 7. The bar moves only if the result does not pass max, but the jump happens
            // either way.
            int newProgress = progress + chapterIndex;
            if (newProgress <= max) {
                mSbProgress.setProgress(newProgress);
            }
            ReadPosition nextChapterOffset = currentChapter.getStartPosition();
            reader.jumpTo(nextChapterOffset);
        }
        // Runs even when getNextChapter returns null, so the page is refreshed and the cancel icon
        // shown without any jump.
        reader.refreshPage();
        mIvCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of goToNextChapter, moving back to the start of the previous chapter.
     */
    private void goToPreviousChapter() {
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            Logger2.debug(logTag, "onProgressChanged: book == null");
            return;
        }
        int progress = mSbProgress.getProgress();
        if (progress == 0 || bookModel.getChapters().size() == 1) {
            // 不能再跳转到上一章
            return;
        }
        Chapter currentChapter = bookModel.getPreviousChapter();
        if (currentChapter != null) {
            int chapterIndex = bookModel.indexOfChapter(currentChapter);
            // The previous chapter's index is subtracted: progress 7 minus index 2 gives 5. The
            // bar moves only if the result is not negative, but the jump happens either way.
            int newProgress = progress - chapterIndex;
            if (newProgress >= 0) {
                mSbProgress.setProgress(newProgress);
            }
            ReadPosition startPosition = currentChapter.getStartPosition();
            reader.jumpTo(startPosition);
        }
        reader.refreshPage();
        mIvCancel.setVisibility(View.VISIBLE);
    }

    /**
     * The stats event is sent before the null checks, so it is reported even when no jump follows.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        StatsUtils.reportReaderEvent("drag_progress_change_chapter");
        int progress = seekBar.getProgress();

        if (reader == null) {
            Logger2.logDebug("onProgressChanged: mReader == null");
            return;
        }
        BookModel2 bookModel = reader.getBookInfo();
        if (bookModel == null) {
            Logger2.logDebug("onProgressChanged: book == null");
            return;
        }
        // The released bar value is passed to getPositionAt, the same lookup onProgressChanged
        // used for its preview. The reader lands where the labels last showed.
        ReadPosition readPosition = bookModel.getPositionAt(progress);
        reader.jumpTo(readPosition);
        reader.refreshPage();
        mIvCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Re-reads the reader's current position into the labels. It does not move the bar or change
     * its max.
     */
    public void refresh() {
        updateProgressText();
    }
}
