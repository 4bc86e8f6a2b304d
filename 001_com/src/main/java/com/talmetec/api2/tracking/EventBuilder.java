/*
 * Builds and posts one tracking event to the configured log server. A factory sets the request id,
 * source, error and optional ad data. Extra pairs or JSON added through the Appender methods all
 * end up in BaseAppender's values. send then appends the standard fields and posts the collected
 * values.
 */
package com.talmetec.api2.tracking;

import com.talmetec.api2.model.AdData;
import com.talmetec.api2.model.AdError2;
import com.talmetec.sdk.common.helper.Appender;
import com.talmetec.sdk.common.helper.BaseAppender;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.http.toolbox.JsonObjectPostRequest;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.config.AdConfig2;
import com.android.volley.Response;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 事件数据构造器
 */
public class EventBuilder extends BaseAppender {

    private String requestId;
    private AdError2 error;
    private String eventId;
    private AdData adData;
    private String source;
    private boolean sent;

    /**
     * Only reachable through create, which always overwrites source and error, so these defaults
     * never survive a factory call.
     */
    private EventBuilder() {
        this.source = "api2";
        this.error = AdError2.DEFAULT;
        this.sent = false;
    }

    /**
     * Ad events reuse the ad request's id and add its code id on send, so adData must already
     * carry its request.
     */
    public static EventBuilder createForAd(String eventId, AdData adData) {
        return create(AdError2.DEFAULT, eventId, "", adData);
    }
    public static EventBuilder createWithType(AdError2 error, String eventId) {
        return create(error, eventId, "", null);
    }

    public static EventBuilder create(AdError2 error, String eventId, String source,  AdData adData) {
        EventBuilder builder = new EventBuilder();
        if (adData != null) {
            builder.requestId = adData.getRequest().getRequestId();
        } else {
            // Without ad data the event gets a random UUID, so it cannot be matched to an ad
            // request by id.
            builder.requestId = UUID.randomUUID().toString();
        }
        builder.source = source;
        // A null error becomes AdError2.DEFAULT, so send can read the code and message without a
        // null check.
        builder.error = error == null ? AdError2.DEFAULT : error;
        builder.adData = adData;
        builder.eventId = eventId;
        return builder;
    }

    public EventBuilder putPair(String key, String value) {
        // Must call super.append: the append overrides below route through putPair, so calling
        // append here would recurse without end.
        super.append(key, value);
        return this;
    }

    public EventBuilder putJson(JSONObject object) {
        super.append(object);
        return this;
    }

    @Override
    public Appender append(String key, String value) {
        return putPair(key, value);
    }

    @Override
    public Appender append(JSONObject object) {
        return putJson(object);
    }

    /**
     * Posts the event once to the SDK's log server: its own pairs plus type, request, source and
     * error code.
     */
    public  void send() {
        if (sent) {
            return;
        }
        // The flag is set before posting, so a second send call neither posts again nor appends
        // the standard pairs twice.
        sent = true;
        // Beyond the documented fields, msg carries the error message, and code_id is added only
        // when ad data is present.
        putPair("type", eventId).putPair("request_id", requestId).putPair("source", source)
                .putPair("code", String.valueOf(error.getCode())).putPair("msg", error.getMessage());
        if (adData != null) {
            putPair("code_id", adData.getRequest().getCodeId());
        }
        HttpHelper.send(new JsonObjectPostRequest(AdConfig2.getInstance().getServerEnvConfig().getLogServer(), values,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.i("EventBuilder", "sent " + values);
                    }
                }, null));
    }


}
