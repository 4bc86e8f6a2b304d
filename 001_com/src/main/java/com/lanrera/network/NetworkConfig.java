/*
 * Contract the application implements to feed the network layer its server address, signed-in
 * user, token refresh, device identifiers, app version, push registration and logging hooks.
 * ApiClient and the interceptors read it on each build or request rather than caching values, so
 * the implementation controls when changes take effect. The default methods are short aliases that
 * delegate to the abstract getters.
 */
package com.lanrera.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import okhttp3.Interceptor;

import com.lanrera.android.log.LogSink;

import java.util.List;
import java.util.Map;

public interface NetworkConfig {
  public String getBaseUrl();
  public long getUid();
  public @Nullable String getAccessToken();
  /**
   * Called synchronously by RefreshTokenInterceptor after a 401; returning true makes it retry the
   * request once, and getAccessToken should then return the new token.
   */
  public boolean refreshToken();
  /**
   * Must not be null: ApiClient iterates this list while building each client and adds these
   * interceptors ahead of its own.
   */
  public @NonNull List<Interceptor> getExtraHeaders();
  public @Nullable String getAndroidId();
  public @Nullable String getUniqueId();
  public void logEvent(String name, String tag, Map<String, String> params);
  public LogSink getLogger();
  public String getVersionName();
  public int getVersionCode();
  public String getPushId();
  public String getPushType();
  default List<Interceptor> interceptors() { return getExtraHeaders(); }
  default String baseUrl() { return getBaseUrl(); }
  default long uid() { return getUid(); }
  default String accessToken() { return getAccessToken(); }
  default String uniqueId() { return getUniqueId(); }
  default String androidId() { return getAndroidId(); }
  default String getZxUdid() { return getUniqueId(); }
  default String versionName() { return getVersionName(); }
  default int versionCode() { return getVersionCode(); }
  /**
   * Returns the push id only when the push type is exactly "gt", otherwise null; with type "mz"
   * this gives null while pushMzId gives the id.
   */
  default String pushGtId() { return "gt".equals(getPushType()) ? getPushId() : null; }
  default String pushMzId() { return "mz".equals(getPushType()) ? getPushId() : null; }
}
