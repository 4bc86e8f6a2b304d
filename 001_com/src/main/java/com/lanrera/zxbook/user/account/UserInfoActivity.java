/*
 * Full-screen host for UserFragment with no title bar and swipe-back turned off. It adds the
 * fragment once into R.id.container and closes with a slide-out animation.
 */
package com.lanrera.zxbook.user.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class UserInfoActivity extends SwipeBackActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }

    @Override
    public void onExtraSetup() {

    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        getSwipeBackLayout().setEdgeTrackingEnabled(2);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        BaseFragment fragment = BaseFragment.createFragment(savedInstanceState, UserFragment.class);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.container, fragment);
        // Commits even if state was already saved, accepting that the add may be lost in that
        // case.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(); 0 gives the activity underneath no enter animation.
        overridePendingTransition(0, R.anim.activity_close_from_right);
    }
}
