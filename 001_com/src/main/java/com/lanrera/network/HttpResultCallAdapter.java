/*
 * Retrofit call adapter that runs a call at once on the calling thread and returns the decoded
 * HttpResultBean instead of a Call. Any failure surfaces as the unchecked NetworkException.
 */
package com.lanrera.network;

import java.io.IOException;
import java.lang.reflect.Type;

public class HttpResultCallAdapter<R> implements retrofit2.CallAdapter<HttpResultBean<R>, Object> {

	private Type responseType;

	@Override
	public Object adapt(retrofit2.Call<HttpResultBean<R>> call) {
		return parseResult(call);
	}

	public HttpResultCallAdapter(Type type) {
		responseType = type;
	}

	@Override
	public Type responseType() {
		return responseType;
	}

	public HttpResultBean<R> parseResult(retrofit2.Call<HttpResultBean<R>> call) {
		try {
			// Blocks until the HTTP exchange finishes, so adapt must not be called on a thread
			// that cannot block.
			retrofit2.Response<HttpResultBean<R>> response = call.execute();
			if (!response.isSuccessful()) {
				// Non-2xx responses become an exception whose message joins status and error body,
				// for example "HTTP 500: " plus the body text; an IOException while reading that
				// body is wrapped by the catch below.
				throw new NetworkException(new IOException("HTTP " + response.code() + ": " + response.errorBody().string()));
			}
			return response.body();
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
}
