/*
 * Hosts one fragment under a shared title bar, choosing the fragment class from the intent's
 * "type" extra. At view setup the intent sets the title text and alignment, the extras bundle is
 * passed to the chosen fragment, and the back button finishes the activity. Before finishing, a
 * hosted PhoneGrantFragment has notifyCancelUnlessLoggedIn called on it.
 */
package com.lanrera.zxbook.book;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.ad.task.AdTaskFragment;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.book.bookstore.filter.ExpandFilterFragment;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.user.account.LoginFragment;
import com.lanrera.zxbook.user.account.phone.PhoneGrantFragment;
import com.lanrera.zxbook.user.feedback.MyFeedbackFragment;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.zxbook.user.purchase.PurchasedBookFragment;
import com.lanrera.zxbook.user.setting.AutoBuyFragment;
import com.lanrera.zxbook.user.setting.NotificationFragment;
import com.lanrera.zxbook.user.setting.SettingFragment;
import com.lanrera.zxbook.user.setting.StartPageFragment;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;

public class TitleActivity extends SwipeBackActivity {
    /**
     * Static lookup from type strings to fragment classes. Several keys share a class, such as
     * login and switch_account or the three phone keys, and the fragment receives the full extras,
     * type included.
     */
    static HashMap<String, Class<? extends BaseFragment>> fragmentClasses = new HashMap<>();

    static {
        fragmentClasses.put("my_feedback", MyFeedbackFragment.class);
        fragmentClasses.put("booklist", BookListFragment.class);
        fragmentClasses.put("auto_buy", AutoBuyFragment.class);
        fragmentClasses.put("default_start_page", StartPageFragment.class);
        fragmentClasses.put("setting", SettingFragment.class);
        fragmentClasses.put("notification", NotificationFragment.class);
        fragmentClasses.put("purchased_book", PurchasedBookFragment.class);
        fragmentClasses.put("login", LoginFragment.class);
        fragmentClasses.put("switch_account", LoginFragment.class);
        fragmentClasses.put("phone_switch_account", PhoneGrantFragment.class);
        fragmentClasses.put("phone_login", PhoneGrantFragment.class);
        fragmentClasses.put("phone_bind", PhoneGrantFragment.class);
        fragmentClasses.put("feedback_chat", FeedbackChatFragment.class);
        fragmentClasses.put("contidition_query", ExpandFilterFragment.class);
        fragmentClasses.put("read_task", AdTaskFragment.class);
    }

    @BindView(R.id.title_view)
    CommonTitleView mTitleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_commontitle;
    }

    @Override
    public void onInitFinished() {

    }

    @Override
    public void initView(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        handleIntent(intent);
    }

    public CommonTitleView getTitleView() {
        return mTitleView;
    }

    protected void handleIntent(Intent intent) {
        if (intent != null) {
            String title = intent.getStringExtra("title");
            // title_left defaults to false, which keeps the title's default alignment.
            if (intent.getBooleanExtra("title_left", false)) {
                mTitleView.alignTitleLeft();
            }
            // A null or empty title is shown as an empty string.
            mTitleView.setTitle(TextUtils.isEmpty(title) ? "" : title);
            Bundle argument = intent.getExtras();
            // Without extras an empty bundle is used, so type is null, no key matches and only the
            // title bar is shown.
            if (argument == null) {
                argument = new Bundle();
            }
            String type = argument.getString("type");
            BaseFragment fragment = null;
            if (fragmentClasses.containsKey(type)) {
                fragment = BaseFragment.createFragment(argument, fragmentClasses.get(type));
            }
            if (fragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, fragment);
                // commitAllowingStateLoss does not throw if the activity state was already saved;
                // the added fragment may then be lost on restore.
                ft.commitAllowingStateLoss();
            }

            // The title bar's back control goes through finish, so it gets the same
            // PhoneGrantFragment handling as any other finish.
            mTitleView.setBackListener(view -> finish());
        }
    }

    @Override
    public void finish() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The container holds the fragment added in handleIntent, so this finds it when it is a
        // PhoneGrantFragment.
        if (fragment instanceof PhoneGrantFragment) {
            ((PhoneGrantFragment) fragment).notifyCancelUnlessLoggedIn();
        }
        super.finish();
    }
}
