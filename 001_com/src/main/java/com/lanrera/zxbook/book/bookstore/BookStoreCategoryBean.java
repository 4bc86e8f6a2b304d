/*
 * Holds the store's side-bar page as nested lists: each side bar has a name, a link and a picked
 * flag, and each module has a type and its items. Lists stay null when the answer leaves them out.
 */
package com.lanrera.zxbook.book.bookstore;

import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * The side-bar page of the store: its side bars and the modules of the picked one.
 */
@ServiceBean
public class BookStoreCategoryBean {
    public List<SidebarsBean> sidebars;
    public List<ModulesBean> modules;

    @ServiceBean
    public static class SidebarsBean {
        public String name;
        public String linkUrl;
        /**
         * At most one entry is expected to be picked, though nothing here enforces that.
         */
        public boolean picked;
    }

    @ServiceBean
    public static class ModulesBean {
        public String type;
        public List<ItemsBean> items;

        @ServiceBean
        public static class ItemsBean {
            /**
             * bookId is a long, while id and pid are ints.
             */
            public long bookId;
            public int id;
            public int pid;
            public String author;
            public String name;
            public String shortDesc;
            public String coverUrl;
            public String title;
            public String linkUrl;
            public String channel;
            public String imgUrl;
        }
    }
}
