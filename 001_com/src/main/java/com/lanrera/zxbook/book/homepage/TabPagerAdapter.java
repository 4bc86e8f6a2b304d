/*
 * Feeds a ViewPager from a FragmentPagerItems list. The page count, titles and page widths all
 * come straight from the item at each position. Fragments are created on demand through that
 * item's instantiate call, using the list's context. Each created fragment is kept in a
 * SparseArrayCompat keyed by position, so repeated getItem calls return the same instance until
 * destroyItem drops the entry and hands off to the state adapter's own teardown.
 */
package com.lanrera.zxbook.book.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final FragmentPagerItems pageList;
    private final SparseArrayCompat<Fragment> fragments;

    /**
     * pages is held by reference, so getCount follows its size; the cache is given the page count
     * only as its starting capacity.
     */
    public TabPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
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
        // Each position builds its fragment once and reuses it afterwards; entries are
        // removed from the cache in destroyItem.
        Fragment fragment = getFragment(position);
        if (fragment != null) {
            return fragment;
        }

        fragment = getTabItem(position).instantiate(pageList.getContext(), position);
        fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super so that a later getItem for this position instantiates
        // a fresh fragment instead of returning the destroyed one.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getTabItem(position).getTitle();
    }

    @Override
    public float getPageWidth(int position) {
        // The width comes from the pager item and is the fraction of the pager's width that this
        // page takes up.
        return getTabItem(position).getWidth();
    }

    private Fragment getFragment(int position) {
        return fragments.get(position);
    }

    private FragmentPagerItem getTabItem(int position) {
        return pageList.get(position);
    }
}
