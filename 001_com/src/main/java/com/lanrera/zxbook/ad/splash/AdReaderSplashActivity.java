/*
 * Shows a splash ad for the reader and reports whether it was seen. The figures of an ad strategy
 * stage travel through the intent, are read back in parseIntent, and end up in the event bean that
 * tags the base class's ad request. When the ad is exposed the activity sets RESULT_OK, so the
 * caller, which starts it for a result, can tell a shown ad from one that never appeared.
 */
package com.lanrera.zxbook.ad.splash;

import android.app.Activity;
import android.content.Intent;

import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.ad.AdStrategyBean;

public class AdReaderSplashActivity extends BaseAdSplashActivity {

    private long strategyId;
    private int stageIndex;
    private int stageHasExposed;
    private int stageTotalExposed;

    /**
     * Rules are passed as null, so the base class goes on only because a position code is given.
     * overridePendingTransition(0, 0) opens the splash with no animation.
     */
    public static void start(Activity activity, String pageName, AdStrategyBean.Strategy.Stage stage,
                             PositionCode positionCode, int requestCode) {
        Intent intent = new Intent(activity, AdReaderSplashActivity.class);
        intent.putExtra("strategy_id", stage.strategyId);
        intent.putExtra("stage_index", stage.stageIndex);
        // When stage.index is false, -1 is sent instead of the exposed count, the same value
        // parseIntent falls back to for a missing extra.
        intent.putExtra("stage_has_exposed", stage.index ? stage.hasExposed : -1);
        intent.putExtra("stage_total_exposed", stage.totalExposed);
        putSplashExtras(intent, null, positionCode, pageName);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected boolean parseIntent(Intent intent) {
        // Each missing extra becomes -1, and this method always returns true, so the base class
        // never stops here.
        strategyId = intent.getLongExtra("strategy_id", -1);
        stageIndex = intent.getIntExtra("stage_index", -1);
        stageHasExposed = intent.getIntExtra("stage_has_exposed", -1);
        stageTotalExposed = intent.getIntExtra("stage_total_exposed", -1);
        return true;
    }

    @Override
    protected void onExposed() {
        setResult(RESULT_OK);
    }

    @Override
    protected EventBean createEventBean(String pageName) {
        return new EventBean.Builder()
                .pageName(pageName)
                .strategyId(strategyId)
                .stage(stageIndex)
                .stageHasExposed(stageHasExposed)
                .stageTotalExposed(stageTotalExposed)
                .build();
    }

    @Override
    protected int getBottomImageRes() {
        return R.drawable.zx_bg_ad_splash_bottom;
    }

}
