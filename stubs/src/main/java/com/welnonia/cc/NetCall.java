// Stand-in for the welnonia ad core's NetCall: one GET in progress.
package com.welnonia.cc;

public class NetCall {
    final String url;

    NetCall(String url) {
        this.url = url;
    }
}
