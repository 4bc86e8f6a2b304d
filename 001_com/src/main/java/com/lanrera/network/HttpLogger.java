/*
 * Package-private logger that only passes the network config on to OkHttpLogger.
 */
package com.lanrera.network;

class HttpLogger extends OkHttpLogger {
    HttpLogger(NetworkConfig config) {
        super(config);
    }
}
