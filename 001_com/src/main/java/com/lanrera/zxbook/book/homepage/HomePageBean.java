/*
 * Holds the home page data as plain public fields. A page has modules, channels and rank titles;
 * each module has items; and each item can carry sub-navigation entries, a corner label and a
 * nested books list. The string constants in ModuleBean name the values that the string fields are
 * compared against. For example, the column list holder checks an item's module type against
 * TYPE_LIMITED_FREE to pick its mark background.
 */
package com.lanrera.zxbook.book.homepage;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.book.bookstore.rank.RankTitleItem;

import java.util.List;

@ServiceBean
public class HomePageBean {
    public static final String KEY_PAGE_ID = "pageId";
    public static final String KEY_PAGE_TYPE = "pageType";
    public static final String KEY_SHOW_TYPE = "showType";

    public String title;
    public String linkUrl;
    public String type;
    /**
     * The page id is a long, while the module and item ids below are ints; the item's bookId is a
     * long again.
     */
    public long id;
    public List<ModuleBean> modules;
    public List<ChannelBean> channels;
    public List<RankTitleItem> rankTitles;
    public boolean isLogin;
    public boolean hasSignToday;

    @ServiceBean
    public static class SubBean {
        public String name;
        public String linkUrl;
        public String color;
    }

    @ServiceBean
    public static class CornerInfo {
        public String color;
        public String text;
    }

    @ServiceBean
    public static class ChannelBean {
        public String key;
        public String channelEnum;
        public String linkUrl;
        public String name;
        public String startColor;
        public String endColor;
        public boolean picked;
    }

    @ServiceBean
    public static class ModuleBean {
        //模块类型
        public static final String TYPE_RANKLIST = "ranklist";//排行榜
        /**
         * TYPE_FREE and TYPE_LIMITED_FREE hold different strings, so a check against one never
         * matches a module tagged with the other.
         */
        public static final String TYPE_FREE = "free";//限时免费
        public static final String TYPE_BANNER = "banner";
        public static final String TYPE_ENTRY = "entry";
        public static final String TYPE_LIMITED_DISCOUNT = "limited_discount"; // 限时折扣
        public static final String TYPE_LIMITED_FREE = "limited_free"; // 限时免费
        public static final String TYPE_BOOKLIST = "booklist"; // 书单
        // 四种免费阅读
        public static final String TYPE_FOREVER_FREE = "forever_free"; // 永久免费
        public static final String TYPE_SUBSIDY_FREE = "subsidy_free"; // 每日补贴
        public static final String TYPE_FREE_CHAPTERS = "free_chapters"; // 免费章节
        public static final String TYPE_TASK_FREE = "task_free"; // 任务免费

        //展示类型
        public static final String SHOW_TYPE_TWO_ROW = "two_row";//两行展示
        public static final String SHOW_TYPE_ONE_PLUS_FOUR = "one_plus_four";//一大四小
        public static final String SHOW_TYPE_IMG_ROW = "img_row";//有封面的一行展示
        public static final String SHOW_TYPE_ROW = "row";//一行展示
        public static final String SHOW_TYPE_RANK_LIST = "rank_list";//横向排行榜
        public static final String SHOW_TYPE_BANNER_ROW = "banner_row";//横幅列
        public static final String SHOW_TYPE_COLUMN = "column";//侧栏列表样式
        public static final String SHOW_TYPE_COUNTDOWN = "countdown"; //倒计时列表
        public static final String SHOW_TYPE_ROW_SLIDE = "row_slide";//可滑动的一行展示

        //跳转
        public static final String TARGET_TYPE_BOOK_DETAIL = "book_detail";//图书详情
        /**
         * This is the same string the column list holder compares targetType with when it chooses
         * to open the reader instead of book details.
         */
        public static final String TARGET_TYPE_READER = "reader";//阅读器

        //按钮类型
        public static final String BTN_TYPE_READ = "read";//阅读
        public static final String BTN_TYPE_DOWNLOAD = "download";//下载

        public int id;
        public String title;
        public String showType;
        public String type;
        public String linkUrl;
        public long endTime;
        public boolean showMore;
        public boolean canDownload;
        public int showNum;
        public boolean isLogin;
        public String keyword;
        public String btn;
        public String targetType;
        public String customDesc;
        public int canReceiveTimes;
        public boolean countDownNotShow;

        /**
         * Items of this module. Each item may hold its own books list of the same type, so the
         * data can nest.
         */
        public List<ItemsBean> items;

        @ServiceBean
        public static class ItemsBean {
            public int id;
            public int pid;
            public String resultId;
            public String name;
            public String parentCategory;
            public String category;
            public String shortDesc;
            public String coverUrl;
            public String mark;
            public String author;
            public int wordCount;
            public long bookId;
            public List<String> tags;
            public String linkUrl;
            public String dataType;
            public String imgUrl;
            public String bookMark;
            public String endStatus;
            public String channel;
            public String keyword;
            /**
             * Despite the C-style brackets, this is an ordinary String array field.
             */
            public String imgs[];
            public String customDesc;
            public String desc;
            public String ranking;
            public String readingCount;
            public String title;
            public int booklistId;
            public int taskFreelistId;
            public List<SubBean> sub;//二级导航
            public String text;
            public CornerInfo cornerInfo;
            /**
             * Uses the same element type as the enclosing items list, so code that walks it has to
             * handle items that themselves contain books.
             */
            public List<HomePageBean.ModuleBean.ItemsBean> books;
        }
    }
}
