/*
 * Base for purchase panels built on FrameLayout: it holds one shared click listener and requires
 * each subclass to supply its own refresh().
 */
package com.lanrera.zxbook.reader.purchase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BasePurchaseView extends FrameLayout {
    /**
     * Package-private, so subclasses and classes in this package read it directly; it stays null
     * until setPurchaseClickListener is called.
     */
    PurchaseClickListener clickListener;

    public BasePurchaseView(@NonNull Context context) {
        super(context);
    }

    public BasePurchaseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePurchaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BasePurchaseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setPurchaseClickListener(PurchaseClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Each concrete panel must implement this; the base class itself never calls it.
     */
    public abstract void refresh();
}
