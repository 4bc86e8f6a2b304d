/*
 * Thrown by CommonHeaderInterceptor on an HTTP 401 and caught by RefreshTokenInterceptor to
 * trigger a refresh.
 */
package com.lanrera.network;

public class TokenExpiredException extends RuntimeException {
}
