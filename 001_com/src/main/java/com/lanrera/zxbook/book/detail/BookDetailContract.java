/*
 * Declares the callbacks a book detail screen implements so the presenter can push loaded data,
 * status flags and loading-state changes back to it.
 */
package com.lanrera.zxbook.book.detail;

import io.reactivex.disposables.Disposable;

import com.lanrera.zxbook.book.catalog.CatalogBean;
import com.lanrera.zxbook.reader.entrance.ReadAwardBean;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import java.util.List;

public interface BookDetailContract {
    interface BookDetailView {
        LoadingTransformer.LoadingCallback getLoadingCallback();

        void onVipStatus(boolean isVip);

        void onCatalogLoaded(List<CatalogBean.ChapterBean> list);

        void onSameAuthorWorksLoaded(List<RecommendBookItem> items);

        void onRecommendLoaded(List<RecommendBookItem> items);

        void onTryReadContentLoaded(String title, String content, long tryReadSize);

        /**
         * Each subscription the presenter starts is passed here, so the view holds every
         * disposable and decides when they are released.
         */
        void addDisposable(Disposable disposable);

        void onBookShelfStatus(boolean inShelf);

        void onWholeBuyStatus(boolean wholeBuy);

        void onBookDetailLoaded(BookDetailChargeBean result);

        /**
         * fromAdComplete is false when the award arrives as part of loadBookDetail and true when
         * it comes from loadAdAward.
         */
        void onAdAwardLoaded(AdAwardBean result, boolean fromAdComplete);

        void onFreeReadAwardLoaded(ReadAwardBean bean);
    }
}
