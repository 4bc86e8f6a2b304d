/*
 * A ViewPager with three fragment pages, linked to a TabLayout. setupWithViewPager makes the
 * TabLayout take its labels from getPageTitle.
 */
package com.lanrera.zxbook.user.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;

/**
 * Hosts the recharge, consume and expire bill lists as three tabs.
 */
public class CoinBillActivity extends BaseActivity {
    /**
     * Titles in page order. getCount uses the array's length, so an added title adds a page.
     * getItem fills that page with ExpireBillFragment, since every position above 1 maps to it.
     */
    private static final String[] TITLES = {"充值记录", "消费记录", "过期记录"};

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CoinBillActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coin_bill;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the recharge list, 1 the consume list, and any other position
                // the expire list. A new fragment is made each time the adapter asks.
                return position == 0 ? new RechargeBillFragment() : position == 1 ? new ConsumeBillFragment() : new ExpireBillFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    /**
     * Left empty; this screen loads nothing itself.
     */
    @Override
    public void initData() {
    }
}
