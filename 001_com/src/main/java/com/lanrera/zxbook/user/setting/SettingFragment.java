/*
 * Shows the settings menu as a list of NextItem rows and opens a sub-page when a row is tapped.
 * loadData installs a click listener that routes only by row position, then rebuilds the rows in
 * loadItems, so the insertion indexes there and the cases in the listener must stay in step. The
 * fourth row, for the redeem page, appears only for some channels and device models, and opening
 * it first requires a logged-in user.
 */
package com.lanrera.zxbook.user.setting;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.arch.WebViewActivity;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.account.LoginException;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.device.FlymeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class SettingFragment extends RecyclerFragment {

    /**
     * Opens TitleActivity with the page title and a type of "setting" as extras; no new-task flag
     * is added, so pass an Activity context.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "setting");
        context.startActivity(intent);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        // Maps each item class to its row layout and holder so the adapter can build the rows
        // loadItems adds.
        ViewHolderFactory.getInstance().register(NextItem.class, R.layout.item_setting_next, NextViewHolder.class);
        ViewHolderFactory.getInstance().register(SwitchItem.class, R.layout.item_switch, SwitchViewHolder.class);
        StatsUtils.pageExposedWithoutProps("setting");
        getRecyclerView().setPadding(0, DeviceUtils.dpToPx(getContext(), 8.0F), 0, 0);
    }

    @Override
    public void loadData() {
        getAdapter().setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemClickListener.ItemAction action, Object item, int position) {
                // The action is ignored; position 3 exists only when loadItems added the exchange
                // row.
                switch (position) {
                    case 0:
                        AutoBuyFragment.start(activity, ResourceUtil.getString(R.string.auto_buy));
                        break;
                    case 1:
                        NotificationFragment.start(activity, ResourceUtil.getString(R.string.update_notification));
                        break;
                    case 2:
                        StartPageFragment.start(activity, ResourceUtil.getString(R.string.change_start_page));
                        break;
                    case 3:
                        openRedeemPage();
                        break;
                    default:
                        break;
                }
            }
        });

        loadItems();
    }

    private void openRedeemPage() {
        // Results are delivered on the main thread before the page is started, and the
        // subscription is handed to addDisposable.
        addDisposable(UserManager.getInstance().loginAndGetUserId(getContext()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long userId) throws Exception {
                // A result of -1 means no user; throwing inside the RxJava consumer routes the
                // error to the second Consumer, so the page never opens.
                if (userId == -1) {
                    throw new LoginException("login failed");
                }
                WebViewActivity.start(getContext(), "https://assets.example/cbook_h5/redeem/pages/index.html", getString(R.string.exchange));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Failures, including a failed login, are only logged.
                Logger2.logDebug(tag, throwable);
            }
        }));
    }

    private void loadItems() {
        // Clearing first keeps repeated loads from duplicating rows.
        getAdapter().clearItems();
        getAdapter().insertItem(0, new NextItem(ResourceUtil.getString(R.string.auto_buy), true));
        getAdapter().insertItem(1, new NextItem(ResourceUtil.getString(R.string.update_notification), true));
        getAdapter().insertItem(2, new NextItem(getString(R.string.default_start_page), true));
        String flymeModel = FlymeUtils.getModel();
        Logger2.debug(tag, "getFlymeModel : " + flymeModel);
        boolean showFlymeModel = false;
        // With no model string the configured list is never read, so only the channel check can
        // show the row.
        if (!TextUtils.isEmpty(flymeModel)) {
            String[] strings = Config.EXCHANGE_SHOW_MODEL_LIST.getValue().split(",");
            for (String model : strings) {
                // Matching is by substring of each listed entry: for a list "X10,X20 Pro" and
                // model "X20", the second entry contains it and the flag is set.
                if (model.contains(flymeModel)) {
                    showFlymeModel = true;
                }
            }
        }
        // The exchange entry shows on the ZG channel, or on Meizu builds running a listed model
        boolean exchangeItemShow = BuildFlags.isMeizuChannel && showFlymeModel;
        if (ChannelUtil.isMeizuZg() || exchangeItemShow) {
            getAdapter().insertItem(3, new NextItem(ResourceUtil.getString(R.string.exchange), true));
        }
        getAdapter().notifyDataSetChanged();
    }
}
