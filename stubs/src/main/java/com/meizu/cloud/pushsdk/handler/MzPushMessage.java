// Stand-in for Meizu push's notification message.
package com.meizu.cloud.pushsdk.handler;

public class MzPushMessage {
    private final String title;

    public MzPushMessage(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
