package com.lanrera.android.weblog;

import okhttp3.Response;

public interface WebLogCallback {

    /**
     * Invoked once the handler has been initialized.
     */
    void onReady();

    /**
     * Invoked when the web socket connection has failed.
     */
    void onFailure(Throwable t, Response response);

    /**
     * Invoked when the web socket has been closed.
     */
    void onClosed(int code, String reason);

    /**
     * Invoked when the web socket is closing.
     */
    void onClosing(int code, String reason);

    /**
     * Invoked when the web socket has been opened.
     */
    void onOpen(Response response);
}
