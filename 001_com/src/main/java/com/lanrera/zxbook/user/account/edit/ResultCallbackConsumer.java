package com.lanrera.zxbook.user.account.edit;

import a.a.d.e;

/**
 * Adapts a ResultCallback to the interface e for the final Boolean.
 */
final class ResultCallbackConsumer implements e {

    private final EditAvatarActivity.ResultCallback callback;

    private ResultCallbackConsumer(EditAvatarActivity.ResultCallback callback) {
        this.callback = callback;
    }

    static e create(EditAvatarActivity.ResultCallback callback) {
        return new ResultCallbackConsumer(callback);
    }

    @Override
    public void a(Object o) {
        callback.onResult((Boolean) o);
    }
}
