/*
 * Binds the continue-reading row: it logs the exposure once per item, and on click it logs the
 * click and dispatches the CHAPTER_CONTINUE_READ action with the item and position.
 */
package com.lanrera.zxbook.ad.task;

import android.view.View;

import com.lanrera.zxbook.base.arch.BaseViewHolder;
import com.lanrera.zxbook.base.arch.ItemClickListener;
import com.lanrera.zxbook.base.stat.StatsUtils;

import java.util.HashMap;
import java.util.Map;

public class ChapterContinueReadViewHolder extends BaseViewHolder<AdTaskExposureData> {

    public ChapterContinueReadViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void bind(AdTaskExposureData item, int position) {
        Map<String, String> prop = new HashMap<>();
        // The flag lives on the item, so rebinding the same item after scrolling does not log the
        // exposure again.
        if (!item.exposed) {
            StatsUtils.onEvent("chapter_ad_continue_read_exposed", "read_chapter_ad", prop);
            item.exposed = true;
        }

        // The listener is replaced on each bind so that it carries the current item and position.
        itemView.setOnClickListener(v -> {
            StatsUtils.onEvent("chapter_ad_continue_read_click", "read_chapter_ad", new HashMap<>());
            dispatchClick(ItemClickListener.ItemAction.CHAPTER_CONTINUE_READ, item, position);
        });
    }
}
