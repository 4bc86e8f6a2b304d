/*
 * Runs network requests one at a time on a single background HandlerThread and hands the results
 * to MainThreadCallback objects. The public calls only pack their arguments into a Message: a what
 * code, a Bundle of values, and the callback in obj. They post it to RequestHandler, whose
 * handleMessage handles codes 5 (fetch a url as text), 6 (download to a file with progress), 1 (a
 * signed form post that registers or removes a pushId) and 3 (a form post whose reply is parsed
 * into a ResponseBean of FloatWidgetBean). Shared state is the lazily built client, used only on
 * the handler thread, and the queue of cancelled download ids, written by cancelTask and read by
 * the download loop. Failures are logged through Logger2 and reported to the callback as null,
 * false or a (0, -1) pair.
 */
package com.lanrera.android.hybrid.utils;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import b.aa;
import b.ac;
import b.q;
import b.s;
import b.x;

import com.lanrera.android.hybrid.data.FloatWidgetBean;
import com.lanrera.android.hybrid.data.ResponseBean;
import com.lanrera.android.hybrid.data.ResultBean;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.android.util.PackageUtil;
import com.lanrera.android.identity.DeviceUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkRequester {
    /**
     * Created once under the class lock with a second null check; volatile makes the fully built
     * object visible to threads that skip the lock.
     */
    private static volatile NetworkRequester instance;
    private Context context;
    private Handler handler;
    private x client;
    /**
     * A concurrent queue because cancelTask may be called from any thread while the handler thread
     * reads the queue between chunks.
     */
    private volatile ConcurrentLinkedQueue<Long> cancelledTaskIds
            = new ConcurrentLinkedQueue<Long>();

    public static NetworkRequester getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkRequester.class) {
                if (instance == null) {
                    instance = new NetworkRequester(context);
                }
            }
        }
        return instance;
    }

    /**
     * The thread is started once, when the singleton is built, so every request is queued and run
     * in order on it; the application context is kept so the long-lived instance holds no
     * Activity.
     */
    private NetworkRequester(Context context) {
        HandlerThread thread = new HandlerThread("NetworkRequester");
        thread.start();
        handler = new RequestHandler(thread.getLooper());
        this.context = context.getApplicationContext();
    }

    public void fetch(String url, MainThreadCallback<String> callback) {
        // Only queues the work; the url is read back on the handler thread, and the callback
        // receives the body text, or null if anything failed.
        Message message = Message.obtain(handler, 5);
        Bundle data = new Bundle();
        data.putString("url", url);
        message.setData(data);
        message.obj = callback;
        handler.sendMessage(message);
    }

    public long downloadFile(String url, String filePath,
                             MainThreadCallback<Pair<Integer, Integer>> callback) {
        Message message = Message.obtain(handler, 6);
        Bundle data = new Bundle();
        // The id adds the url's hash to a random long seeded with the current time and is returned
        // at once, before the download runs, so the caller can pass it to cancelTask.
        long taskId = Math.abs(url.hashCode()
                + new Random(System.currentTimeMillis()).nextLong());
        data.putLong("taskId", taskId);
        data.putString("url", url);
        data.putString("filePath", filePath);
        message.setData(data);
        message.obj = callback;
        handler.sendMessage(message);
        return taskId;
    }

    /**
     * The download checks this id before it starts and after each read.
     */
    public void cancelTask(long taskId) {
        cancelledTaskIds.add(taskId);
    }

    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Built on first use inside handleMessage, so the client is only created and used on
            // the handler thread.
            if (client == null) {
                client = new x.a_2().a();
            }
            switch(msg.what) {
                case 5: {
                    MainThreadCallback<String> callback = (MainThreadCallback<String>) msg.obj;
                    String url = msg.getData().getString("url");
                    String result = null;
                    try {
                        aa request = new aa.a_2()
                                .a()
                                .a(url)
                                .c();
                        ac response = client.a(request).a();
                        result = response.h().f();
                        Logger2.debug("NetworkRequester", url + ">>" + result);
                    } catch (Exception e) {
                        Logger2.error("NetworkRequester", url + ">>" + e);
                    }
                    if (callback != null) callback.deliver(result);
                } break;
                case 6:{
                    // Progress arrives as pairs: (0, 0) before the request, (bytes so far, total)
                    // per chunk, (total, total) at the end, (-1, total) when cancelled midway, and
                    // (0, -1) on failure. An id cancelled before the start returns with no
                    // callback at all.
                    MainThreadCallback<Pair<Integer, Integer>> callback =
                            (MainThreadCallback<Pair<Integer, Integer>>) msg.obj;
                    Bundle args = msg.getData();
                    String url = args.getString("url");
                    String filePath = args.getString("filePath");
                    Long taskId = args.getLong("taskId");
                    try {
                        // This return still runs the outer finally, so the id is removed from the
                        // queue.
                        if (cancelledTaskIds.contains(taskId)) return;
                        if (callback != null) callback.deliver(Pair.create(0, 0));
                        aa request = new aa.a_2()
                                .a(url)
                                .c();
                        ac response = client.a(request).a();
                        int totalSize = (int)response.h().b();
                        // The file is written only when the value from response.h().b(), cast to
                        // int, is positive and response.c() equals 200. Otherwise the stream is
                        // closed, the call is logged, and the task ends with (0, -1).
                        if (totalSize > 0 && response.c() == 200) {
                            File file = FileUtil.createFile(filePath);
                            FileOutputStream outputStream = new FileOutputStream(file);
                            InputStream inputStream = response.h().d();
                            BufferedInputStream input = new BufferedInputStream(inputStream);
                            BufferedOutputStream output = new BufferedOutputStream(outputStream);
                            byte[] data = new byte[1024 * 4];
                            int total = 0;
                            int count;
                            try {
                                // Reads up to 4096 bytes at a time. For a total of 10000 with full
                                // reads, the callback gets (4096, 10000) and (8192, 10000); the
                                // last read reaches 10000, which is not below the total, so the
                                // only final report is (10000, 10000) after the flush.
                                while ((count = input.read(data)) > 0) {
                                    // Checked once per chunk, so cancelTask stops the loop at the
                                    // next read; this code leaves the partly written file in
                                    // place.
                                    if (cancelledTaskIds.contains(taskId)) {
                                        if (callback != null)
                                            callback.deliver(Pair.create(-1, totalSize));
                                        return;
                                    }
                                    output.write(data, 0, count);
                                    if (callback != null) {
                                        total += count;
                                        if (total < totalSize)
                                            callback.deliver(Pair.create(total, totalSize));
                                    }
                                }
                                // Returning here skips the (0, -1) report below, while both
                                // finally blocks still close the streams and drop the id.
                                output.flush();
                                if (callback != null)
                                    callback.deliver(Pair.create(totalSize, totalSize));
                                return;
                            } finally {
                                IOUtil.closeQuietly(input);
                                IOUtil.closeQuietly(output);
                            }
                        } else {
                            IOUtil.closeQuietly(response.h().d());
                            Logger2.error("NetworkRequester", url + ">>" + totalSize
                                    + ">>" + response.c());
                        }
                    } catch (Exception e) {
                        Logger2.error("NetworkRequester", url + ">>" + e);
                    } finally {
                        // Runs on every exit from the try, including the returns, so an id
                        // cancelled during its download is cleared when that download ends.
                        cancelledTaskIds.remove(taskId);
                    }
                    if (callback != null) callback.deliver(Pair.create(0, -1));
                } break;
                case 1: {
                    // Expects pushId and register in the message data. With register true, the
                    // full set of device and app values goes to the first url; with false, only
                    // pushId goes to the second.
                    MainThreadCallback<Boolean> callback = (MainThreadCallback<Boolean>) msg.obj;
                    boolean result = false;
                    Bundle args = msg.getData();
                    String pushId = args.getString("pushId");
                    boolean subscribe = args.getBoolean("register");
                    Map<String, String> params = new HashMap<>();
                    String url;
                    if (subscribe) {
                        String packageName = context.getPackageName();
                        String appVersion = "" + PackageUtil.getVersionCode(context, packageName);
                        params.put("pushId", "" + pushId);
                        params.put("packageName", "" + packageName);
                        params.put("appVersion", "" + appVersion);
                        params.put("sdkVersion", "1000017");
                        params.put("deviceModel", "" + DeviceUtils.getDeviceModel());
                        params.put("androidVersion", "" + Build.VERSION.RELEASE);
                        params.put("flymeVersion", "" + Build.DISPLAY);
                        params.put("imei", "" + DeviceUtils.getImei(context));
                        params.put("sn", "" + DeviceUtils.getSerial());
                        url = "https://compaign.vendor.example/compaign/system/push/up";
                    } else {
                        params.put("pushId", pushId);

                        url = "https://compaign.vendor.example/compaign/system/push/delete";
                    }
                    // The signature is computed over the map before sign is added, so it covers
                    // exactly the other entries.
                    params.put("sign", "" + SignUtil.sign(params, "APP_SECRET_PLACEHOLDER"));
                    q.a_2 formBuilder = new q.a_2();
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        formBuilder.a(param.getKey(), param.getValue());
                    }
                    try {
                        aa request = new aa.a_2()
                                .a(url)
                                .a(formBuilder.a())
                                .c();
                        ac response = client.a(request).a();
                        String responseText = response.h().f();
                        Logger2.debug("NetworkRequester", url + ">>" + responseText);
                        // The empty anonymous subclass keeps ResponseBean<ResultBean> as a generic
                        // superclass argument, which survives erasure at runtime.
                        Type type = new com.c.a.c.a_2<ResponseBean<ResultBean>>() {}.b();
                        com.c.a.f gson = new com.c.a.f();
                        ResponseBean<ResultBean> bean = gson.a(
                                responseText, type);
                        // True only when the reply parses to a bean whose value is present and
                        // reports success; any exception, including a parse failure, leaves it
                        // false.
                        result = bean != null
                                && bean.getValue() != null
                                && bean.getValue().isSuccess();
                    } catch (Exception e) {
                        Logger2.error("NetworkRequester", url + ">>" + e);
                    }
                    if (callback != null) callback.deliver(result);
                } break;
                case 3:{
                    // Posts packageName as a form together with the values from buildCommonParams
                    // and parses the reply text into ResponseBean<FloatWidgetBean>; the callback
                    // receives null when the call or the parsing throws.
                    MainThreadCallback<ResponseBean<FloatWidgetBean>> callback =
                            (MainThreadCallback<ResponseBean<FloatWidgetBean>>) msg.obj;
                    String result = null;
                    ResponseBean<FloatWidgetBean> bean = null;
                    try {
                        q formBody = new q.a_2()
                                .a("packageName", "" + context.getPackageName())
                                .a();
                        aa request = new aa.a_2()
                                .a(buildCommonParams(context))
                                .a(formBody)
                                .a("https://ebook.vendor.example/api/v2/public/activity/entry")
                                .c();
                        ac response = client.a(request).a();
                        result = response.h().f();
                        Logger2.debug("NetworkRequester", "https://ebook.vendor.example/api/v2/public/activity/entry>>" + result);
                        Type type = new com.c.a.c.a_2<ResponseBean<FloatWidgetBean>>() {}.b();
                        com.c.a.f gson = new com.c.a.f();
                        bean = gson.a(result, type);
                    } catch (Exception e) {
                        Logger2.error("NetworkRequester", "https://ebook.vendor.example/api/v2/public/activity/entry>>" + e);
                    }
                    if (callback != null) callback.deliver(bean);
                } break;
            }
        }
    }

    /**
     * Common request headers
     */
    private s buildCommonParams(Context context) {
        // Collects the OS release, locale tag, build display string, device model, device
        // identifiers, this app's version code and network type under fixed names; handleMessage
        // case 3 attaches the built object to its request.
        s.a_2 requestParams = new s.a_2();
        requestParams.a("os", "" + Build.VERSION.RELEASE);
        requestParams.a("Accept-Language", DeviceUtils.getLocaleTag());
        requestParams.a("firmware", Build.DISPLAY);
        requestParams.a("device_model", DeviceUtils.getDeviceModel());
        requestParams.a("imei", DeviceUtils.getImei(context));
        requestParams.a("sn", DeviceUtils.getSerial());
        requestParams.a("vc", "" + PackageUtil.getVersionCode(context, context.getPackageName()));
        requestParams.a("net", NetworkUtil.getNetworkType(context));
        return requestParams.a();
    }
}
