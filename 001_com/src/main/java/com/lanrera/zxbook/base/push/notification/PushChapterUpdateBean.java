package com.lanrera.zxbook.base.push.notification;

/** One "new chapter" push: the book, the chapter and the notification text. */
public class PushChapterUpdateBean {
    public long bookId;
    public long chapterId;
    public long inBookIdx;
    public String title;
    public String content;
}
