/*
 * Binds one AccountListModel to a grid row of four fixed slots, each wrapped by an
 * AccountItemHolder. Accounts fill the slots in list order. Slots without an account are hidden
 * with GONE, and accounts after the fourth are not shown. Slot clicks go through one shared
 * listener, which forwards them to whatever listener the holder has at click time.
 */
package com.lanrera.zxbook.user.account.c;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.user.account.AccountItem;
import com.lanrera.zxbook.user.account.b.AccountListModel;

import java.util.ArrayList;

/**
 * 填充满网格的账户列表的ViewHolder
 */
public class AccountGridHolder extends BaseViewHolder<AccountListModel> {
    /**
     * Sized to match the four view ids in initItems, so adding a slot means changing both.
     */
    AccountItemHolder[] itemHolders = new AccountItemHolder[4];
    private ItemClickListener clickListener;

    public AccountGridHolder(View itemView) {
        super(itemView);
        initItems(itemView);
    }

    private void initItems(View itemView) {
        int[] itemRes = new int[]{R.id.item1, R.id.item2, R.id.item3, R.id.item4};
        // getClickListener is read on each click rather than captured here. A listener set after
        // construction still receives the events, and while it is null the clicks are dropped.
        this.clickListener = (action, item, position) -> {
            if (getClickListener() != null) {
                getClickListener().onItemAction(action, item, position);
            }
        };
        for (int i = 0; i < itemRes.length; i++) {
            itemHolders[i] = new AccountItemHolder(findViewById(itemRes[i]), clickListener);
        }
    }

    @Override
    protected void bindItem(AccountListModel item, int position) {
        ArrayList<AccountItem> accounts = item.getAccounts();
        int count = accounts.size();
        // Example: with two accounts, slots 0 and 1 are bound and slots 2 and 3 are hidden; with
        // six accounts, only the first four are bound.
        for (int i = 0, length = itemHolders.length; i < length; i++) {
            if (i < count) {
                AccountItem itemData = accounts.get(i);
                itemHolders[i].bind(itemData, position);
            } else {
                itemHolders[i].hide();
            }
        }
    }

    static class AccountItemHolder {
        private final ItemClickListener clickListener;
        private final View rootView;
        private ImageView iconView;
        private TextView tagView;
        private TextView titleView;
        private View redPointView;

        public AccountItemHolder(View itemView, ItemClickListener clickListener) {
            this.clickListener = clickListener;
            this.rootView = itemView;
            this.iconView = itemView.findViewById(R.id.icon);
            this.tagView = itemView.findViewById(R.id.tv_tag);
            this.titleView = itemView.findViewById(R.id.title);
            this.redPointView = itemView.findViewById(R.id.red_point);
        }

        protected void bind(AccountItem item, int position) {
            // Restores visibility because a recycled row may have hidden this slot during an
            // earlier bind with fewer accounts.
            rootView.setVisibility(View.VISIBLE);
            item.bindIcon(iconView);
            item.bindDescription(tagView);
            item.bindVisibility(redPointView);
            titleView.setText(item.label);

            // Replaced on every bind so that a click reports the item and position of the current
            // binding.
            rootView.setOnClickListener((v) -> {
                clickListener.onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, position);
            });
        }

        protected void hide() {
            rootView.setVisibility(View.GONE);
        }
    }
}
