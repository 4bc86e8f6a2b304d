/*
 * Gives the web page the rule configs for two ad positions, the reward-video watch cooldown, and
 * whether welfare coins are supported on this device. Each answer is read from its singleton or
 * checker at call time and passed through the response callback.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.ad.base.config.AdConfigManager;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoLimiter;
import com.lanrera.zxbook.base.config.DeviceSupportChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 向H5提供激励视频相关配置
 */
public class RewardVideoConfigHandler extends AbstractHandler {

    @HandlerMethod
    public void getRewardVideoConfigs(@ResponseParam HandlerMethodInfo.ResponseCallback responseCallback) {
        // The list is built in a fixed order, reward_video first and then credit_earn. Any
        // position without a config is skipped, so the page can receive zero, one or two rules.
        List<AdRuleConfig> result = new ArrayList<AdRuleConfig>();
        AdRuleConfig rule = AdConfigManager.getInstance().getAdRuleConfig(PositionCode.reward_video);
        if (rule != null) {
            result.add(rule);
        }
        rule = AdConfigManager.getInstance().getAdRuleConfig(PositionCode.credit_earn);
        if (rule != null) {
            result.add(rule);
        }
        Logger2.debug("RewardVideoConfigHandler", "RewardVideoConfigHandler --- getRewardVideoConfigs()");
        // The callback is used without a null check, unlike RechargeHandler, so this method relies
        // on the bridge always supplying one.
        responseCallback.respond(result);
    }

    @HandlerMethod
    public void getLastRewardVideoTime(@ResponseParam  HandlerMethodInfo.ResponseCallback responseCallback) {
        // Passes through whatever getWatchCooldown returns, with no conversion.
        responseCallback.respond(RewardVideoLimiter.getInstance().getWatchCooldown());
    }

    @HandlerMethod
    public void isSupportWelfareCoin(@ResponseParam HandlerMethodInfo.ResponseCallback responseCallback) {
        responseCallback.respond(DeviceSupportChecker.isWelfareCoinSupported());
    }

    @Override
    public String getHandlerKey() {
        // The key is this literal string, not the class name, so any lookup of this handler must
        // use exactly this text.
        return "com.lanrera.zxbook.common.hybrid.handler.RewardVideoConfigHandler";
    }

}
