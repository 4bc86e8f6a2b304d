/*
 * Exit-popup controller: the ExitListener click events plus show, hide and dismiss, reader-state
 * and recharge updates, and dismissible and night-mode switches.
 */
package com.lanrera.zxbook.reader.exit;

import com.lanrera.zxbook.reader.model.BookModel2;

public interface ExitController extends ExitListener {

    void show();

    void updateReaderState(BookModel2 model);

    void setRecharged(boolean recharged);

    void hide();

    void dismiss();

    boolean isShowing();

    void setDismissible(boolean disable);

    void setNightMode(boolean isNightMode);
}
