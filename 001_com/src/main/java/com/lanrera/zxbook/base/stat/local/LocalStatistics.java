/*
 * Passes events and page start and stop calls straight to StatApi, which the constructor
 * initialises; when a page is given it is added to the event's map under the "_page_" key.
 */
package com.lanrera.zxbook.base.stat.local;

import android.app.Application;
import android.content.Context;

import com.lanrera.android.stat.StatApi;
import com.lanrera.zxbook.base.stat.StatListener;

import java.util.HashMap;
import java.util.Map;

public class LocalStatistics implements StatListener {
    public LocalStatistics(Application application) {
        StatApi.init(application);
    }

    @Override
    public void onEvent(String event, String page, Map<String, String> argument) {
        // With a null page the map is passed on unchanged, possibly null; otherwise a null map is
        // replaced and a caller's map is changed in place.
        if (page != null) {
            if (argument == null) {
                argument = new HashMap<>();
            }
            argument.put("_page_", page);
        }
        StatApi.onEvent(event, argument);
    }

    @Override
    public void onCustomEvent(String event, String page, Map<String, String> properties) {
        if (page != null) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put("_page_", page);
        }
        StatApi.onEvent(event, properties);
    }

    @Override
    public void onEventWithDuration(String event, String page, Map<String, String> properties, int value) {
        if (page != null) {
            if (properties == null) {
                properties = new HashMap<>();
            }
            properties.put("_page_", page);
        }
        // The duration goes to StatApi as the event value.
        StatApi.onEventValue(event, properties, value);
    }

    @Override
    public void onPageStart(String page) {
        StatApi.startPage(page, null);
    }

    @Override
    public void onPageStop(String page) {
        StatApi.endPage(page, null);
    }

    /**
     * Appear and disappear are ignored; pages are tracked only through start and stop.
     */
    @Override
    public void onPageAppear(Context context) {

    }

    @Override
    public void onPageDisappear(Context context) {

    }
}
