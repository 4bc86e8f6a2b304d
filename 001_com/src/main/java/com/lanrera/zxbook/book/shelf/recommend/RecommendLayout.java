/*
 * Builds the shelf header from recommendation beans and sign-in state. bindData splits beans into
 * banner texts and candidate books, skipping img beans. bindBooks shows the first candidate whose
 * id is not in shelfBookIds, and the shelf callbacks refill that set on the UI thread and then
 * rebind. Each change of books or sign status is passed to the SignStatusListener as whether
 * sign-in is still needed and whether no book list has been bound. resume and pause start and stop
 * the banner, and resume may ask for fresh sign-in info.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import butterknife.ButterKnife;

/**
 * Shelf header: the sign-in entry, a banner of recommended texts and one recommended book that is
 * not yet on the shelf.
 */
public class RecommendLayout extends LinearLayout {
    ImageView mIvCoins;
    TextView mTvCoins;
    TextView mTvSignIn;
    RecommendBannerView mRecommendBannerView;
    FrameLayout mFlCoins;
    LinearLayout mLlSign;
    RecommendBookView mRecommendBook;

    private SignInListener signInListener;
    private SignStatusListener recommendListener;
    /**
     * The last list given to bindBooks, kept so shelf changes can pick the shown book again; null
     * until books are bound.
     */
    private List<BookShelfRecommendBean.DataBean> books;
    /**
     * Ids of books on the shelf; changed only inside post() runnables, so only on the UI thread.
     */
    private final Set<Long> shelfBookIds = new HashSet<>();
    /**
     * Stays true until fillSignIn sees a signed state.
     */
    private boolean needSign = true;

    public interface SignInListener {
        void requestSignInInfo();
    }

    public RecommendLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.bookshelf_recommend_layout, this);
        ButterKnife.bind(this);
    }

    public void setLoadSignInfoListener(SignInListener listener) {
        signInListener = listener;
    }

    public void setmRecommendListener(SignStatusListener listener) {
        recommendListener = listener;
    }

    public void bindData(List<BookShelfRecommendBean.DataBean> data, long uid) {
        List<View> texts = new ArrayList<>();
        List<BookShelfRecommendBean.DataBean> bookList = new ArrayList<>();
        if (data != null) {
            for (BookShelfRecommendBean.DataBean bean : data) {
                if ("img".equals(bean.type)) {
                    continue;
                }
                // A positive bookId makes a bean a book candidate; otherwise it becomes a banner
                // text only if it has text or a title, so empty beans are dropped.
                if (bean.bookId > 0) {
                    bookList.add(bean);
                } else if (!TextUtils.isEmpty(bean.text) || !TextUtils.isEmpty(bean.title)) {
                    texts.add(createText(bean));
                }
            }
        }
        mRecommendBannerView.setViews(texts);
        mRecommendBannerView.setVisibility(texts.isEmpty() ? GONE : VISIBLE);
        bindBooks(bookList);
    }

    /**
     * Shows the first book that is not on the shelf; null or no such book hides the book row.
 * The shelf callbacks may come from a worker thread, so they rebind through post().
     */
    public void bindBooks(List<BookShelfRecommendBean.DataBean> books) {
        this.books = books;
        BookShelfRecommendBean.DataBean shown = null;
        if (books != null) {
            for (BookShelfRecommendBean.DataBean book : books) {
                // Picks in list order: with candidates 5, 8 and 9 and book 5 on the shelf, book 8
                // shows.
                if (!shelfBookIds.contains(book.bookId)) {
                    shown = book;
                    break;
                }
            }
        }
        mRecommendBook.setVisibility(shown == null ? GONE : VISIBLE);
        if (shown != null) {
            mRecommendBook.bind(shown);
        }
        notifyStatus();
    }

    public void fillSignIn(boolean showAsYes, SigninInfo info) {
        // showAsYes forces the signed look; otherwise the info must report hasSignToday, and a
        // null info or info.info counts as not signed.
        boolean signed = showAsYes || (info != null && info.info != null && info.info.hasSignToday);
        needSign = !signed;
        mTvSignIn.setText(signed ? "已签到" : "签到");
        mIvCoins.setEnabled(!signed);
        notifyStatus();
    }

    public void onShelfSync(List<BookShelfRecord> records) {
        // The clear is posted before the refill, so both run in that order on the UI thread and
        // the set ends up holding just the synced records.
        post(() -> shelfBookIds.clear());
        onBookShelfChange(true, records);
    }

    public void onBookShelfChange(boolean success, List<BookShelfRecord> records) {
        post(() -> {
            // A failed change keeps the current ids but still rebinds.
            if (success && records != null) {
                for (BookShelfRecord record : records) {
                    shelfBookIds.add(record.bookId);
                }
            }
            bindBooks(books);
        });
    }

    public void resume() {
        mRecommendBannerView.startAutoPlay();
        // Sign-in info is requested only when a listener is set and SigninManager says it should
        // refresh.
        if (signInListener != null && SigninManager.getInstance().shouldRefresh()) {
            signInListener.requestSignInInfo();
        }
    }

    public void pause() {
        mRecommendBannerView.stopAutoPlay();
    }

    void onViewClicked(View view) {
        // No sign-in URL means the click does nothing.
        String url = SigninManager.getInstance().getUrl();
        if (!TextUtils.isEmpty(url)) {
            UriRouter.handleUri(getContext(), Uri.parse(url));
        }
    }

    private View createText(BookShelfRecommendBean.DataBean bean) {
        TextView text = new TextView(getContext());
        text.setSingleLine(true);
        // Text wins over title, and a text without linkUrl is not clickable.
        text.setText(TextUtils.isEmpty(bean.text) ? bean.title : bean.text);
        if (!TextUtils.isEmpty(bean.linkUrl)) {
            text.setOnClickListener(v -> UriRouter.handleUri(getContext(), Uri.parse(bean.linkUrl)));
        }
        return text;
    }

    private void notifyStatus() {
        if (recommendListener != null) {
            recommendListener.onSignStatusChanged(needSign, books == null);
        }
    }
}
