/*
 * Holds one incoming push payload: an integer type naming the kind of message, and a raw JSON
 * value that PushRegistry parses into the bean for that type. UriMessage is the bean for both link
 * and web-log messages.
 */
package com.lanrera.zxbook.base.push;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;

import java.lang.reflect.Type;
import java.util.List;

@Keep
public class PushMessage {
    /**
     * 小说章节更新
     */
    public static final int PUSH_CHAPTER_UPDATE = 0;
    /**
     * 消息跳转链接
     */
    public static final int PUSH_SCHEME_URI = 1;
    /**
     * 网页上传本地日志
     */
    public static final int PUSH_WEB_LOG = 2;
    /**
     * 收到反馈消息
     */
    public static final int PUSH_FEEDBACK_MESSAGE = 3;
    /**
     * 反馈状态变化
     */
    public static final int PUSH_FEEDBACK_STATE_UPDATE = 4;
    /**
     * 上传内存日志
     */
    public static final int PUSH_DUMP_MEMORY = 5;
    /**
     * 用户撤销反馈
     */
    public static final int PUSH_FEEDBACK_WITHDRAW = 6;
    /**
     * 推送消息数据类型
     */
    public int type;
    /**
     * Left as a Gson tree because its shape depends on type.
     */
    private JsonElement value;

    /**
     * 章节更新列表的类型
     */
    private static Type updateType;

    /**
     * A TypeToken keeps the full generic List type, which a class literal cannot. It is built on
     * the first call and reused afterwards.
     */
    public static Type getUpdateType() {
        if (updateType == null) {
            updateType = new TypeToken<List<PushChapterUpdateBean>>() {
            }.getType();
        }
        return updateType;
    }

    /**
     * Gives the tree's JSON text, or the text "null" when no value was sent.
     */
    public String getValue() {
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "type=" + type +
                ", value='" + value + '\'' +
                '}';
    }

    @Keep
    public static class UriMessage {
        public String title;
        public String content;
        public String uri;
        public int id;

        /**
         * True only when title, content and uri are all non-empty; id is not checked.
         */
        public boolean checkMessage() {
            return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(uri);
        }
    }
}
