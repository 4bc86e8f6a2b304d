/*
 * Rewrites each outgoing request. It stamps device, app, channel, push, location and network
 * metadata as headers, and it resolves uid and the bearer token from request overrides or the
 * config. It then enforces the requires-user marker and can move the request to another scheme,
 * host and port. Marker headers are removed before the request proceeds. A 401 response is closed
 * and turned into UnauthorizedException.
 */
package com.lanrera.network.interceptor;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import com.lanrera.android.util.ChannelUtil;
import com.lanrera.android.identity.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkType;
import com.lanrera.network.RequestHeader;
import com.lanrera.network.UnauthorizedException;

import java.io.IOException;
import java.net.HttpURLConnection;

@Keep
public class HttpCommonInterceptor implements Interceptor {

    private Context mContext;
    private NetworkConfig mConfig;

    public HttpCommonInterceptor(Context context, @NonNull NetworkConfig config) {
        mContext = context;
        mConfig = config;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request originRequest = chain.request();
        // Checks below read originRequest, so values the builder overwrites do not hide the
        // caller's original headers.
        Request.Builder requestBuilder = originRequest.newBuilder();

        // header() replaces any header of the same name, so these metadata values override
        // anything the caller set.
        addNoNullHeader(requestBuilder, RequestHeader.ANDROID_VERSION, DeviceUtils.getOsVersion());
        addNoNullHeader(requestBuilder, RequestHeader.SCREEN_SIZE, DeviceUtils.getResolution(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.LANGUAGE, DeviceUtils.getLanguage(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.LOCALE, DeviceUtils.getLocaleString(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.IMEI, DeviceUtils.getImei(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.SN, DeviceUtils.getSerial());
        addNoNullHeader(requestBuilder, RequestHeader.UNIQUE_ID, mConfig.uniqueId());
        addNoNullHeader(requestBuilder, RequestHeader.ANDROID_ID, mConfig.androidId());
        addNoNullHeader(requestBuilder, RequestHeader.ZX_UDID, mConfig.getZxUdid());
        addNoNullHeader(requestBuilder, RequestHeader.DEVICE_MODEL, DeviceUtils.getDeviceModel());
        String packageName = mContext.getPackageName();
        addNoNullHeader(requestBuilder, RequestHeader.VERSION_NAME, mConfig.versionName());
        addNoNullHeader(requestBuilder, RequestHeader.VERSION_CODE, String.valueOf(mConfig.versionCode()));
        addNoNullHeader(requestBuilder, RequestHeader.PACKAGE_NAME, packageName);
        addNoNullHeader(requestBuilder, RequestHeader.APP_CHANNEL, ChannelUtil.getChannel(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.FIRST_APP_CHANNEL, ChannelUtil.getFirstChannel(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.GT_PUSH_ID, mConfig.pushGtId());
        addNoNullHeader(requestBuilder, RequestHeader.MZ_PUSH_ID, mConfig.pushMzId());
        Location location = DeviceUtils.getLastKnownLocation(mContext);
        // Without a last known location, both coordinate headers are left out entirely rather than
        // sent empty.
        if (location != null) {
            addNoNullHeader(requestBuilder, RequestHeader.LOCATION_LATITUDE, String.valueOf(location.getLatitude()));
            addNoNullHeader(requestBuilder, RequestHeader.LOCATION_LONGITUDE, String.valueOf(location.getLongitude()));
        }
        NetworkType networkType = NetworkManager.getInstance().getNetworkType();
        // Sends the enum name, e.g. "MOBILE"; NetworkManager must already be initialised.
        addNoNullHeader(requestBuilder, RequestHeader.NETWORK_TYPE, networkType == null ? null : networkType.name());
        addNoNullHeader(requestBuilder, RequestHeader.BRAND, DeviceUtils.getBrand().toLowerCase());

        // A uid header on the request wins; otherwise the config uid is converted to text.
        String uid = originRequest.header(RequestHeader.UID);
        if (uid == null) {
            uid = String.valueOf(mConfig.uid());
        }
        addNoNullHeader(requestBuilder, RequestHeader.UID, uid);

        // A caller's access_token header takes precedence but is removed and sent only as
        // Authorization, e.g. access_token: abc becomes Authorization: Bearer abc.
        String accessToken = originRequest.header(RequestHeader.ACCESS_TOKEN);
        if (accessToken == null) {
            accessToken = mConfig.accessToken();
        } else {
            requestBuilder.removeHeader(RequestHeader.ACCESS_TOKEN);
        }
        // A null or empty token means no Authorization header is added.
        if (!TextUtils.isEmpty(accessToken)) {
            addNoNullHeader(requestBuilder, RequestHeader.AUTHORIZATION, RequestHeader.AUTHORIZATION_PREFIX + accessToken);
        }

        // The marker is stripped, then the resolved uid and token are checked, so the exception is
        // thrown before any network call.
        if (originRequest.header(RequestHeader.REQUIRES_USER) != null) {
            requestBuilder.removeHeader(RequestHeader.REQUIRES_USER);
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("requires user, uid = " + uid + ", accessToken = " + accessToken);
            }
        }

        // The system property zx.server takes precedence over the base_url header, which is only
        // the fallback. Only scheme, host and port are taken, so the path and query are kept.
        String baseUrl = System.getProperty("zx.server", originRequest.header(RequestHeader.BASE_URL));
        if (baseUrl != null) {
            requestBuilder.removeHeader(RequestHeader.BASE_URL);

            final Uri newBaseUrl = Uri.parse(baseUrl);
            requestBuilder.url(originRequest.url().newBuilder().scheme(newBaseUrl.getScheme()).host(newBaseUrl.getHost()).port(newBaseUrl.getPort() > 0 ? newBaseUrl.getPort() : okhttp3.HttpUrl.defaultPort(newBaseUrl.getScheme())).build());
        }

        final Request request = requestBuilder.build();
        final Response response = chain.proceed(request);
        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // The response is closed before throwing so that its connection is released.
            response.close();
            throw new UnauthorizedException();
        }
        return response;
    }

    private void addNoNullHeader(Request.Builder builder, String name, String value) {
        // Null becomes an empty string because OkHttp's header() does not accept null values, so
        // every header is always present.
        builder.header(name, value == null ? "" : value);
    }

}
