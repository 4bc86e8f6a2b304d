/*
 * Binds a GainReadTimeItem to a row with a countdown, a done/target counter and a claim button.
 * Logged out, the button is a login prompt. When all claims are done, it is disabled. Otherwise it
 * is enabled once server time reaches targetTime, or when the countdown reports it is over. Clicks
 * go to the adapter's listener and log a stat, and the exposure stat is logged only once per item.
 */
package com.lanrera.zxbook.book.list.ad;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.config.ReaderAdConfig;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.ServerTimeUtil;
import com.lanrera.zxbook.view.TimeView;

import java.util.HashMap;
import java.util.Map;

public class GainReadTimeViewHolder extends BaseViewHolder<GainReadTimeItem> {
    @BindView(R.id.timer)
    TimeView mTimeView;
    @BindView(R.id.tv_count)
    TextView mTvCount;
    @BindView(R.id.btn_gain_free_read_time)
    TextView mBtnGainFreeReadTime;

    public GainReadTimeViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected void bindItem(final GainReadTimeItem item, int position) {
        mTimeView.setExcludeSpace(true);
        // Logged-out users see 0 as done, e.g. finished 2 and target 3 shows "0/3" logged out and
        // "2/3" logged in.
        String text = (item.loggedIn ? item.finishedCount : 0) + "/" + item.targetCount;
        mTvCount.setText(text);
        if (item.loggedIn) {
            long serverTime = ServerTimeUtil.getServerTime();
            mTimeView.setJet(serverTime);
            mTimeView.setTargetTime(item.targetTime);
            if (item.finishedCount >= item.targetCount) {
                mBtnGainFreeReadTime.setEnabled(false);
                mBtnGainFreeReadTime.setText("今日已领完");
                mTimeView.setOnCountDownOverListener(null);
                mBtnGainFreeReadTime.setTextColor(ResourceUtil.getColor3(R.color.color_black_20));
            } else {
                mBtnGainFreeReadTime.setTextColor(ResourceUtil.getColor3(R.color.color_red_100));
                // Enabled at once if the server clock is already at or past targetTime; otherwise
                // the listener below enables it when the countdown ends.
                mBtnGainFreeReadTime.setEnabled(serverTime >= item.targetTime);
                mBtnGainFreeReadTime.setText(ReaderAdConfig.GAIN_READ_TIME_BTN_TEXT.getValue());
                mTimeView.setOnCountDownOverListener(() -> mBtnGainFreeReadTime.setEnabled(true));
            }
        } else {
            // Both times are set to 0 rather than keeping values from an earlier bind of this
            // holder.
            mTimeView.setJet(0);
            mTimeView.setTargetTime(0);
            mBtnGainFreeReadTime.setTextColor(ResourceUtil.getColor3(R.color.color_red_100));
            mBtnGainFreeReadTime.setText("请先登录");
            mBtnGainFreeReadTime.setEnabled(true);
        }

        Map<String, String> map = new HashMap<>();
        map.put("is_login", String.valueOf(item.loggedIn));
        mBtnGainFreeReadTime.setOnClickListener(v -> {
            dispatchClick(ItemClickListener.ItemAction.GAIN_FREE_READ_TIME, item, position);
            StatsUtils.logEvent("click_gain_free_read_time", "choiceness", map);
        });

        // The flag lives on the item, so binding the same item again after scrolling does not log
        // the exposure twice.
        if (!item.exposed) {
            StatsUtils.onEvent("gain_free_read_time_exposed", "choiceness", map);
            item.exposed = true;
        }
    }
}
