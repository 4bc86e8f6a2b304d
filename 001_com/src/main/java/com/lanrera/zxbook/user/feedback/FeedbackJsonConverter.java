package com.lanrera.zxbook.user.feedback;

import com.c.a.c.a_2;
import com.lanrera.android.util.JsonUtil;

import java.util.List;

public class FeedbackJsonConverter {

    public String toJson(List<String> list) {
        return JsonUtil.toJson(list);
    }

    /**
     * The result is cast to a raw List, so its elements are never checked to be String.
     */
    public List<String> fromJson(String local) {
        return (List) JsonUtil.fromJsonType(local, new a_2<List<String>>() {
        }.b());
    }
}
