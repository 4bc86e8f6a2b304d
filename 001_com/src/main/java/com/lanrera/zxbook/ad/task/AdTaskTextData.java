/*
 * List item holding an optional title and a newline-separated body.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.base.arch.ArchItem;

public class AdTaskTextData implements ArchItem {

    public String title;
    public String content;

    public AdTaskTextData(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
