/*
 * Shows three start-page choices and stores the tapped row's position as the default start page.
 * refreshList rebuilds the rows from the stored value each time. The click listener writes the new
 * position, then rebuilds, so the check mark moves to the tapped row without a reload from
 * elsewhere.
 */
package com.lanrera.zxbook.user.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.BaseFragment;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.TitleActivity;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartPageFragment extends BaseFragment {

    @BindView(R.id.listview)
    RecyclerView mListview;

    private ItemAdapter adapter;


    /**
     * Launches TitleActivity with the given title and a "type" extra of "default_start_page".
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, TitleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", "default_start_page");
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_default_start_page;
    }

    @Override
    public void initViews(View view) {
        ViewHolderFactory.getInstance().register(CheckableItem.class, R.layout.item_default_start_page,
                StartPageViewHolder.class);
        StatsUtils.pageExposedWithoutProps("default_start_page");
    }

    @Override
    public void loadData() {
        adapter = new ItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object item, int position) {
                Map<String, String> props = new HashMap<>();
                props.put("position", String.valueOf(position));
                StatsUtils.logEvent("start_page_choice_click", "default_start_page", props);
                // The adapter position is stored as-is, which ties the saved value to the row
                // order in refreshList: 0, 1 or 2.
                PreferenceUtil.putInt("default_start_page", position);
                refreshList();
            }
        });
        mListview.setAdapter(adapter);
        mListview.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshList();
    }

    private void refreshList() {
        int position = PreferenceUtil.getInt("default_start_page");
        // A stored -1 is read as choice 1. Any other value outside 0 to 2 leaves no row checked,
        // because each row compares against one fixed index.
        if (position == -1) {
            position = 1;
        }
        List<ArchItem> lists = new ArrayList<>();
        // Rows must stay in this order, since the index each is built for is the value saved when
        // it is tapped. Reordering them would change the meaning of values already stored.
        lists.add(new CheckableItem("默认进入书架", position == 0));
        lists.add(new CheckableItem("首次启动进入精选", position == 1));
        lists.add(new CheckableItem("默认进入精选", position == 2));
        adapter.clearItems();
        adapter.addItems(lists);
        adapter.notifyDataSetChanged();
    }
}
