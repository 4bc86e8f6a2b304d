/*
 * Row with a title, a countdown timer and two click targets, the view-more text and the arrow,
 * which both open the bound item's url through UriRouter. Binding reports the optional exposure,
 * stores the item for the click handler, and sets and starts the timer; recycling stops it.
 */
package com.lanrera.zxbook.book.list.g;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.book.widget.TimerView;
import com.lanrera.zxbook.common.router.UriRouter;

public class CountdownHolder extends BaseViewHolder<CountdownLinkItemModel> implements View.OnClickListener {
    private TextView titleView;
    private TimerView timerView;
    private CountdownLinkItemModel boundItem;

    public CountdownHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_name);
        timerView = (TimerView) itemView.findViewById(R.id.timer_view);
        TextView viewMoreView = (TextView) itemView.findViewById(R.id.tv_view_more);
        ImageView arrowView = (ImageView) itemView.findViewById(R.id.iv_arrow);
        viewMoreView.setOnClickListener(this);
        arrowView.setOnClickListener(this);
    }

    @Override
    protected void bindItem(CountdownLinkItemModel item, int position) {
        if (item.exposure != null) {
            item.exposure.expose();
        }
        // onClick reads the url from this field, so clicks depend on a bind having happened.
        this.boundItem = item;
        titleView.setText(item.title);
        timerView.setTime(item.countdownMillis);
        timerView.start();
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // Balances the start() call made in bindItem.
        timerView.stop();
    }

    @Override
    public void onClick(View v) {
        UriRouter.handleUri(v.getContext(), Uri.parse(boundItem.url));
    }
}
