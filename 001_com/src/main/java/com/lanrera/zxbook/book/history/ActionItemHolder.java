/*
 * Binds one row of a selectable book list. The constructor nests the shared column-item layout
 * under a selection overlay and a checkbox. onBind fills the book fields from the row's params,
 * then shows or hides the overlay according to the row's action-mode flag. Row clicks, long
 * presses and taps on the overlay all go to the holder's click listener with different actions, so
 * the owning screen decides whether a tap opens the book or toggles selection.
 */
package com.lanrera.zxbook.book.history;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.img.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.homepage.HomePageItem;
import com.lanrera.zxbook.utils.NumberFormatUtil;
import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActionItemHolder extends BaseViewHolder<BookActionItem> {
    private StrokeImageView coverImage;
    private final View actionLayer;
    private CheckBox checkBox;
    private TextView nameText;
    private TextView descText;
    private CornerMarkView markView;
    private TextView timeText;
    private TextView categoryText;

    public ActionItemHolder(View itemView) {
        super(itemView);
        ViewGroup group = (ViewGroup) findViewById(R.id.action_root);
        // Looked up before the column layout is inserted, because that layout also contains a view
        // with this id, and once it is added at index 0 its view would be found first.
        actionLayer = findViewById(R.id.cover);
        checkBox = (CheckBox) findViewById(R.id.cb_action);
        LayoutInflater layoutInflater = LayoutInflater.from(itemView.getContext());

        View child = layoutInflater.inflate(R.layout.item_home_column_item, group, false);
        // Index 0 puts the content beneath the overlay and checkbox already in the group, so those
        // draw on top of it.
        group.addView(child,0);

        coverImage = (StrokeImageView) child.findViewById(R.id.cover);
        nameText = (TextView) child.findViewById(R.id.tv_name);
        descText = (TextView) child.findViewById(R.id.tv_desc);
        markView = (CornerMarkView) child.findViewById(R.id.tv_mark);
        timeText = (TextView) child.findViewById(R.id.tv_time);
        categoryText = (TextView) child.findViewById(R.id.tv_category_and_word_counts);
    }

    @Override
    protected void onBind(BookActionItem item, int pos) {
        Logger2.info("BookListActionHolder", "onBind: pos: " + pos + " item: " + item);
        bindContent(item, pos);

        // In action mode the overlay covers the row and takes its taps, reporting
        // ACTION_ITEM_CLICK instead of the row's own click.
        if(item.isActionMode()){
            actionLayer.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isSelected());
            actionLayer.setOnClickListener(v ->
                    getClickListener().onItemAction(ItemClickListener.ItemAction.ACTION_ITEM_CLICK, item, pos)
                    );
        }else{
            actionLayer.setVisibility(View.GONE);
            checkBox.setVisibility(View.GONE);
        }
    }

    private void bindContent(BookActionItem item, int pos) {
        HomePageItem.HomePageItemParams params = item.getItem();
        // 上报曝光事件
        if (params.statInfo != null) {
            // The exposed flag lives on the params object, so each item is reported only once even
            // when its row is bound again after scrolling.
            if (!params.statInfo.exposed) {
                StatsUtils.reportItemExposedAt(params.statInfo, pos,params.name,params.id);
                params.statInfo.exposed = true;
            }
        }

        StringBuilder builder = new StringBuilder();
        List<String> tips = new ArrayList<>();
        if(!TextUtils.isEmpty(params.extra)){
            tips.add(params.extra);
        }

        if(params.position > 0){
            tips.add(NumberFormatUtil.formatCount(params.position));
        }
        // Joins the tips with a middle dot between them and none after the last: tips "A" and "B"
        // give "A·B", a single tip stands alone, and no tips leave the text empty.
        for(int idx = 0;idx < tips.size();idx++){
            String tip = tips.get(idx);
            if(idx != tips.size() -1){
                tip += "·";
            }
            builder.append(tip);
        }

        categoryText.setText(builder);

        //标签
        if(!TextUtils.isEmpty(params.description)){
            markView.setTip(params.description);
            markView.setVisibility(View.VISIBLE);
        }else{
            markView.setVisibility(View.GONE);
        }

        nameText.setText(params.name);
        descText.setText(params.coverUrl);
        ImageUtils.loadUrlWithRadius(itemView.getContext(), coverImage, params.author, 4);

        // A nonzero bookListId is read as epoch milliseconds and shown as year-month-day
        // hour:minute.
        if(params.bookListId != 0){
            SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            String dateTime = simpleDateFormat.format(new Date(params.bookListId));
            timeText.setText(dateTime);
        }

        //  绑定事件
        itemView.setOnClickListener(v -> {
            ItemClickListener listener = getClickListener();
            if (listener != null) {
                listener.onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_CLICK, item, pos);
            }
        });

        itemView.setOnLongClickListener(v -> {
            ItemClickListener listener = getClickListener();
            if (listener != null) {
                listener.onItemAction(ItemClickListener.ItemAction.COMMON_ITEM_LONG_CLICK, item, pos);
            }

            // Returning true consumes the long press, so no ordinary click fires after it.
            return true;
        });
    }
}
