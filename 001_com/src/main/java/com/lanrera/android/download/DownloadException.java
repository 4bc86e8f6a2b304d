/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.lanrera.android.download;

public class DownloadException extends RuntimeException{

    public DownloadException(String message) {
        super(message);
    }
}
