/*
 * Shows one account-binding option as a compact row. The constructor resizes and re-spaces the
 * inherited root, title block, avatar and title text once for each holder. bindData then fills in
 * the icon, title, optional welfare text and background for each item, and hands clicks to
 * dispatchClick as a common item click with that item and position.
 */
package com.lanrera.zxbook.common.charge;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.android.util.AppHelper;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.common.account.BindAccountActivity;

public class ChargeTipBindItemHolder extends BindAccountActivity.BindAccountItemHolder {
    @BindView(R.id.container_title_and_desc)
    ViewGroup containerTitleAndDesc;

    public ChargeTipBindItemHolder(View itemView) {
        super(itemView);

        //修改UI
        //1、rootView
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRootView.getLayoutParams();
        lp.topMargin = 0;
        lp.bottomMargin = DeviceUtils.dpToPx(AppHelper.getContext(), 16f);
        lp.height = DeviceUtils.dpToPx(AppHelper.getContext(), 56f);
        mRootView.setLayoutParams(lp);

        //2、title and desc view
        lp = (ViewGroup.MarginLayoutParams) containerTitleAndDesc.getLayoutParams();
        lp.leftMargin = DeviceUtils.dpToPx(AppHelper.getContext(), 12f);
        containerTitleAndDesc.setLayoutParams(lp);

        //3、image
        ViewGroup.LayoutParams llp = ivAvatar.getLayoutParams();
        llp.height = DeviceUtils.dpToPx(AppHelper.getContext(), 32f);
        llp.width = DeviceUtils.dpToPx(AppHelper.getContext(), 32f);
        ivAvatar.setLayoutParams(llp);

        //4、title
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    @Override
    protected void bindData(final BindAccountActivity.BindAccountItem item1, final int position) {
        // The cast assumes that items routed here are ChargeTipBindItem, which is the class the
        // activity registers this holder for.
        final ChargeTipBindItem item = (ChargeTipBindItem) item1;
        Context context = itemView.getContext();
        Resources resources = context.getResources();

        ImageUtils.loadResourceId(ivAvatar, item.bindIcon);
        tvTitle.setText(resources.getString(item.bindName));

        // A credit count of 0 hides the description completely. Any other value, such as 5, is
        // formatted into the welfare string.
        int credits = getWelfareCredits(item.authType);
        if (credits != 0) {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(resources.getString(R.string.guest_account_welfare, credits));
        } else {
            tvDesc.setVisibility(View.GONE);
        }
        mRootView.setBackgroundResource(item.bindBg);

        // The listener captures this bind's item and position, so a rebind replaces it with the
        // new pair.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchClick(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, position);
            }
        });
    }
}
