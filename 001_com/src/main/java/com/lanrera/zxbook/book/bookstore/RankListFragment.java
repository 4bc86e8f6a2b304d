/*
 * Shows a vertical list of ranked books that the parent SideListFragment supplies through setData.
 * Tapping any row opens that book's detail screen, and each new list scrolls back to the top.
 */
package com.lanrera.zxbook.book.bookstore;

import android.view.View;

import com.lanrera.android.util.AppHelper;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.arch.RecyclerFragment;
import com.lanrera.zxbook.base.arch.ViewHolderFactory;
import com.lanrera.zxbook.book.detail.BookDetailActivity;
import com.lanrera.zxbook.utils.ScreenUtil;

import java.util.List;

/*
 * 排行列表
 **/
public class RankListFragment extends RecyclerFragment
{


    @Override
    public void initViews(View view) {
        super.initViews(view);
        ViewHolderFactory
                .getInstance()
                .register(RankListItem.class, R.layout.item_bookstore_rank_list, BookStoreRankListViewHolder.class);
        getRecyclerView().setPadding(0, ScreenUtil.dpToPx(activity, 2.0F), 0, 0);
        // This call sets the final padding: 2dp at the top and at the bottom, converted for the
        // screen density, with none on the sides.
        getRecyclerView().setPadding(0, DeviceUtils.dpToPx(AppHelper.getContext(), 2.0F), 0, DeviceUtils.dpToPx(AppHelper.getContext(), 2.0F));
    }

    @Override
    public void onItemAction(ItemClickListener.ItemAction action, Object data, int position) {
        // Every action is handled the same way, so each row in this list must be a RankListItem
        // for the cast to succeed.
        RankListItem rankListModuleItem = ((RankListItem) data);
        // The string "RankListFragment" goes to the detail screen as the source of the visit.
        BookDetailActivity.start(activity, rankListModuleItem.bookId, "RankListFragment");
    }

    @Override
    public void setData(List<? extends ArchItem> data) {
        super.setData(data);
        // Each new ranking starts from its first row, not from the offset of the list it replaced.
        getRecyclerView().smoothScrollToPosition(0);
    }
}
