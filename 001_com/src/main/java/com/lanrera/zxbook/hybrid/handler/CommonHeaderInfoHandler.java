/*
 * Collects device, app build, channel, push, location, network and user details into a string map
 * and returns it to the web page through getHeaderInfo. The map is built on an io thread and
 * delivered on the main thread. On any failure the page gets an empty map instead. addNoNullHeader
 * turns null values into empty strings, and onDestroy disposes any request still in flight.
 */
package com.lanrera.zxbook.hybrid.handler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import android.location.Location;
import android.support.annotation.NonNull;

import com.lanrera.android.hybrid.handler.base.AbstractHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.method.ResponseParam;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.network.NetworkType;
import com.lanrera.zxbook.base.push.PushRegistry;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.utils.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class CommonHeaderInfoHandler extends AbstractHandler {

    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @HandlerMethod
    public void getHeaderInfo(@ResponseParam final HandlerMethodInfo.ResponseCallback callback) {
        // Observable.just(true) is only a trigger; its value is discarded and replaced by the map
        // built in apply on the io scheduler.
        disposables.add(Observable.just(true)
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Map<String, String>>() {
                    @Override
                    public Map<String, String> apply(Boolean aBoolean) throws Exception {
                        // A fresh map is created for each call, so separate requests never share
                        // or change each other's result.
                        final Map<String,String> HEADERS = new HashMap<>();
                        // DeviceInfo
                        HEADERS.put("os", DeviceUtils.getOsVersion());
                        // The os key is written again here through addNoNullHeader, which replaces
                        // a null from the previous put with an empty string.
                        addNoNullHeader(HEADERS, "os", DeviceUtils.getOsVersion());
                        addNoNullHeader(HEADERS, "screen_size", DeviceUtils.getResolution(AppHelper.getContext()));
                        addNoNullHeader(HEADERS, "language", DeviceUtils.getLanguage(AppHelper.getContext()));
                        addNoNullHeader(HEADERS, "locale", DeviceUtils.getLocaleString(AppHelper.getContext()));
                        addNoNullHeader(HEADERS, "imei", DeviceUtils.getImei(AppHelper
                                .getContext()));
                        addNoNullHeader(HEADERS, "sn", DeviceUtils.getSerial());
                        addNoNullHeader(HEADERS, "unique_id", DeviceInfo.getUniqueId());
                        addNoNullHeader(HEADERS, "device_model", DeviceUtils.getModel());

                        // PackageInfo
                        final String packageName = AppHelper.getContext().getPackageName();
                        // The version name and version code are fixed literals here, not read from
                        // the installed package.
                        addNoNullHeader(HEADERS, "v", "6.0.615");
                        addNoNullHeader(HEADERS, "vc", String.valueOf(6000615));
                        addNoNullHeader(HEADERS, "package_name", packageName);
                        addNoNullHeader(HEADERS, "app_channel", ChannelUtil.getChannel(AppHelper.getContext()));
                        addNoNullHeader(HEADERS, "first_app_channel",
                                ChannelUtil.getFirstChannel(AppHelper.getContext()));

                        // PushInfo
                        addNoNullHeader(HEADERS, "push_id", PushRegistry.getInstance().getPushId());
                        addNoNullHeader(HEADERS, "push_type", PushRegistry.getInstance().getPushType());

                        // Latitude and longitude are added only when a last known location exists,
                        // so the map may lack both keys while the other keys are always present.
                        Location location = DeviceUtils.getLastKnownLocation(AppHelper
                                .getContext());
                        if (location != null) {
                            addNoNullHeader(HEADERS, "location_latitude",
                                    String.valueOf(location.getLatitude()));
                            addNoNullHeader(HEADERS, "location_longitude",
                                    String.valueOf(location.getLongitude()));
                        }
                        NetworkType type = NetworkMonitor.getInstance().getNetworkType();
                        // A missing network type becomes an empty string through addNoNullHeader;
                        // otherwise the name of the enum constant is sent.
                        addNoNullHeader(HEADERS, "net", type == null ? null : type.name());
                        addNoNullHeader(HEADERS, "brand", DeviceUtils.getBrand());
                        addNoNullHeader(HEADERS, "uid", String.valueOf(UserManager.getInstance()
                                .getCurrentUserId()));
                        // The value is the concatenated bearer string, which is never null, so it
                        // is always stored as built.
                        addNoNullHeader(HEADERS, "Authorization", "Bearer " + UserManager.getInstance()
                                .getAccessToken());
                        return HEADERS;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> stringStringMap) throws Exception {
                        callback.respond(stringStringMap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.logWarn("CommonHeaderInfoHandler",  throwable);
                        // On failure the page still receives a map, just an empty one, so it can
                        // read fields without a null check.
                        callback.respond(new HashMap<String, String>());
                    }
                }));
    }

    /**
     * Stores the value under the key and substitutes an empty string for null; for example, a null
     * serial gives sn mapped to an empty string. A later put with the same key overwrites the
     * earlier one.
     */
    private void addNoNullHeader(@NonNull Map<String, String> map, @NonNull String key, String value){
        final String value1 = value == null ? "" : value;
        map.put(key, value1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes a pending header request so the callback is not invoked after teardown.
        disposables.clear();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.handler.CommonHeaderInfoHandler";
    }
}
