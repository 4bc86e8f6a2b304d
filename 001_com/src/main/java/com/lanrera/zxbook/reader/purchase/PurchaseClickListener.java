/*
 * Joins the purchase views' listener interfaces so one object can serve every panel.
 */
package com.lanrera.zxbook.reader.purchase;

public interface PurchaseClickListener extends PurchaseBookView.BuyClickListener, PurchaseChapterView.ChapterActionListener, PurchaseChapterWelfareView
        .WelfareActionListener, PurchaseJumpAppView.JumpAppListener, PurchaseView.JumpToAppListener {

}
