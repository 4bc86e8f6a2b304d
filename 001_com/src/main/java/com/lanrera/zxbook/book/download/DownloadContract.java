/*
 * Declares the view side of the download screen, through which a presenter reads the context,
 * finishes with a result, shows dialogs, charge info, messages and loading state, reports
 * purchases and refreshes the price summary.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;

import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.view.dialog.LoadingTransformer;

import io.reactivex.disposables.Disposable;

interface DownloadContract {

    interface View2 {

        Context getContext();

        void finish();

        void setResult(int result);

        LoadingTransformer.LoadingCallback getDialogBuilder();

        void showDialog(Disposable dialog);

        void showChargeInfo(BookDetailChargeBean detailChargeBean);

        void showMessage(String msg, boolean error);

        void setLoading(boolean show);

        void onPurchaseResult(PurchaseResult result);

        void hideEmptyState();

        void setButtonEnabled(boolean enable);

        void confirm(boolean backToBatch);

        /**
         * Delivers the whole summary in one call: chapter counts, discount text and tip, rate
         * values, and the user's credit and balance.
         */
        void updateSummary(int size, int selectSize, CharSequence summaryDiscount, String summaryTip, int discount, int discountRate, int discountTenth, long credit, long balance);
    }
}
