/*
 * Callback for SdkAgent full-screen video ads; it only reports errors, by code and message.
 */
package com.welnonia.angel;

public interface FullScreenVideoAdListener {
    void onError(int code, String message);
}
