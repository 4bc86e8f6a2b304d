package com.lanrera.network;

import android.support.annotation.NonNull;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieStore implements CookieJar {
	private Map<String,List<Cookie>> cookies = new HashMap<>();
	
	public CookieStore() {
	}

	/**
	 * Cookies are keyed by host only. Each save replaces the host's whole list rather than merging
	 * into it.
	 */
	@Override
	public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookieList) {
		String host = url.host();
		cookies.put(host, cookieList);
	}

	@NonNull
	@Override
	public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
		String host = url.host();
		List<Cookie> cookieList = cookies.get(host);
		if(cookieList == null) {
			return Collections.emptyList();
		}
		return cookieList;
	}
}
