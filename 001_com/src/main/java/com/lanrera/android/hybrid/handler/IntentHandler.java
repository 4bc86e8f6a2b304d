/*
 * Starts activities and services and sends broadcasts from intent URI strings. Each method hands
 * the attached activity and the string to IntentUtils and passes back its boolean result.
 * handleIntentUriJson works differently: it first turns JSON text into an IntentUriBean with Gson.
 * It then gives that bean, together with the webView, to IntentUtils.handleIntentUri. The class
 * holds no state, so the activity, and for handleIntentUriJson also the webView, must already be
 * set on the base handler.
 */
package com.lanrera.android.hybrid.handler;

import com.google.gson.Gson;
import com.lanrera.android.hybrid.data.IntentUriBean;
import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.utils.IntentUtils;

public class IntentHandler extends AbstractHandler {

    @HandlerMethod
    public boolean startTaskActivity(@ParamName(value = "intentUri") String intentUri,
                                     @ParamName(value = "compaignType") int compaignType,
                                     @ParamName(value = "compaignParam") String compaignParam,
                                     @ParamName(value = "actionType") int actionType) {
        // The campaign type, campaign parameter and action type are passed unchanged for
        // IntentUtils to use together with the URI.
        return IntentUtils.startActivityWithCampaign(activity, intentUri, compaignType, compaignParam, actionType);
    }

    @HandlerMethod
    public boolean startActivity(@ParamName(value = "intentUri") String intentUri) {
        return IntentUtils.startActivity(activity, intentUri);
    }

    @HandlerMethod
    public boolean startActivityForResult(@ParamName(value = "intentUri") String intentUri,
                                          @ParamName(value = "requestCode") int requestCode) {
        // requestCode is handed back with the result to the activity's onActivityResult. The
        // caller must therefore use a code that the activity can tell apart from its other
        // requests.
        return IntentUtils.startActivityForResult(activity, intentUri, requestCode);
    }

    @HandlerMethod
    public boolean startService(@ParamName(value = "intentUri") String intentUri) {
        return IntentUtils.startService(activity, intentUri);
    }

    @HandlerMethod
    public boolean sendBroadcast(@ParamName(value = "intentUri") String intentUri) {
        return IntentUtils.sendBroadcast(activity, intentUri);
    }

    @HandlerMethod
    public boolean sendLocalBroadcast(@ParamName(value = "intentUri") String intentUri) {
        return IntentUtils.sendLocalBroadcast(activity, intentUri);
    }

    @HandlerMethod
    public void handleIntentUriJson(@ParamName(value = "intentUriJson") String intentUriJson) {
        // Starts as null so that a parse failure still reaches handleIntentUri, with a null bean.
        IntentUriBean intentUriBean = null;
        try {
            // Gson also returns null for a null or empty input string, which likewise leads to a
            // null bean.
            intentUriBean = new Gson().fromJson(intentUriJson, IntentUriBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        IntentUtils.handleIntentUri(activity, webView, intentUriBean);
    }

    @Override
    public final String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.IntentHandler";
    }
}
