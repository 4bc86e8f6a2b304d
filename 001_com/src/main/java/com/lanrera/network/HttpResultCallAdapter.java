package com.lanrera.network;

import java.io.IOException;
import java.lang.reflect.Type;

public class HttpResultCallAdapter<R> implements d.c_2 {

	private Type responseType;

	@Override
	public Object b(d.b_2 call) {
		return parseResult(call);
	}

	public HttpResultCallAdapter(Type type) {
		responseType = type;
	}

	@Override
	public Type a() {
		return responseType;
	}

	/**
	 * Returns the body taken from the call's result. An IOException is rethrown as the unchecked
	 * NetworkException.
	 */
	public HttpResultBean<R> parseResult(d.b_2<HttpResultBean<R>> call) {
		try {
			return call.a().e();
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
}
