package com.lanrera.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import b.u;

import com.lanrera.android.log.LogSink;

import java.util.List;
import java.util.Map;

/**
 * Values the network layer reads on each request. refreshToken() reports whether a new token was
 * obtained; true makes RefreshTokenInterceptor retry the request once.
 */
public interface NetworkConfig {
  public String getBaseUrl();
  public long getUid();
  public @Nullable String getAccessToken();
  public boolean refreshToken();
  public @NonNull List<u> getExtraHeaders();
  public @Nullable String getAndroidId();
  public @Nullable String getUniqueId();
  public void logEvent(String name, String tag, Map<String, String> params);
  public LogSink getLogger();
  public String getVersionName();
  public int getVersionCode();
  public String getPushId();
  public String getPushType();
}
