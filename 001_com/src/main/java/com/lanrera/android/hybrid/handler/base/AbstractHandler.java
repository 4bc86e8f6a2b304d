/*
 * Base class for native handlers that JavaScript reaches through URLs. handleUrl splits a URI into
 * its host, its first path segment and the req_sn and value query parameters, and invokeMethod
 * resolves the segment to a public @HandlerMethod method of the concrete subclass. The resolved
 * HandlerMethodInfo is cached per host/method pair, and it parses the value, makes the call and
 * replies to the WebView. HandlerRegistry supplies the activity, WebView and base URL through the
 * setters, and calls onStart and onDestroy around registration.
 */
package com.lanrera.android.hybrid.handler.base;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanrera.android.hybrid.exception.HandlerException;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ParamName;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * use to process url command in user interaction with js.
 */
public abstract class AbstractHandler implements HandlerKeyProvider {
    private static final String TAG = "a";
    /**
     * Resolved methods keyed by "host/method". A pair that failed to resolve is never stored, so
     * each later call repeats the lookup and logs again.
     */
    private final HashMap<String, HandlerMethodInfo> handlers = new LinkedHashMap<>();
    protected Activity activity;
    protected WebView webView;
    /**
     * Starts empty, so HandlerRegistry.register replaces it with the registry's base URL unless a
     * subclass set its own first.
     */
    protected String baseUrl = "";
    /**
     * Public methods of the runtime subclass, including inherited ones. The array is filled on the
     * first cache miss and reused for every later lookup.
     */
    private Method[] methodCache;

    public final void handleUrl(Uri uri) {
        String host = uri.getHost();
        String path = uri.getPathSegments().get(0);
        String resSn = uri.getQueryParameter("req_sn");
        String param = uri.getQueryParameter("value");
        invokeMethod(host, path, param, resSn);
    }

    protected String getQueryParam(Uri uri, String key) {
        String value = "";
        if (uri != null && !TextUtils.isEmpty(key)) {
            value = uri.getQueryParameter(key);
        }
        return value;
    }

    /**
     * Adds the property only when the object is non-null and the key non-empty. This overload also
     * drops null or empty strings, and the Number one drops null.
     */
    protected void addMethodParam(JsonObject jsonObject, String key, String value) {
        if (jsonObject != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            jsonObject.addProperty(key, value);
        }
    }

    protected void addMethodParam(JsonObject jsonObject, String key, boolean value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            jsonObject.addProperty(key, value);
        }
    }

    protected void addMethodParam(JsonObject jsonObject, String key, Number value) {
        if (jsonObject != null && !TextUtils.isEmpty(key) && value != null) {
            jsonObject.addProperty(key, value);
        }
    }

    protected void addMethodParam(JsonObject jsonObject, String key, char value) {
        if (jsonObject != null && !TextUtils.isEmpty(key)) {
            jsonObject.addProperty(key, value);
        }
    }

    /**
     * A HandlerException from the lookup or from the call is only printed here, and the page then
     * gets no response.
     */
    private void invokeMethod(String host, String method, String param, String resSn) {
        String key = host + "/" + method;
        HandlerMethodInfo handlerMethodInfo = handlers.get(key);
        if (handlerMethodInfo == null) {
            initHandlerMethods();
            try {
                handlerMethodInfo = generateHandlerMethodInfo(host, method);
                handlers.put(key, handlerMethodInfo);
            } catch (HandlerException e) {
                e.printStackTrace();
            }
        }
        if (handlerMethodInfo != null) {
            try {
                handlerMethodInfo.invoke(param, resSn);
            } catch (HandlerException e) {
                e.printStackTrace();
            }
        }
    }

    private void initHandlerMethods() {
        if (methodCache == null) {
            Class<? extends AbstractHandler> clazz = this.getClass();
            final Method[] methods = clazz.getMethods();
            methodCache = methods;
        }
    }

    private HandlerMethodInfo generateHandlerMethodInfo(String host, String method) throws HandlerException {
        HandlerMethodInfo handlerMethodInfo = null;
        for (Method m : methodCache) {
            if (m.getName().equals(method)) {
                validateHandlerMethod(m);
                handlerMethodInfo = new HandlerMethodInfo(this, m, host, method);
                break;
            }
        }
        if (handlerMethodInfo == null) {
            Logger2.error(TAG, method + " has no defined in native interface");
            throw new HandlerException("non method matched");
        }
        return handlerMethodInfo;
    }

    private void validateHandlerMethod(Method method) throws HandlerException {
        HandlerMethod handlerMethodAnno = method.getAnnotation(HandlerMethod.class);
        if (handlerMethodAnno == null) {
            throw new HandlerException(method.getName() + "can't be invoke by Javascript! @HandlerMethod annotation couldn't be found!");
        }
    }

    public WebView getWebView() {
        return webView;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Batch entry point: requestInfo is a JSON array of {methodName, param, key} items, and the
     * callback gets one map from each item's key to its method's result as a string.
     */
    @HandlerMethod
    public void mergeRequest(@ParamName(value = "requestInfo") final JsonArray requestInfo, @ResponseParam final HandlerMethodInfo.ResponseCallback responseCallback) {
        // Runs on the shared thread pool so the reflective calls stay off the caller's thread,
        // which means respond is called from a background thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                Type type = new TypeToken<List<RequestItem>>() {
                }.getType();
                final List<RequestItem> requestItemList = new Gson().fromJson(requestInfo, type);
                if (requestItemList != null) {
                    HashMap<String, String> results = new HashMap<>();
                    for (RequestItem item : requestItemList) {
                        if ("mergeRequest".equals(item.getMethodName())) {
                            continue;
                        }
                        try {
                            final String param = item.getParam();
                            // Only two signatures can be reached: no arguments when param is
                            // absent, and one String otherwise. For any other signature getMethod
                            // throws, and the catch below drops the item.
                            Class[] parameterTypes = param == null ? new Class[0] : new Class[]{String.class};
                            Object[] args = param == null ? new Object[0] : new Object[]{param};
                            Method method = AbstractHandler.this.getClass().getMethod(item.getMethodName(), parameterTypes);
                            // Void methods and non-void methods without @HandlerMethod are skipped
                            // silently. A null result is stored as an empty string, and when items
                            // share a key the later one wins.
                            if (!void.class.equals(method.getReturnType())) {
                                if (method.getAnnotation(HandlerMethod.class) == null) {
                                    continue;
                                }
                                Object value = method.invoke(AbstractHandler.this, args);
                                results.put(item.getKey(), value == null ? "" : value.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    responseCallback.respond(results);
                } else {
                    responseCallback.respond(null);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static Class<?>[] generateTypeArray(Object[] array) {
        int length = array == null ? 0 : array.length;
        Class[] parameterTypes = new Class[length];
        if (length > 0) {
            for (int i = 0; i < length; i++) {
                Object item = array[i];
                parameterTypes[i] = item == null ? String.class : item.getClass();
            }
        }
        return parameterTypes;
    }

    /**
     * Called by HandlerRegistry when this handler is displaced by another instance, removed or
     * cleared; does nothing by default.
     */
    public void onDestroy() {

    }

    public void onStart() {

    }

    /**
     * Filled by Gson from the JSON keys methodName, param and key; a key missing from an item
     * leaves its field null.
     */
    private static class RequestItem {
        private String methodName = null;
        private String param = null;
        private String key = null;

        public String getMethodName() {
            return methodName;
        }

        public String getParam() {
            return param;
        }

        public String getKey() {
            return key;
        }
    }
}
