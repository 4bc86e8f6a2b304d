/*
 * Concrete shelf holder for ShelfData, keeping ShelfHolder's four-slot behaviour unchanged.
 */
package com.lanrera.zxbook.book.list.e;

import android.view.View;

public class ShelfSectionHolder extends ShelfHolder<ShelfData> {
    public ShelfSectionHolder(View itemView) {
        super(itemView);
    }
}
