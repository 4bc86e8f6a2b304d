/*
 * Shows a ranking page as a horizontal tab strip above a horizontal, start-snapping list of
 * ranking cards, and keeps the selected tab in step with the visible card. Tapping a tab selects
 * it and scrolls the cards to the same index. When a card scroll comes to rest, the first visible
 * card's index becomes the selected tab. Both paths go through selectTab, which rewrites every
 * tab's selected flag and refreshes the whole tab list. Binding a page resets to the first tab and
 * to the start of both lists.
 */
package com.lanrera.zxbook.book.list.rank;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemAdapter;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.book.list.StartSnapHelper;
import com.lanrera.zxbook.book.list.f.SpaceItemModel;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.List;

/**
 * 基本支持横向滑动的榜单卡片
 */
public class RankTabsViewHolder extends BaseViewHolder<RankingPage> {

    private RecyclerView tabList;
    private RecyclerView cardList;
    private final ItemAdapter cardAdapter;
    private final ItemAdapter tabAdapter;
    private final LinearLayoutManager cardLayoutManager;

    /**
     * Shared index into tabs and cards. Each bind starts again from the first tab.
     */
    private int selectedTab = 0;
    /**
     * Pixel sizes, read once from dimension resources in the constructor.
     */
    private int lastCardSpacing;
    private int cardSpacing;
    private int tabSpacing;
    /**
     * selectTab reads this list, so it is only valid after bindItem has run.
     */
    private List<TabItem> tabs;

    public RankTabsViewHolder(View itemView) {
        super(itemView);
        tabList = itemView.findViewById(R.id.tab_list);
        tabList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        tabAdapter = new ItemAdapter();
        tabList.setAdapter(tabAdapter);

        cardList = itemView.findViewById(R.id.card_list);
        cardLayoutManager = new LinearLayoutManager(itemView.getContext());
        cardLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        cardList.setLayoutManager(cardLayoutManager);
        StartSnapHelper startSnapHelper = new StartSnapHelper(Gravity.START);
        startSnapHelper.attachToRecyclerView(cardList);
        cardAdapter = new ItemAdapter();
        cardList.setAdapter(cardAdapter);

        lastCardSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_8);
        cardSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_6);
        tabSpacing = ResourceUtil.getDimensionPixelSize(R.dimen.distance_1);
        cardList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checked only once scrolling stops, so the tab does not change mid-fling; e.g.
                // coming to rest with card 2 first visible selects tab 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstVisibleItemPosition = cardLayoutManager.findFirstVisibleItemPosition();
                    // Skipping an equal index avoids refreshing the tab list and scrolling again
                    // when the user lands on the current card.
                    if (firstVisibleItemPosition != selectedTab) {
                        selectTab(firstVisibleItemPosition);
                    }
                }
            }
        });
        tabAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemAction(ItemAction action, Object item, int position) {
                // Only plain item clicks select a tab; the position is the tab's index, which also
                // serves as the card index.
                if (action == ItemAction.ACTION_ITEM_CLICK) {
                    selectTab(position);
                }
            }
        });
    }

    @Override
    protected void bindItem(RankingPage item, int position) {
        item.statistics.expose();
        selectedTab = 0;
        tabs = item.tabs;
        for (int i = 0; i < tabs.size(); i++) {
            // Selection is stored on the shared TabItem objects, and TabViewHolder reads it when
            // binding.
            tabs.get(i).selected = i == selectedTab;
        }
        tabList.scrollToPosition(0);
        cardList.scrollToPosition(0);
        tabAdapter.clearItems();
        tabAdapter.setItems(tabs);
        tabAdapter.notifyDataSetChanged();

        for (int i = 0, n = item.sections.size(); i < n; i++) {
            RankSection rankCard = item.sections.get(i);
            cardAdapter.addItem(rankCard);
            SpaceItemModel spaceItemModel = new SpaceItemModel();
            spaceItemModel.width = i == n - 1 ? lastCardSpacing : cardSpacing;
            spaceItemModel.height = tabSpacing;
            cardAdapter.addItem(spaceItemModel);
        }

        cardAdapter.clearItems();
        cardAdapter.setItems(item.sections);
        cardAdapter.notifyDataSetChanged();
    }

    private void selectTab(int selectedTab) {
        this.selectedTab = selectedTab;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).selected = this.selectedTab == i;
        }
        // The card at the tab's index is scrolled into view, so tab index and card position must
        // stay aligned.
        cardList.scrollToPosition(this.selectedTab);
        // The tab list is reset and fully refreshed, rather than updating only the two tabs that
        // changed.
        tabAdapter.clearItems();
        tabAdapter.setItems(tabs);
        tabAdapter.notifyDataSetChanged();
    }
}
