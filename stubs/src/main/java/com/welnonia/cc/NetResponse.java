// Stand-in for the welnonia ad core's NetResponse: the reply body as text (null when empty).
package com.welnonia.cc;

public class NetResponse {
    private final String body;

    NetResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
