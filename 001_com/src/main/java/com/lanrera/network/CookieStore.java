/*
 * In-memory cookie jar for OkHttp that keeps cookies per host for the life of the object and the
 * process. saveFromResponse merges each response's cookies into the host's list, and
 * loadForRequest hands that list back to any later request to the same host.
 */
package com.lanrera.network;

import android.support.annotation.NonNull;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookieStore implements CookieJar {
	/**
	 * Key is the bare host name, with no port or scheme, so requests to one host on different
	 * ports share cookies.
	 */
	private Map<String,List<Cookie>> cookies = new HashMap<>();
	
	public CookieStore() {
	}

	/**
	 * Cookies are keyed by host only. Each save merges into the host's list, replacing cookies
	 * with the same name, domain and path.
	 */
	@Override
	public synchronized void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookieList) {
		String host = url.host();
		List<Cookie> merged = new ArrayList<>();
		List<Cookie> existing = cookies.get(host);
		if(existing != null) {
			for(Cookie old : existing) {
				boolean replaced = false;
				for(Cookie c : cookieList) {
					// Example: stored [a at /, b at /] and a response sets a at / again; old a is
					// dropped, b kept, and the result is [b, new a].
					if(c.name().equals(old.name()) && c.domain().equals(old.domain()) && c.path().equals(old.path())) {
						replaced = true;
						break;
					}
				}
				if(!replaced) {
					merged.add(old);
				}
			}
		}
		// New cookies always go after the survivors, and the list is rebuilt on each save rather
		// than changed in place.
		merged.addAll(cookieList);
		cookies.put(host, merged);
	}

	@NonNull
	@Override
	public synchronized List<Cookie> loadForRequest(@NonNull HttpUrl url) {
		String host = url.host();
		List<Cookie> cookieList = cookies.get(host);
		if(cookieList == null) {
			return Collections.emptyList();
		}
		// Returns every cookie saved for the host, whatever the request path, and returns the
		// stored list itself, not a copy.
		return cookieList;
	}
}
