/*
 * Inflates a grouped-books layout into this RelativeLayout and shows up to the first four books of
 * a folder, each in its own slot with a book view, a format label and a name. bindGroup decides
 * from the size of the folder's book list whether each slot is visible. bindBookView fills a
 * visible slot either from a cover URL or from the file extension of a local path.
 */
package com.lanrera.zxbook.book.shelf;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.book.widget.BookView;

/**
 * 分组显示的前几本书
 */
public class FolderBookView extends RelativeLayout {

    @BindView(R.id.book_view_first)
    BookView mBookViewFirst;
    @BindView(R.id.book_view_second)
    BookView mBookViewSecond;
    @BindView(R.id.book_view_third)
    BookView mBookViewThird;
    @BindView(R.id.book_view_fourth)
    BookView mBookViewFourth;

    @BindView(R.id.tv_local_first)
    TextView tvLocalFirst;
    @BindView(R.id.tv_cover_name_first)
    TextView tvCoverNameFirst;
    @BindView(R.id.fl_first)
    FrameLayout flFirst;
    @BindView(R.id.tv_local_second)
    TextView tvLocalSecond;
    @BindView(R.id.tv_cover_name_second)
    TextView tvCoverNameSecond;
    @BindView(R.id.fl_second)
    FrameLayout flSecond;
    @BindView(R.id.tv_local_third)
    TextView tvLocalThird;
    @BindView(R.id.tv_cover_name_third)
    TextView tvCoverNameThird;
    @BindView(R.id.fl_third)
    FrameLayout flThird;
    @BindView(R.id.tv_local_fourth)
    TextView tvLocalFourth;
    @BindView(R.id.tv_cover_name_fourth)
    TextView tvCoverNameFourth;
    @BindView(R.id.fl_fourth)
    FrameLayout flFourth;

    public FolderBookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation and binding happen in the constructor, so the bound fields can be used as soon as
     * the view exists.
     */
    public FolderBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the layout's views directly to this view, which
        // ButterKnife.bind then searches for the @BindView ids.
        LayoutInflater.from(context).inflate(R.layout.book_group_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Every slot's visibility is set on each call, so binding again with fewer books hides slots
     * left over from an earlier folder. With two books, slots one and two are shown and slots
     * three and four are GONE; books past the fourth are never shown. folderItem and its books
     * list must be non-null.
     */
    public void bindGroup(FolderItem folderItem) {
        if (folderItem.books.size() > 0) {
            ShelfListItem bookItem = folderItem.books.get(0);
            flFirst.setVisibility(VISIBLE);
            bindBookView(mBookViewFirst, bookItem, tvLocalFirst, tvCoverNameFirst);
        } else {
            flFirst.setVisibility(GONE);
        }

        if (folderItem.books.size() > 1) {
            ShelfListItem bookItem = folderItem.books.get(1);
            flSecond.setVisibility(VISIBLE);
            bindBookView(mBookViewSecond, bookItem, tvLocalSecond, tvCoverNameSecond);
        } else {
            flSecond.setVisibility(GONE);
        }

        if (folderItem.books.size() > 2) {
            ShelfListItem bookItem = folderItem.books.get(2);
            flThird.setVisibility(VISIBLE);
            bindBookView(mBookViewThird, bookItem, tvLocalThird, tvCoverNameThird);
        } else {
            flThird.setVisibility(GONE);
        }

        if (folderItem.books.size() > 3) {
            ShelfListItem bookItem = folderItem.books.get(3);
            flFourth.setVisibility(VISIBLE);
            bindBookView(mBookViewFourth, bookItem, tvLocalFourth, tvCoverNameFourth);
        } else {
            flFourth.setVisibility(GONE);
        }
    }

    // Books without a local path load their cover; local files show their format label instead.
    private void bindBookView(BookView bookView, ShelfListItem bookItem, TextView formatLabelView, TextView coverNameView) {
        if (TextUtils.isEmpty(bookItem.path)) {
            bookView.setImageUrl(bookItem.cover);
            formatLabelView.setVisibility(GONE);
            coverNameView.setVisibility(GONE);
        } else {
            // The image is cleared so that a cover loaded earlier into this view does not stay
            // under the format icon.
            bookView.clearImage();
            coverNameView.setVisibility(VISIBLE);
            formatLabelView.setVisibility(VISIBLE);

            coverNameView.setText(bookItem.name);
            String formatName = "";
            // The text after the last dot becomes the format in upper case, so the path
            // "/sd/a.epub" gives "EPUB". A path with no dot leaves the format empty, and that
            // empty value is passed to both BookFormatStyles calls.
            int index = bookItem.path.lastIndexOf('.');
            if (index > -1) {
                formatName = bookItem.path.substring(index + 1).toUpperCase();
            }

            BookFormatStyles.setCoverFormatIcon(bookView, formatName);
            BookFormatStyles.setFormatLabel(formatLabelView, formatName);
        }
    }
}
