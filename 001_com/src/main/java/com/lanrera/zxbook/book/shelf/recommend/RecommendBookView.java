/*
 * Inflates one recommended book row and fills it from a shelf recommendation bean. bind also sets
 * the click target again, so binding the view to another book changes where a tap goes.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.common.router.UriRouter;

/**
 * One recommended book on the shelf header: cover, name and introduction; a tap opens it.
 */
public class RecommendBookView extends LinearLayout {
    private final ImageView cover;
    private final TextView name;
    private final TextView intro;

    public RecommendBookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The children are looked up right after inflating into this view.
        LayoutInflater.from(context).inflate(R.layout.bookshelf_recommend_book_view, this);
        cover = findViewById(R.id.iv_cover);
        name = findViewById(R.id.tv_name);
        intro = findViewById(R.id.tv_desc);
    }

    public void bind(BookShelfRecommendBean.DataBean book) {
        ImageUtils.loadUrl(cover, book.coverUrl);
        name.setText(book.bookName);
        // A non-empty customDesc replaces the book's own introduction.
        intro.setText(TextUtils.isEmpty(book.customDesc) ? book.introduction : book.customDesc);
        setOnClickListener(v -> {
            // A non-empty linkUrl goes through the router; otherwise the book's detail page opens
            // with the source tag book_shelf.
            if (!TextUtils.isEmpty(book.linkUrl)) {
                UriRouter.handleUri(getContext(), Uri.parse(book.linkUrl));
            } else {
                BookDetailActivity.start(getContext(), book.bookId, "book_shelf");
            }
        });
    }
}
