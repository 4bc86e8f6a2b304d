/*
 * Front controller that the reader talks to; each call is forwarded to the current delegate. That
 * delegate is either a shared do-nothing controller or the one ExitPresenter built in the
 * constructor. updateReaderState picks the target: an OnlineBook with redeem enabled switches to
 * the presenter and passes the model on, and anything else switches back to the no-op. Until the
 * first such call, and after a switch back, show, the click events and the rest are dropped and
 * isShowing reports false.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.common.pay.PayType;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter2;
import com.lanrera.zxbook.reader.model.BookModel2;
import com.lanrera.zxbook.reader.model.book.OnlineBook;

public class ExitDelegate implements ExitController {
    private static final NoOpExitController NO_OP = new NoOpExitController();

    /**
     * Starts as the no-op, so calls made before updateReaderState need no null checks.
     */
    private ExitController delegate = NO_OP;
    private ExitPresenter rechargeHandler;

    public ExitDelegate(ReaderActivity context, ReaderPresenter2 presenter) {
        rechargeHandler = new ExitPresenter(context, presenter);
    }

    @Override
    public void show() {
        delegate.show();
    }

    @Override
    public void onClose() {
        delegate.onClose();
    }

    @Override
    public void onAction(ExitWindowData data) {
        delegate.onAction(data);
    }

    @Override
    public void onPayAction(ExitWindowData data, PayType payType) {
        delegate.onPayAction(data, payType);
    }

    @Override
    public void setDismissible(boolean dismissible) {
        delegate.setDismissible(dismissible);
    }

    @Override
    public void setNightMode(boolean nightMode) {
        delegate.setNightMode(nightMode);
    }

    @Override
    public void updateReaderState(BookModel2 bookModel) {
        if (bookModel instanceof OnlineBook && ExitPresenter.isRedeemEnabled()) {
            // Switching away later neither hides nor dismisses the presenter; it only stops
            // forwarding calls to it.
            delegate = rechargeHandler;
            delegate.updateReaderState(bookModel);
        } else {
            delegate = NO_OP;
        }
    }

    @Override
    public void setRecharged(boolean recharged) {
        delegate.setRecharged(recharged);
    }

    @Override
    public void hide() {
        delegate.hide();
    }

    @Override
    public void dismiss() {
        delegate.dismiss();
    }

    @Override
    public boolean isShowing() {
        return delegate.isShowing();
    }

    /**
     * Stateless, so one static instance is shared. Every method is empty, and isShowing returns
     * false.
     */
    static class NoOpExitController implements ExitController {

        @Override
        public void show() {

        }

        @Override
        public void onClose() {

        }

        @Override
        public void onAction(ExitWindowData data) {

        }

        @Override
        public void onPayAction(ExitWindowData data, PayType payType) {

        }

        @Override
        public void setDismissible(boolean dismissible) {

        }

        @Override
        public void setNightMode(boolean nightMode) {

        }

        @Override
        public void updateReaderState(BookModel2 bookModel) {

        }

        @Override
        public void setRecharged(boolean recharged) {

        }

        @Override
        public void hide() {

        }

        @Override
        public void dismiss() {

        }

        @Override
        public boolean isShowing() {
            return false;
        }
    }
}
