/*
 * Wraps one image url; the empty constructor leaves it null.
 */
package com.lanrera.zxbook.user.feedback;

public class ImageBean {
    public String url;

    public ImageBean() {
    }

    public ImageBean(String url) {
        this.url = url;
    }
}
