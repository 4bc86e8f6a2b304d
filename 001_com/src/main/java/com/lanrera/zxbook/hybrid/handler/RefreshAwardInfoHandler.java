/*
 * Takes an award gain sent by the web page as JSON, applies it to AdAwardManager, and then pushes
 * the manager's cached award to its listeners.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardGainBean;
import com.lanrera.zxbook.user.award.AdAwardManager;

public class RefreshAwardInfoHandler extends AbstractHandler {

    static final String HANDLER_KEY = "com.lanrera.zxbook.hybrid.handler.RefreshAwardInfoHandler";

    @HandlerMethod
    public void saveAwardInfo(@ParamName(value = "awardInfoJson") String awardInfoJson) {
        // The bean is passed on exactly as JsonUtil returns it, with no check before applyGain.
        AdAwardGainBean gainBean = JsonUtil.fromJson(awardInfoJson,AdAwardGainBean.class);
        AdAwardManager.getInstance().applyGain(gainBean);
        // The cached award is read only after applyGain, so listeners are notified with the state
        // that already includes the new gain.
        AdAwardBean awardBean = AdAwardManager.getInstance().getCachedAward();
        AdAwardManager.getInstance().notifyListeners(awardBean);
    }

    @Override
    public String getHandlerKey() {
        return HANDLER_KEY;
    }
}
