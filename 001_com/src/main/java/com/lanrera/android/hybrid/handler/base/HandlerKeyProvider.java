/*
 * Supplies the key under which HandlerRegistry stores a handler and matches URI hosts.
 */
package com.lanrera.android.hybrid.handler.base;

public interface HandlerKeyProvider {

    String getHandlerKey();
}
