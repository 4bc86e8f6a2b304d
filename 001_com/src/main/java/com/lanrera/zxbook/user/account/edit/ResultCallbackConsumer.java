/*
 * Wraps an EditAvatarActivity.ResultCallback as a raw RxJava Consumer for use in doOnNext; accept
 * casts each emitted item to Boolean before passing it on.
 */
package com.lanrera.zxbook.user.account.edit;

import io.reactivex.functions.Consumer;

/**
 * Adapts a ResultCallback to the interface Consumer for the final Boolean.
 */
final class ResultCallbackConsumer implements Consumer {

    private final EditAvatarActivity.ResultCallback callback;

    private ResultCallbackConsumer(EditAvatarActivity.ResultCallback callback) {
        this.callback = callback;
    }

    static Consumer create(EditAvatarActivity.ResultCallback callback) {
        return new ResultCallbackConsumer(callback);
    }

    @Override
    public void accept(Object o) {
        callback.onResult((Boolean) o);
    }
}
