package com.lanrera.network;

import android.support.annotation.NonNull;

import b.l;
import b.m;
import b.t;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieStore implements m {
	private Map<String,List<l>> cookies = new HashMap<>();
	
	public CookieStore() {
	}

	/**
	 * Cookies are keyed by host only. Each save replaces the host's whole list rather than merging
	 * into it.
	 */
	@Override
	public void a(@NonNull t url, @NonNull List<l> cookieList) {
		String host = url.f();
		cookies.put(host, cookieList);
	}

	@NonNull
	@Override
	public List<l> a(@NonNull t url) {
		String host = url.f();
		List<l> cookieList = cookies.get(host);
		if(cookieList == null) {
			return Collections.emptyList();
		}
		return cookieList;
	}
}
