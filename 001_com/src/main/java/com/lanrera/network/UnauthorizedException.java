package com.lanrera.network;

/** Thrown on HTTP 401 by HttpCommonInterceptor; ConfigInterceptor refreshes the token and retries. */
public class UnauthorizedException extends TokenExpiredException {
}
