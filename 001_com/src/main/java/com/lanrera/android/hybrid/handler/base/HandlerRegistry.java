/*
 * Maps URI hosts to handlers and ties each handler's lifecycle to the map. register injects the
 * shared activity, WebView and base URL, and storing a handler calls its onStart. Replacing,
 * removing or clearing calls onDestroy on the outgoing handlers, and dispatchUri routes an
 * incoming URI to the handler stored under its host.
 */
package com.lanrera.android.hybrid.handler.base;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanrera.android.hybrid.Hybrid;
import com.lanrera.android.hybrid.WebDebugHelper;
import com.lanrera.android.hybrid.event.EventBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * HandlerRegistry 管理handler的注册调用
 */
public class HandlerRegistry extends HashMap {
    private static final String TAG = "c";
    private Activity activity;
    private WebView webView;
    private String baseUrl;

    @Override
    public Object put(Object key, Object value) {
        return putHandler((String) key, (AbstractHandler) value);
    }

    @Override
    public Object remove(Object key) {
        return removeHandler(key);
    }

    /**
     * The three values are read once here and given to every handler registered later.
     */
    public HandlerRegistry(Hybrid hybrid) {
        activity = hybrid.getActivity();
        webView = hybrid.getWebView();
        baseUrl = hybrid.getBaseUrl();
    }

    /**
     * Returns false and logs when the host is empty or has no handler. True only means a handler
     * took the URI, whatever the outcome of the call.
     */
    public boolean dispatchUri(Uri uri) {
        AbstractHandler handler = getHandler(uri.getHost());
        if (handler != null) {
            handler.handleUrl(uri);
            return true;
        }
        WebDebugHelper.logError(TAG, "does not find handler host " + uri.getHost());
        return false;
    }

    public AbstractHandler getHandler(String host) {
        AbstractHandler handler = null;
        if (!TextUtils.isEmpty(host)) {
            handler = (AbstractHandler) get(host);
        }
        return handler;
    }

    public void register(AbstractHandler handler) {
        if (handler != null) {
            handler.setActivity(activity);
            if (TextUtils.isEmpty(handler.getBaseUrl())) {
                handler.setBaseUrl(baseUrl);
            }
            handler.setWebView(webView);
            putHandler(handler.getHandlerKey(), handler);
        }
    }

    public void registerEvent(EventBase eventBase) {
        if (eventBase != null) {
            eventBase.setActivity(activity);
            if (TextUtils.isEmpty(eventBase.getBaseUrl())) {
                eventBase.setBaseUrl(baseUrl);
            }
            eventBase.setWebView(webView);
            putHandler(eventBase.getHandlerKey(), eventBase);
        }
    }

    /**
     * Calls super.put directly because put is overridden to come here. onStart runs even when the
     * same instance is stored again, but onDestroy reaches only a different instance that was
     * displaced.
     */
    public AbstractHandler putHandler(String key, AbstractHandler value) {
        if (value != null) {
            value.onStart();
        }
        AbstractHandler old = (AbstractHandler) super.put(key, value);
        if (old != null && old != value) {
            old.onDestroy();
        }
        return old;
    }

    public AbstractHandler removeHandler(Object key) {
        AbstractHandler value = (AbstractHandler)super.remove(key);
        if (value != null) {
            value.onDestroy();
        }
        return value;
    }

    @Override
    public void clear() {
        Collection<AbstractHandler> values = values();
        Iterator iterator = values.iterator();
        while (iterator.hasNext()) {
            AbstractHandler current = (AbstractHandler) iterator.next();
            if (current != null) {
                current.onDestroy();
            }
        }
        super.clear();
    }
}
