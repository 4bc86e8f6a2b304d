/*
 * One tile in the batch download grid, either a chapter-count discount tier (chapterSize,
 * discountRate, mStrDiscount) or a special tile picked through type.
 */
package com.lanrera.zxbook.book.download;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.base.arch.ArchItem;

@ServiceBean
public class DiscountItem implements ArchItem {

    public int chapterSize;
    public int discountRate;

    public String mStrDiscount;
    private boolean isSelect;

    /**
     * Type codes: 1 is a discount tier, 2 free and purchased, 3 custom and 4 all chapters. Each
     * setter moves it to one fixed code, and none moves it back.
     */
    private int type = 1;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isFreeAndPurchased() {
        return 2 == type;
    }

    public void setFreeAndPurchased(boolean isFreeAndPurchased) {
        type = 2;
    }

    public boolean isCustom() {
        return 3 == type;
    }

    public void setCustom() {
        type = 3;
    }

    public boolean isAll() {
        return 4 == type;
    }

    public void setAll() {
        type = 4;
    }

    public int getType() {
        return type;
    }
}
