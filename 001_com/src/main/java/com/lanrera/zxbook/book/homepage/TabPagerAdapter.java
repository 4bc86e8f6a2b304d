package com.lanrera.zxbook.book.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.a.a.c_2;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final c_2 pageList;
    private final SparseArrayCompat<Fragment> fragments;

    /**
     * The cache is sized to the page count at construction, but SparseArrayCompat grows if
     * positions exceed it.
     */
    public TabPagerAdapter(FragmentManager fm, c_2 pages) {
        super(fm);

        this.pageList = pages;
        fragments = new SparseArrayCompat<>(pages.size());
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each position builds its fragment once and reuses it afterwards; entries are never
        // removed from the cache, not even in destroyItem.
        Fragment fragment = getFragment(position);
        if (fragment != null) {
            return fragment;
        }

        fragment = getTabItem(position).a(pageList.a(), position);
        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabItem(position).a();
    }

    @Override
    public float getPageWidth(int position) {
        return getTabItem(position).b();
    }

    private Fragment getFragment(int position) {
        return fragments.get(position);
    }

    private com.ogaclejapan.smarttablayout.a.a.a_2 getTabItem(int position) {
        return pageList.get(position);
    }
}
