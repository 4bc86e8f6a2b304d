/*
 * Hosts the bind-account screen and defines its list row. The activity makes the title's back
 * button finish it and, on a fresh start only, adds the fragment that builds the list. The item
 * class copies background, icon and name resources from an auth type, and the holder draws them,
 * shows a credits line only when the configured gift is non-zero, and passes row clicks to
 * dispatchClick as COMMON_ITEM_CLICK with the item.
 */
package com.lanrera.zxbook.common.account;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.common.auth.AuthType;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class BindAccountActivity extends SwipeBackActivity {
    /**
     * Bound as optional, so the field stays null rather than throwing when the layout has no
     * ctv_title.
     */
    @BindView(R.id.ctv_title)
    @Nullable
    CommonTitleView ctvTitle;

    /**
     * Launches the screen with no extras; the list content is decided by the fragment.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindAccountActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_account;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        ctvTitle.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment, so adding only on a
        // null state keeps one copy in the container.
        if (savedInstanceState == null) {
            // Null arguments mean the fragment builds full-screen rows rather than popup rows.
            BindAccountItemsFragment fragment = BaseFragment.createFragment(null, BindAccountItemsFragment.class);
            fm.beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onInitFinished() {
    }

    /**
     * 绑定账号Item实体对象绑定
     */
    public static class BindAccountItem implements ArchItem {
        /**
         * 登录类型
         */
        public AuthType authType;

        /**
         * item背景
         */
        @DrawableRes
        public int bindBg;

        /**
         * 绑定图标
         */
        @DrawableRes
        public int bindIcon;

        /**
         * 绑定账号名称
         */
        @StringRes
        public int bindName;

        /**
         * Resource ids are read from the auth type once, so later rebinds of this item reuse the
         * same values.
         */
        public BindAccountItem(AuthType authType) {
            this.authType = authType;
            this.bindBg = authType.getBindBg();
            this.bindIcon = authType.getBindIcon();
            this.bindName = authType.getBindName();
        }
    }

    /**
     * 绑定账号 Item Holder
     */
    public static class BindAccountItemHolder extends BaseViewHolder<BindAccountItem> {
        @BindView(R.id.ll_hw_item)
        public LinearLayout mRootView;
        @BindView(R.id.iv_avatar)
        public ImageView ivAvatar;
        @BindView(R.id.tv_title)
        public TextView tvTitle;
        @BindView(R.id.tv_desc)
        public TextView tvDesc;
        @BindView(R.id.tv_switch_auth)
        public TextView tvSwitchAuth;

        public BindAccountItemHolder(View itemView) {
            super(itemView);
            // Binding in the constructor fills the @BindView fields before bindItem is ever
            // called.
            ButterKnife.bind(this,itemView);
        }

        @Override
        protected void bindItem(final BindAccountItem item, int position) {
            Context context = itemView.getContext();
            Resources resources = context.getResources();
            //icon
            ImageUtils.loadResourceId(ivAvatar, item.bindIcon);
            //标题
            tvTitle.setText(resources.getString(item.bindName));
            //背景
            mRootView.setBackgroundResource(item.bindBg);
            // Zero hides the description; for example a configured phone gift of 50 shows the
            // welfare string filled with 50.
            int welfareCredits = getWelfareCredits(item.authType);
            if (welfareCredits != 0) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(resources.getString(R.string.guest_account_welfare, welfareCredits));
            } else {
                tvDesc.setVisibility(View.GONE);
            }
            //设置条目点击
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on each bind, so a recycled row reports the item it
                    // currently shows.
                    dispatchClick(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, 0);
                }
            });
        }

        /**
         * Phone and WeChat read their own config keys and every other type reads the shared key,
         * each passing 0 as the default.
         */
        protected int getWelfareCredits(AuthType authType) {
            switch (authType) {
                case PHONE:
                    return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_PHONE.getIntValue(0);
                case WX:
                    return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT_WX.getIntValue(0);
                default:
                    return Config.BIND_ACCOUNT_AWARD_CREDITS_GIFT.getIntValue(0);
            }
        }

    }
}
