/*
 * Adapts the Flyme code callbacks to a future: a received code becomes the future's result, and an
 * OAuth error becomes its error, as an AuthException built from the error's getError value.
 */
package com.lanrera.android.auth.flyme;

import com.lanrera.android.auth.AbsCallbackFuture;
import com.lanrera.android.auth.AuthException;
import com.lanrera.android.log.Logger2;

import sdk.meizu.auth.OAuthError;

class CodeCallbackFuture extends AbsCallbackFuture<String> implements FlymeCodeCallback.CodeListener {
    @Override
    public void onCodeReceived(String code) {
        Logger2.debug("CodeCallbackFuture", "onGetCode() called with: code = [" + code + "]");
        setResult(code);
    }

    @Override
    public void onError(OAuthError oAuthError) {
        Logger2.debug("CodeCallbackFuture", "onError() called with: oAuthError = [" + oAuthError + "]");
        setError(new AuthException(oAuthError.getError()));
    }
}
