/*
 * Converts a list of image strings to and from JSON text through JsonUtil; the anonymous TypeToken
 * keeps the List<String> element type available when parsing.
 */
package com.lanrera.zxbook.user.feedback;

import com.google.gson.reflect.TypeToken;
import com.lanrera.android.util.JsonUtil;

import java.util.List;

public class FeedbackJsonConverter {

    public String imageListToString(List<String> list) {
        return JsonUtil.toJson(list);
    }

    public List<String> stringToImageList(String local) {
        return (List) JsonUtil.fromJsonType(local, new TypeToken<List<String>>() {
        }.getType());
    }
}
