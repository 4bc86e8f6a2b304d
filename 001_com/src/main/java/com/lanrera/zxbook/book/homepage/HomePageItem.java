/*
 * Holds one group of home-page entries: HomePageItem is a PageGroup of HomePageItemParams. Each
 * param is a PageItem carrying the display text, cover, action link, tags, position and stat
 * fields of one entry.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.zxbook.base.stat.StatModuleInfo;

import java.util.List;

public class HomePageItem extends PageGroup<HomePageItem.HomePageItemParams> {

    public static class HomePageItemParams extends PageItem {
        public long bookListId; //书单id
        public String title;   //标题
        public String subtitle; //副标题
        public String coverUrl; //封面icon
        public String author;  //作者
        public String actionUrl; //点击行为链接
        public String description;  //描述
        public String extra;
        public List<String> tags;   //标签
        public int position; //位置
        public StatModuleInfo statInfo;
        public String moduleType;
        public String targetType;

        /**
         * Sets the id and name inherited from PageItem along with the other arguments. subtitle,
         * statInfo, moduleType and targetType are not set here and stay null until a caller
         * assigns them.
         */
        public HomePageItemParams(long id, String title, String name, String coverUrl,
                                  String author, String actionUrl, String description, String extra,
                                  List<String> tags, int position, long bookListId) {
            this.id = id;
            this.title = title;
            this.name = name;
            this.coverUrl = coverUrl;
            this.author = author;
            this.actionUrl = actionUrl;
            this.description = description;
            this.extra = extra;
            this.tags = tags;
            this.position = position;
            this.bookListId = bookListId;
        }
    }
}
