package com.lanrera.zxbook.common.share;

/** What an H5 page asks to share (JSON from the page). */
public class ShareInfoH5 {
    public String title;
    public String text;
    public String titleUrl;
    public String imgUrl;
    public String mark;
    public String id;
    public String pageType;
}
