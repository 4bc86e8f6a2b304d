/*
 * Forwards the SDK's CodeCallback events to a CodeListener given at construction; when that
 * listener is null, both events are dropped without effect.
 */
package com.lanrera.android.auth.flyme;

import sdk.meizu.auth.OAuthError;
import sdk.meizu.auth.callback.CodeCallback;

class FlymeCodeCallback extends CodeCallback {
    /**
     * Set once in the constructor and may be null, which both forwards check before calling.
     */
    private CodeListener listener;

    FlymeCodeCallback(CodeListener callback) {
        this.listener = callback;
    }

    @Override
    public void onError(OAuthError oAuthError) {
        if (listener != null) {
            listener.onError(oAuthError);
        }
    }

    @Override
    public void onGetCode(String code) {
        if (listener != null) {
            listener.onCodeReceived(code);
        }
    }

    /**
     * onError and onCodeReceived map one to one onto the SDK's onError and onGetCode.
     */
    public interface CodeListener {
        void onCodeReceived(String code);

        void onError(OAuthError oAuthError);
    }
}
