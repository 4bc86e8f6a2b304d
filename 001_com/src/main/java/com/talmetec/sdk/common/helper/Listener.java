/*
 * Both callbacks by default do nothing and return false, so subclasses override only the side they
 * need. errorNotifier adapts a Volley failure into onError. The message classes are immutable
 * holders built through obtain.
 */
package com.talmetec.sdk.common.helper;

import com.android.volley.VolleyError;

/**
 * Result of an SDK server request: success data of type S, or an error message of type E.
 */
public abstract class Listener<S, E> {

    public boolean onSuccess(SuccessMessage<S> message) {
        return false;
    }

    public boolean onError(ErrorMessage<E> message) {
        return false;
    }

    public void errorNotifier(VolleyError error) {
        // A Volley error becomes code -1. String.valueOf turns a null message into the text null
        // instead of failing.
        onError(ErrorMessage.<E>obtain(-1, String.valueOf(error.getMessage())));
    }

    public static class SuccessMessage<T> {
        private final T data;

        private SuccessMessage(T data) {
            this.data = data;
        }

        public static <T> SuccessMessage<T> obtain(T data) {
            return new SuccessMessage<>(data);
        }

        public T getResponseData() {
            return data;
        }
    }

    public static class ErrorMessage<T> {
        private final int code;
        private final String message;

        private ErrorMessage(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public static <T> ErrorMessage<T> obtain(int code, String message) {
            return new ErrorMessage<>(code, message);
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
