/*
 * A feedback thread: the list of messages plus the submission that opened it. Msg.from turns that
 * submission into a Msg, so it can be shown alongside the replies.
 */
package com.lanrera.zxbook.user.feedback;

import java.util.List;

public class FeedbackDetail {
    public List<Msg> msg;
    /** The original submission that opened the thread. */
    public FeedBack feedBack;

    public static class FeedBack {
        public long id;
        public long userId;
        public String content;
        public String imgs;
        public long createTime;
        public int status;
    }

    public static class Msg {
        public long id;
        public long feedbackId;
        public long userId;
        public int type;
        public String content;
        public String imgs;
        public long createTime;
        public int status;

        /** The submission as the thread's first message, id 0. */
        public static Msg from(FeedBack feedBack) {
            // Fields not copied keep their defaults, so type is 0 as well. A null feedBack throws
            // a NullPointerException at the first read below.
            Msg msg = new Msg();
            msg.feedbackId = feedBack.id;
            msg.userId = feedBack.userId;
            msg.content = feedBack.content;
            msg.imgs = feedBack.imgs;
            msg.createTime = feedBack.createTime;
            msg.status = feedBack.status;
            return msg;
        }
    }
}
