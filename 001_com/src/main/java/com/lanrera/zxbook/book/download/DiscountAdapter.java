/*
 * Shows a book's download options as a RecyclerView list with one row per DiscountItem, and the
 * item's type picks how the row is bound: 1 is a chapter-count tier with an optional discount tip,
 * 2 is non-paid chapters, 3 is a custom chapter selection and 4 is the whole book. bindItem resets
 * the row's shared state, hands the row to the binder for its type, marks the row at
 * selectedPosition as selected, and sets a click that reports the position to the registered
 * listener. The owner sets selectedPosition and selectedCount, but neither setter notifies the
 * adapter, so new values show only once rows are rebound.
 */
package com.lanrera.zxbook.book.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrera.android.util.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountHolder> {
    private List<DiscountItem> items;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row. It starts at 0, so the first row begins selected, and the
     * custom row also checks it to decide whether to show selectedCount.
     */
    private int selectedPosition = 0;
    /**
     * Number of chosen chapters, shown on the custom row only while that row is the selected one.
     */
    private int selectedCount = 0;
    //是否下载完
    boolean allDownloaded;

    public DiscountAdapter(Context context, List<DiscountItem> items, boolean allDownloaded) {
        this.context = context;
        this.items = items;
        this.allDownloaded = allDownloaded;
    }

    @Override
    @NonNull
    public DiscountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    public DiscountHolder inflateHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the RecyclerView itself adds the view to the
        // parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_book_discount, parent, false);
        return new DiscountHolder(view);
    }

    public void bindItem(@NonNull DiscountHolder holder, int position) {
        DiscountItem item = items.get(position);
        // Holders are recycled, so enabled state and tip visibility are reset first. Without this,
        // a row reused from a disabled type-2 item, or from a type-1 item with a hidden tip, would
        // keep that state.
        holder.itemView.setEnabled(true);
        holder.tipView.setVisibility(View.VISIBLE);
        // A type outside 1 to 4 matches no case, so title and tip keep whatever text the recycled
        // view last held.
        switch (item.getType()) {
            case 1:
                bindChapterCountItem(holder, item, position);
                break;
            case 2:
                bindNoDiscountItem(holder, item, position);
                break;
            case 3:
                bindCustomItem(holder, item, position);
                break;
            case 4:
                bindAllItem(holder, item, position);
                break;
        }

        holder.itemView.setSelected(position == selectedPosition);
        // The lambda captures the position at bind time, and the listener receives that index, not
        // the item.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position);
            }
        });
    }

    private void bindChapterCountItem(DiscountHolder holder, DiscountItem item, int position) {
        holder.titleView.setText(ResourceUtil.getFormattedString(R.string.selected_chapters_count, item.chapterSize));
        int discount = item.discountRate;
        // A rate of 100 or more means no discount, so the tip is hidden. A rate such as 85 shows a
        // red tip filled with StringUtil.formatTenths(85).
        if (discount >= 100) {
            holder.tipView.setVisibility(View.GONE);
        } else {
            holder.tipView.setTextColor(context.getResources().getColor(R.color.color_red_100));
            holder.tipView.setVisibility(View.VISIBLE);
            holder.tipView.setText(ResourceUtil.getFormattedString(
                    R.string.discount_desc, StringUtil.formatTenths(discount)));
        }
    }

    private void bindNoDiscountItem(DiscountHolder holder, DiscountItem item, int position) {
        // The row is disabled only in the all-downloaded case. bindItem re-enables it on the next
        // bind.
        if (allDownloaded) {
            holder.itemView.setEnabled(false);
            holder.tipView.setText("已下载");
        } else {
            holder.tipView.setText("全部已购/免费章节");
        }
        holder.titleView.setText("非付费章节");
        holder.tipView.setTextColor(context.getResources().getColor(R.color.color_black_40));
    }

    private void bindCustomItem(DiscountHolder holder, DiscountItem item, int position) {
        holder.titleView.setText("自选章节");
        // Only the selected custom row shows the count: with selectedCount 12 the tip reads
        // "已选12章，点击再选" in red.
        if (selectedPosition == position) {
            holder.tipView.setText(new StringBuilder().append("已选").append(selectedCount).append("章，点击再选").toString());
            holder.tipView.setTextColor(context.getResources().getColor(R.color.color_red_100));
        } else {
            holder.tipView.setText("点击开始选择");
            holder.tipView.setTextColor(context.getResources().getColor(R.color.color_black_40));
        }
    }

    private void bindAllItem(DiscountHolder holder, DiscountItem item, int position) {
        holder.titleView.setText("全本");
        holder.tipView.setText("所有章节");
        holder.tipView.setTextColor(context.getResources().getColor(R.color.color_red_100));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * Returns this so a call can be chained, for example with setSelectedPosition.
     */
    public DiscountAdapter setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the title and tip views of one row layout so that binding does not search the view
     * tree again.
     */
    class DiscountHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView tipView;

        public DiscountHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            tipView = itemView.findViewById(R.id.tv_tip);
        }
    }
}
