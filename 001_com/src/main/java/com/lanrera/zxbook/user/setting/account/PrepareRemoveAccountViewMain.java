/*
 * Custom view that inflates a layout and fills its item container with one AccountItemView per
 * ItemData, all sharing one click listener. bindItems builds the rows on its first call. After
 * that it rebuilds them only when rebind is true, clearing the old rows first.
 */
package com.lanrera.zxbook.user.setting.account;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanrera.zxbook.R;

import java.util.List;

public class PrepareRemoveAccountViewMain extends FrameLayout {

    private ViewGroup itemContainer;

    public PrepareRemoveAccountViewMain(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public PrepareRemoveAccountViewMain(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PrepareRemoveAccountViewMain(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.zx_layout_remove_account_main, this);
        itemContainer = findViewById(R.id.layout_item);
    }

    /**
     * Becomes true after the first bindItems call and is never reset, so any later build needs
     * rebind.
     */
    private boolean loaded = false;

    public void bindItems(List<ItemData> dataList, View.OnClickListener listener, boolean rebind) {
        if (!loaded || rebind) {
            loaded = true;
            // Clearing first keeps a rebind from duplicating rows; rows are added in list order.
            itemContainer.removeAllViews();
            for (ItemData item : dataList) {
                AccountItemView itemView = new AccountItemView(getContext());
                itemView.bind(item.title, item.highlighted);
                itemView.setViewClickListener(listener);
                itemContainer.addView(itemView);
            }
        }
    }


    /**
     * Title and highlight flag for one row, handed to AccountItemView.bind.
     */
    static class ItemData {
        String title;
        boolean highlighted;

        public ItemData(String title, boolean highlighted) {
            this.title = title;
            this.highlighted = highlighted;
        }
    }

}
