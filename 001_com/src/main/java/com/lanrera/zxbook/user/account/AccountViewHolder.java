/*
 * Binds one AccountItem into a row. The item's flags pick the row's background shape, and its text
 * fields fill views that hide when empty. A tap is passed on through dispatchClick with the
 * position given at bind time.
 */
package com.lanrera.zxbook.user.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;

public class AccountViewHolder extends BaseViewHolder<AccountItem> {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.red_point)
    View redPoint;

    public AccountViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final AccountItem item, final int position) {
        // Flags of 0 give a plain white row. Flag one with flag two rounds all corners, flag one
        // alone rounds the top, and any other non-zero flags, such as flag two alone, round the
        // bottom.
        if (item.getFlags() == 0) {
            itemView.setBackgroundResource(R.color.white);
        } else if (item.hasFlagOne() && item.hasFlagTwo()) {
            itemView.setBackgroundResource(R.drawable.shape_bg_round_8);
        } else if (item.hasFlagOne()) {
            itemView.setBackgroundResource(R.drawable.shape_bg_round_top_8);
        } else {
            itemView.setBackgroundResource(R.drawable.shape_bg_round_bottom_8);
        }
        // The item fills the icon and tvLabel itself; label, title and subtitle are plain fields
        // set here, with label going to tvTitle and title to tvHint.
        item.bindIcon(ivIcon);
        tvTitle.setText(item.label);

        if (!TextUtils.isEmpty(item.title)) {
            tvHint.setVisibility(View.VISIBLE);
            tvHint.setText(item.title);
        } else {
            tvHint.setVisibility(View.GONE);
        }
        item.bindTitle(tvLabel);
        if (!TextUtils.isEmpty(item.subtitle)) {
            tvTip.setText(item.subtitle);
            tvTip.setVisibility(View.VISIBLE);
            // The red point can only show beside a tip: an empty subtitle hides both, whatever
            // item.visible says.
            redPoint.setVisibility(item.visible ? View.VISIBLE : View.GONE);
        } else {
            tvTip.setVisibility(View.GONE);
            redPoint.setVisibility(View.GONE);
        }
        divider.setVisibility(item.marked ? View.VISIBLE : View.GONE);
        // Each bind sets a new listener, so a click carries the item and position passed to the
        // latest bindItem call.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.CHARGE_TO_DEFAULT, item, position);
            }
        });
    }
}
