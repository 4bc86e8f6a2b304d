/*
 * Turns reward-video finish callbacks from AdHelper into a JSON object of completed and error
 * flags for the hybrid layer. It registers on construction and unregisters in onDestroy.
 */
package com.lanrera.zxbook.hybrid.event;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.ad.AdHelper;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoListener;

/*广告事件处理*/
public class RewardVideoEvent extends EventBase implements RewardVideoListener {

    public RewardVideoEvent(){
        AdHelper.getInstance().addRewardVideoListener(this);
    }

    @Override
    public void onDestroy() {
        AdHelper.getInstance().removeRewardVideoListener(this);
        super.onDestroy();
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo info, boolean completed, boolean error) {
        // The RewardVideoAwardInfo argument is not forwarded; only the two booleans reach the
        // page.
        JsonObject object = new JsonObject();
        object.addProperty("completed", completed);
        object.addProperty("error", error);
        onEvent(object);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RewardVideoEvent";
    }
}
