/*
 * Renders one recharge amount tile from a RechargePlanItem. It switches backgrounds and text
 * colours by the item's recommended and selected flags, and reports taps to the adapter's listener
 * with the item and its position.
 */
package com.lanrera.zxbook.user.recharge;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.Locale;

public class RechargePlanViewHolder extends BaseViewHolder<RechargePlanItem> {

    /**
     * Kept so that the whole row, not only the inner container, takes the click.
     */
    private final View rootView;
    @BindView(R.id.recharge_item_container)
    View mRechargeItemContainer;
    @BindView(R.id.recharge_amount)
    TextView mRechargeAmount;
    @BindView(R.id.credit_amount)
    TextView mCreditAmount;
    @BindView(R.id.credit_gift_amount)
    TextView mCreditGiftAmount;
    @BindView(R.id.tv_recharge_tip)
    TextView mTvRechargeTip;

    public RechargePlanViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        rootView = itemView;
    }

    @Override
    protected void bindData(RechargePlanItem data, final int position) {
        mRechargeItemContainer.setBackgroundResource(data.recommended ? R.drawable.bg_recharge_item_first : R.drawable.bg_recharge_item_normal);
        // Integer division drops any remainder, so sortOrder 3000 shows 30 and 2999 shows 29.
        mRechargeAmount.setText(String.format(Locale.CHINA, "%d元", data.sortOrder / 100));
        mRechargeAmount.setTextColor(ResourceUtil.getColor3(data.selected ? R.color.color_white_100 : R.color.color_red_100));
        mCreditAmount.setText(String.format(Locale.CHINA, "%d书币", data.baseCoins));
        mCreditAmount.setTextColor(ResourceUtil.getColor3(data.selected ? R.color.color_white_100 : R.color.color_black_40));
        // The gift line appears only for a positive bonus; its background is the special drawable
        // on the recommended tile and none on the others.
        if (data.bonusCoins > 0) {
            mCreditGiftAmount.setVisibility(View.VISIBLE);
            mCreditGiftAmount.setText(String.format(Locale.CHINA, "赠%d书币", data.bonusCoins));
            mCreditGiftAmount.setTextColor(ResourceUtil.getColor3(data.selected ? R.color.color_white_100 : R.color.color_black_40));
            mCreditGiftAmount.setBackground(data.recommended ? mCreditGiftAmount.getContext().getResources().getDrawable(R.drawable.bg_first_recharge_credit_gift) : null);
            mCreditGiftAmount.setSelected(data.selected);
        } else {
            mCreditGiftAmount.setVisibility(View.GONE);
        }
        // Visibility is set in both branches because holders are recycled, and a tip from an
        // earlier item would otherwise linger.
        if(TextUtils.isEmpty(data.title)){
            mTvRechargeTip.setVisibility(View.GONE);
        }else{
            mTvRechargeTip.setVisibility(View.VISIBLE);
            mTvRechargeTip.setText(data.title);
        }
        mRechargeItemContainer.setSelected(data.selected);
        // The listener is replaced on every bind, so it captures this item and position rather
        // than those of a row bound earlier.
        rootView.setOnClickListener(v -> dispatchClick(ItemClickListener.ItemAction.ITEM_RECHARGE_PLAN, data, position));
    }
}
