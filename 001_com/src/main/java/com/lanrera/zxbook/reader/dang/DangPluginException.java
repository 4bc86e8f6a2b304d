/*
 * Reader exception thrown when the plugin file fails its MD5 check.
 */
package com.lanrera.zxbook.reader.dang;

import com.lanrera.zxbook.reader.error.ReaderException;

public class DangPluginException extends ReaderException {

    public DangPluginException(String msg) {
        super(msg);
    }
}
