/*
 * Turns one server feedback reply into a local chat message record. fromMessage builds a composite
 * id, splits the comma-joined image string into a list and stores the read flag it is given. It
 * also maps the server's message kind onto a display type that separates the user's own messages
 * from received text, logs and images.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeedbackMessage {
    @NonNull
    public String id;
    public long feedbackId;
    public int type;//1-自己发送的，2-收到的文字，3-收到的日志，4-收到的图片
    public String content;
    public List<String> imageList;
    public long createTime;
    public boolean read;
    public int status;

    public static FeedbackMessage fromMessage(long userId, FeedbackDetail.Msg msg, boolean isRead) {
        FeedbackMessage result = new FeedbackMessage();
        result.id = msg.feedbackId + "-" + msg.id;
        result.feedbackId = msg.feedbackId;
        result.content = msg.content;
        result.createTime = msg.createTime;
        result.status = msg.status;
        result.imageList = new ArrayList<>();
        // A null or empty imgs string leaves imageList empty but non-null; "a.jpg,b.jpg" yields
        // two entries.
        if (msg.imgs != null && msg.imgs.length() > 0) {
            String[] images = msg.imgs.split(",");
            result.imageList.addAll(Arrays.asList(images));
        }

        // A message whose sender matches the current user is type 1 whatever its server type.
        if (userId == msg.userId) { //自己发送的
            result.type = 1;
        } else { //别人发的
            // Server types 0, 1 and 2 (content, image, log, as in FeedbackService) become display
            // types 2, 4 and 3; any other value leaves type at its default 0.
            switch (msg.type) {
                case 0:
                    result.type = 2;
                    break;
                case 1:
                    result.type = 4;
                    break;
                case 2:
                    result.type = 3;
                    break;
                default:
                    break;
            }
        }

        result.read = isRead;
        return result;
    }

    @Override
    public String toString() {
        return "FeedbackMessage{" +
                "id='" + id + '\'' +
                ", feedbackId=" + feedbackId +
                ", type=" + type +
                ", message='" + content + '\'' +
                ", imageList=" + imageList +
                ", time=" + createTime +
                ", read=" + read +
                ", status=" + status +
                '}';
    }
}
