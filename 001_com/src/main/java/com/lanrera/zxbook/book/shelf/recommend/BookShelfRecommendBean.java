/*
 * Response model for book shelf recommendations: a type string and a list of entries. Each entry
 * has book fields, link and image fields, corner mark text and colour, a title and a custom
 * description.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import com.lanrera.network.ServiceBean;

import java.util.List;

@ServiceBean
public class BookShelfRecommendBean {
    public List<DataBean> data;
    public String type;

    @ServiceBean
    public static class DataBean {

        public long id;
        public String type;
        public String channel;
        public String bookName;
        public String coverUrl;
        public String introduction;
        public String author;
        public long bookId;
        public String linkUrl;
        public String text;
        public String imgUrl;
        public String cornerMark;
        public String cornerMarkColor;
        /**
         * 自定义描述
         */
        public String customDesc;
        public String title;
    }
}
