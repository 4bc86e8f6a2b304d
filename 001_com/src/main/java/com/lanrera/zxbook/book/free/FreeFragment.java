/*
 * Builds the free-books screen. The layout is padded below the status bar, the search button is
 * wired up, and one BookListFragment is embedded in the container. A "free" page exposure is
 * reported each time the screen becomes visible, either through a visibility hint or by being
 * unhidden.
 */
package com.lanrera.zxbook.book.free;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ScreenUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;

import java.util.ArrayList;

/**
 * 免费书籍列表
 */
public class FreeFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_free;
    }

    @Override
    public void initViews(View view) {
        // Top padding equal to the status bar height keeps the content below the status bar.
        view.setPadding(0, ScreenUtil.getStatusBarHeight(activity), 0, 0);
        //搜索按钮
        view.findViewById(R.id.iv_search).setOnClickListener(this::openSearch);
        FragmentManager fm = getChildFragmentManager();
        String freeName = ResourceUtil.getString(R.string.free);

        // The list is committed at once with commitNowAllowingStateLoss, so it is already attached
        // when the next line marks it visible to the user.
        BookListFragment fragment = BookListFragment.newInstance(2, freeName, false, new ArrayList<>());
        fm.beginTransaction()
                .replace(R.id.container, fragment, freeName)
                .commitNowAllowingStateLoss();
        fragment.setUserVisibleHint(true);
        StatusBarUtils.setStatusBarMode(activity, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatsUtils.pageExposedWithoutProps("free");
            // The status bar mode is set again each time the screen is unhidden, because other
            // screens may have changed it.
            StatusBarUtils.setStatusBarMode(activity, true);
        }
    }

    /**
     * Left empty: this fragment fetches nothing itself, and its only content is the child list
     * added in initViews.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.pageExposedWithoutProps("free");
        }
    }

    public void openSearch(View v) {
        SearchActivity.start(v.getContext());
    }
}
