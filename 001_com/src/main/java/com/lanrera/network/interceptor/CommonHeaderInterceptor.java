/*
 * Rewrites every outgoing request to carry device, app, user and network headers, turns a few
 * control headers set by callers into behaviour, and maps an HTTP 401 to TokenExpiredException. It
 * runs inside RefreshTokenInterceptor, so a retry after refresh passes through here again and
 * picks up the config's new token. Values are read afresh per request from the config,
 * NetworkMonitor and helper classes, and none are cached. NetworkMonitor must already be
 * initialised, because its getNetworkType is called on each request.
 */
package com.lanrera.network.interceptor;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkMonitor;
import com.lanrera.network.NetworkType;
import com.lanrera.network.TokenExpiredException;

import java.io.IOException;

public class CommonHeaderInterceptor implements Interceptor {
    private Context context;
    private NetworkConfig config;

    public CommonHeaderInterceptor(Context context, @NonNull NetworkConfig config) {
        this.context = context;
        this.config = config;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();

        // All changes go into this builder, while reads of caller headers use the untouched
        // original request, so removing a control header never hides its value.
        Request.Builder builder = request.newBuilder();

        // addHeader replaces any header of the same name, so a caller's own value for any of these
        // names is overwritten.
        addHeader(builder, "os", DeviceUtils.getOsVersion());
        addHeader(builder, "screen_size", DeviceUtils.getResolution(context));
        addHeader(builder, "language", DeviceUtils.getLanguage(context));
        addHeader(builder, "locale", DeviceUtils.getLocaleString(context));
        addHeader(builder, "imei", DeviceUtils.getImei(context));
        addHeader(builder, "sn", DeviceUtils.getSerial());
        addHeader(builder, "unique_id", config.getUniqueId());
        addHeader(builder, "android_id", config.getAndroidId());
        addHeader(builder, "zx_udid", DeviceUtils.getImeiSafe(context));
        addHeader(builder, "device_model", DeviceUtils.getModel());
        String packageName = context.getPackageName();
        addHeader(builder, "v", config.getVersionName());
        addHeader(builder, "vc", String.valueOf(config.getVersionCode()));
        addHeader(builder, "package_name", packageName);
        addHeader(builder, "app_channel", ChannelUtil.getChannel(context));
        addHeader(builder, "first_app_channel", ChannelUtil.getFirstChannel(context));
        addHeader(builder, "push_id", config.getPushId());
        addHeader(builder, "push_type", config.getPushType());

        // Location headers are added only when a last known location is returned, so they may be
        // absent rather than empty.
        Location loc = DeviceUtils.getLastKnownLocation(context);
        if (loc != null) {
            addHeader(builder, "location_latitude", String.valueOf(loc.getLatitude()));
            addHeader(builder, "location_longitude", String.valueOf(loc.getLongitude()));
        }

        NetworkType networkType = NetworkMonitor.getInstance().getNetworkType();
        addHeader(builder, "net", networkType == null ? null : networkType.name());
        addHeader(builder, "brand", DeviceUtils.getBrand().toLowerCase());

        // A uid header from the caller wins; otherwise the config uid is written as text, so a uid
        // of 0 becomes "0", which is not empty.
        String uid = request.header("uid");
        if (uid == null) {
            uid = String.valueOf(config.getUid());
        }
        addHeader(builder, "uid", uid);
        //如果有自定义token可以从自定义header取
        String accessToken = request.header("access_token");
        // Example: a caller header access_token: abc is removed and sent as "Authorization: Bearer
        // abc"; with no header the config token is used, and a null or empty token sends no
        // Authorization header.
        if (accessToken == null) {
            accessToken = config.getAccessToken();
        } else {
            //access_token只用于header，不需要传给服务端，构建request时需要把它去掉
            builder.removeHeader("access_token");
        }
        if (!TextUtils.isEmpty(accessToken)) {
            addHeader(builder, "Authorization", "Bearer " + accessToken);
        }
        // The marker header is always stripped; the request is refused with
        // IllegalArgumentException before any network call when the uid or token is empty, which
        // for the uid happens only with an empty caller-supplied header.
        String requiresUser = request.header("requires_user");
        if (requiresUser != null) {
            builder.removeHeader("requires_user");
            //requires user, if uid or token is empty,throw exception
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("requires user, uid = "
                        + uid + ", accessToken = "
                        + accessToken);
            }
        }
        //如果用了自定义base url，换成它的scheme和host
        String customBaseUrl = System.getProperty("zx.server", request.header("base_url"));
        if (customBaseUrl != null) {
            builder.removeHeader("base_url");
            Uri uri = Uri.parse(customBaseUrl);
            // Only scheme, host and port are swapped; path and query stay. Uri.getPort gives -1
            // when no port is written, so an https address without one uses 443.
            builder.url(request.url().newBuilder().scheme(uri.getScheme())
                    .host(uri.getHost()).port(uri.getPort() > 0 ? uri.getPort() : okhttp3.HttpUrl.defaultPort(uri.getScheme()))
                    .build());
        }
        Response response = chain.proceed(builder.build());
        // Closing the 401 response releases its connection before the exception replaces the
        // normal return.
        if (response.code() == 401) {
            response.close();
            throw new TokenExpiredException();
        } else {
            return response;
        }
    }

    /**
     * Null values become empty strings, so every listed header is always present even when its
     * source has no value.
     */
    private void addHeader(Request.Builder builder, String name, String value) {
        builder.header(name, value == null ? "" : value);
    }
}
