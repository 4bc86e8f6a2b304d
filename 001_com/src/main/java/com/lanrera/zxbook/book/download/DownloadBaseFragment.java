/*
 * Common base for the two download fragments. The activity injects the shared presenter and a
 * View2 listener before the fragment is shown, and each subclass draws the summary and the
 * purchase result. The presenter must be set before onResume, which refreshes the balance each
 * time the fragment comes back.
 */
package com.lanrera.zxbook.book.download;

import android.support.annotation.MainThread;

import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.reader.purchase.PurchaseButtonHelper;
import com.lanrera.zxbook.user.purchase.PurchaseResult;

public abstract class DownloadBaseFragment extends BaseFragment {

    protected DownloadActivity downloadActivity;
    protected DownloadPresenter presenter;
    DownloadContract.View2 listener;
    PurchaseButtonHelper purchasePanel;

    public void setPresenter(DownloadPresenter presenter) {
        this.presenter = presenter;
    }

    public void setListener(DownloadContract.View2 listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.refreshBalance();
    }

    public abstract void updateSummary(int allSize, int selectedSize, CharSequence promotionTips, String promotionNext,
                                       int discount, int totalDiscount, int needBuyCount, long balance, long needPayCoinsAfterDiscount);

    @MainThread
    protected abstract void onPurchaseResult(PurchaseResult result);
}
