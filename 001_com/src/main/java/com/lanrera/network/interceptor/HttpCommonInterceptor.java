package com.lanrera.network.interceptor;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import c.aa;
import c.ac;
import c.u;

import com.lanrera.android.utils.ChannelUtil;
import com.lanrera.android.utils.device.DeviceUtils;
import com.lanrera.network.NetworkConfig;
import com.lanrera.network.NetworkManager;
import com.lanrera.network.NetworkType;
import com.lanrera.network.RequestHeader;
import com.lanrera.network.UnauthorizedException;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Adds device, app and user headers to every request and applies the control headers ACCESS_TOKEN,
 * REQUIRES_USER and BASE_URL. It throws UnauthorizedException on a 401 response.
 */
@Keep
public class HttpCommonInterceptor implements u {

    private Context mContext;
    private NetworkConfig mConfig;

    public HttpCommonInterceptor(Context context, @NonNull NetworkConfig config) {
        mContext = context;
        mConfig = config;
    }

    @Override
    public ac intercept(@NonNull u.a_2 chain) throws IOException {
        aa originRequest = chain.a();
        aa.a_2 requestBuilder = originRequest.e();

        addNoNullHeader(requestBuilder, RequestHeader.ANDROID_VERSION, DeviceUtils.getAndroidVersion());
        addNoNullHeader(requestBuilder, RequestHeader.SCREEN_SIZE, DeviceUtils.getScreenSize(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.LANGUAGE, DeviceUtils.getSystemLanguage(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.LOCALE, DeviceUtils.getLocaleStr(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.IMEI, DeviceUtils.getIMEI(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.SN, DeviceUtils.getSN());
        addNoNullHeader(requestBuilder, RequestHeader.UNIQUE_ID, mConfig.uniqueId());
        addNoNullHeader(requestBuilder, RequestHeader.ANDROID_ID, mConfig.androidId());
        addNoNullHeader(requestBuilder, RequestHeader.ZX_UDID, mConfig.getZxUdid());
        addNoNullHeader(requestBuilder, RequestHeader.DEVICE_MODEL, DeviceUtils.getDeviceModel());
        String packageName = mContext.getPackageName();
        addNoNullHeader(requestBuilder, RequestHeader.VERSION_NAME, mConfig.versionName());
        addNoNullHeader(requestBuilder, RequestHeader.VERSION_CODE, String.valueOf(mConfig.versionCode()));
        addNoNullHeader(requestBuilder, RequestHeader.PACKAGE_NAME, packageName);
        addNoNullHeader(requestBuilder, RequestHeader.APP_CHANNEL, ChannelUtil.getAppChannel(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.FIRST_APP_CHANNEL, ChannelUtil.getFirstAppChannel(mContext));
        addNoNullHeader(requestBuilder, RequestHeader.GT_PUSH_ID, mConfig.pushGtId());
        addNoNullHeader(requestBuilder, RequestHeader.MZ_PUSH_ID, mConfig.pushMzId());
        // Location headers are added only when a location is known.
        Location location = DeviceUtils.getLocation(mContext);
        if (location != null) {
            addNoNullHeader(requestBuilder, RequestHeader.LOCATION_LATITUDE, String.valueOf(location.getLatitude()));
            addNoNullHeader(requestBuilder, RequestHeader.LOCATION_LONGITUDE, String.valueOf(location.getLongitude()));
        }
        NetworkType networkType = NetworkManager.getInstance().getNetworkType();
        addNoNullHeader(requestBuilder, RequestHeader.NETWORK_TYPE, networkType == null ? null : networkType.name());
        addNoNullHeader(requestBuilder, RequestHeader.BRAND, DeviceUtils.getBrand().toLowerCase());

        // A uid header set by the caller wins over the config's uid. Otherwise String.valueOf of
        // the config's uid is used, so uid is never null here.
        String uid = originRequest.a(RequestHeader.UID);
        if (uid == null) {
            uid = String.valueOf(mConfig.uid());
        }
        addNoNullHeader(requestBuilder, RequestHeader.UID, uid);

        // A caller-given access_token header is removed and sent only as Authorization. Without
        // one, the config's token is used. An empty or null token adds no Authorization header.
        String accessToken = originRequest.a(RequestHeader.ACCESS_TOKEN);
        if (accessToken == null) {
            accessToken = mConfig.accessToken();
        } else {
            requestBuilder.b(RequestHeader.ACCESS_TOKEN);
        }
        if (!TextUtils.isEmpty(accessToken)) {
            addNoNullHeader(requestBuilder, RequestHeader.AUTHORIZATION, RequestHeader.AUTHORIZATION_PREFIX + accessToken);
        }

        // Checked after uid and token are resolved, so a token from the config satisfies it too.
        // The exception is thrown before the request is sent.
        if (originRequest.a(RequestHeader.REQUIRES_USER) != null) {
            requestBuilder.b(RequestHeader.REQUIRES_USER);
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(accessToken)) {
                throw new IllegalArgumentException("requires user, uid = " + uid + ", accessToken = " + accessToken);
            }
        }

        // The header is removed, and the request URL is rebuilt with the scheme and host parsed
        // from its value.
        String baseUrl = originRequest.a(RequestHeader.BASE_URL);
        if (baseUrl != null) {
            requestBuilder.b(RequestHeader.BASE_URL);

            final Uri newBaseUrl = Uri.parse(baseUrl);
            requestBuilder.a(originRequest.a().o().a(newBaseUrl.getScheme()).d(newBaseUrl.getHost()).toString());
        }

        final aa request = requestBuilder.c();
        final ac response = chain.a(request);
        // A 401 is turned into UnauthorizedException instead of being returned to the caller.
        if (response.c() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            throw new UnauthorizedException();
        }
        return response;
    }

    /**
     * Null values are sent as empty strings, so every header added through here is always present.
     */
    private void addNoNullHeader(aa.a_2 builder, String name, String value) {
        builder.a(name, value == null ? "" : value);
    }

}
