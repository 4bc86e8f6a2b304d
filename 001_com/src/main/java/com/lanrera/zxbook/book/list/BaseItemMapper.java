/*
 * Turns server page data (modules whose entries are ItemsBean objects) into flat lists of ArchItem
 * view models for a list adapter. mapHomePage builds a StatModuleInfo for each module and passes
 * it to mapModule. mapModule picks a layout builder from the module's type and showType; most
 * builders add an 8-dimen spacer, a title header and a grouped model, and return an empty list
 * when there are too few entries. mapSearchItems sends each entry through mapDataItem by its
 * dataType to a search model, and mapItems and mapFilterItem map plain book lists. The book
 * helpers share the mark, description, word-count and link rules, and a static list of seen book
 * ids is shared by every caller of tryAddSeenId.
 */
package com.lanrera.zxbook.book.list;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.lanrera.android.log.Logger2;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchItem;
import com.lanrera.zxbook.base.stat.SearchItemInfo;
import com.lanrera.zxbook.base.stat.SearchKeywordInfo;
import com.lanrera.zxbook.base.stat.SearchModuleInfo;
import com.lanrera.zxbook.base.stat.StatItemInfo;
import com.lanrera.zxbook.base.stat.StatModuleInfo;
import com.lanrera.zxbook.book.bookstore.filter.ConditionQueryItem;
import com.lanrera.zxbook.book.homepage.HomePageBean;
import com.lanrera.zxbook.book.homepage.HomePageBean.ModuleBean;
import com.lanrera.zxbook.book.homepage.HomePageBean.ModuleBean.ItemsBean;
import com.lanrera.zxbook.book.list.ad.GainReadTimeItem;
import com.lanrera.zxbook.book.list.banner.BannerGroup;
import com.lanrera.zxbook.book.list.banner.BannerItem;
import com.lanrera.zxbook.book.list.banner.BannerTimerGroup;
import com.lanrera.zxbook.book.list.banner.BannerTimerItem;
import com.lanrera.zxbook.book.list.d.CardData;
import com.lanrera.zxbook.book.list.c.CarouselData;
import com.lanrera.zxbook.book.list.c.CarouselItem;
import com.lanrera.zxbook.book.list.g.CountdownLinkItemModel;
import com.lanrera.zxbook.book.list.g.LinkItemModel;
import com.lanrera.zxbook.book.list.e.DownloadableBookItem;
import com.lanrera.zxbook.book.list.e.PairGroupModel;
import com.lanrera.zxbook.book.list.e.PairItemRow;
import com.lanrera.zxbook.book.list.e.PlainBookItem;
import com.lanrera.zxbook.book.list.e.RankBookItem;
import com.lanrera.zxbook.book.list.e.ShelfBookItem;
import com.lanrera.zxbook.book.list.e.ShelfData;
import com.lanrera.zxbook.book.list.e.ShelfSection;
import com.lanrera.zxbook.book.list.e.SimpleDownloadableBookItem;
import com.lanrera.zxbook.book.list.e.TripleGroupModel;
import com.lanrera.zxbook.book.list.e.TripleItemRow;
import com.lanrera.zxbook.book.list.rank.RankSection;
import com.lanrera.zxbook.book.list.rank.RankingPage;
import com.lanrera.zxbook.book.list.rank.TabItem;
import com.lanrera.zxbook.book.list.f.SpaceItemModel;
import com.lanrera.zxbook.book.search.items.AuthorSuggestItem;
import com.lanrera.zxbook.book.search.items.BookInfoItem;
import com.lanrera.zxbook.book.search.items.BookSuggestItem;
import com.lanrera.zxbook.book.search.items.ExactBookSuggestItem;
import com.lanrera.zxbook.book.search.items.FreelistItem;
import com.lanrera.zxbook.book.search.items.ListItem;
import com.lanrera.zxbook.book.search.items.SearchItem;
import com.lanrera.zxbook.book.search.items.SearchResultCategory;
import com.lanrera.zxbook.book.search.items.SearchResultItem;
import com.lanrera.zxbook.book.search.items.StatefulSearchItem;
import com.lanrera.zxbook.book.search.items.WordSuggestItem;
import com.lanrera.zxbook.common.router.UriRouter;
import com.lanrera.zxbook.user.award.AdAwardBean;
import com.lanrera.zxbook.user.award.AdAwardManager;
import com.lanrera.zxbook.utils.PreferenceUtil;
import com.lanrera.zxbook.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Has only static members, so all state lives in the seenBookIds list at the bottom.
 */
public class BaseItemMapper {

    /**
     * Maps each entry to a DownloadableBookItem followed by an 8-dimen spacer, so n entries give
     * 2n items. No module is passed, so links open /bookdetail, the subtitle is null and
     * downloadState is -1. Every entry shares one StatModuleInfo built from the keyword and
     * fromPage, and its list index is its stat position.
     */
    @NonNull
    public static List<ArchItem> mapItems(@NonNull List<HomePageBean.ModuleBean.ItemsBean> items, String fromPage, SearchKeywordInfo keyword) {
        List<ArchItem> archItems = new ArrayList<>();
        StatModuleInfo moduleStat = new StatModuleInfo(keyword, 0, fromPage, 0, "");
        for (int i = 0; i < items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = items.get(i);
            archItems.add(mapBookItem(null, item, null, i, -1, moduleStat));
            SpaceItemModel space = new SpaceItemModel();
            space.width = ViewGroup.LayoutParams.MATCH_PARENT;
            space.height = ResourceUtil.dimen(R.dimen.distance_8);
            archItems.add(space);
        }
        return archItems;
    }

    /**
     * Builds one search keyword and one search module stat for the whole result list, then maps
     * each entry by its dataType; entries that map to nothing are skipped along with their spacer.
     */
    @NonNull
    public static List<ArchItem> mapSearchItems(@NonNull List<HomePageBean.ModuleBean.ItemsBean> items, String query, String keyword, String category, int searchId) {
        List<ArchItem> archItems = new ArrayList<>();
        SearchKeywordInfo keywordInfo = new SearchKeywordInfo(query);
        keywordInfo.setKeyword(keyword);
        keywordInfo.setSearchId(searchId);

        SearchModuleInfo moduleStat = new SearchModuleInfo(keywordInfo, 0, category, 0, null);
        // Only keyword is set on this synthetic module, because mapBookList reads module.keyword
        // for its title item.
        ModuleBean module = new ModuleBean();
        module.keyword = keyword;
        List<String> resultIds = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = items.get(i);
            // Ids are collected from every entry, including ones that map to nothing below.
            if (item.resultId != null) {
                resultIds.add(item.resultId);
            }
            // rank is the raw index i, so stat positions also count skipped entries. A null result
            // (an unknown dataType, or a book list with fewer than four books) adds neither items
            // nor a spacer.
            Collection<ArchItem> archItem = mapDataItem(module, item, i, -1, moduleStat);
            if (archItem != null) {
                archItems.addAll(archItem);
                SpaceItemModel space = new SpaceItemModel();
                space.width = ViewGroup.LayoutParams.MATCH_PARENT;
                space.height = ResourceUtil.dimen(R.dimen.distance_8);
                archItems.add(space);
            }
        }
        // Set once after the loop, and only when at least one id was found; with no ids,
        // setResultIds is not called.
        if (!resultIds.isEmpty()) {
            moduleStat.setResultIds((String[]) resultIds.toArray(new String[0]));
        }
        return archItems;
    }

    /**
     * Wraps the plain source string in a SearchKeywordInfo and defers to mapHomePage.
     */
    @Deprecated
    @NonNull
    public static List<ArchItem> mapHomePageWithSource(HomePageBean data, String source) {
        return mapHomePage(data, new SearchKeywordInfo(source));
    }

    /**
     * data must be non-null. A null or empty module list returns an empty list straight away,
     * before the timing log.
     */
    @NonNull
    public static List<ArchItem> mapHomePage(HomePageBean data, SearchKeywordInfo keyword) {
        long start = System.nanoTime();
        List<ArchItem> itemList = new ArrayList<>();
        List<ModuleBean> modules = data.modules;
        if (modules == null || modules.isEmpty()) {
            return itemList;
        }
        for (int i = 0; i < modules.size(); i++) {
            ModuleBean moduleBean = modules.get(i);
            // Copied before mapping because createAdModule reads isLogin from the module, not from
            // data.
            moduleBean.isLogin = data.isLogin;
            // The module index i becomes the stat position, and it also counts modules that later
            // map to nothing.
            StatModuleInfo statModuleInfo = new StatModuleInfo(keyword, moduleBean.id, moduleBean.title, i, moduleBean.type);
            List<ArchItem> moduleItems = mapModule(moduleBean, statModuleInfo);
            itemList.addAll(moduleItems);
        }
        long end = System.nanoTime();
        // The nanosecond difference divided by 1,000,000 gives milliseconds as a float, so
        // 2,500,000 ns logs 2.5.
        Logger2.info("BaseItemMapper", "map: time: " + ((end - start) / 1000000f));
        return itemList;
    }

    /**
     * type and showType must be non-null, since a string switch on null throws
     * NullPointerException. Type banner with showType row gives a banner group, banner_row gives
     * one card, and any other banner showType, like type free, gives the reading-time ad item. The
     * eight book-list types share one showType table.
     */
    @NonNull
    private static List<ArchItem> mapModule(ModuleBean module, StatModuleInfo statModuleInfo) {
        String type = module.type;
        String showType = module.showType;
        switch (type) {
            case "banner":
                switch (showType) {
                    case "row":
                        return createBanner(module, statModuleInfo);
                    case "banner_row":
                        return createBannerRow(module, statModuleInfo);
                    default:
                        return createAdModule(module, statModuleInfo);
                }
            case "free":
                return createAdModule(module, statModuleInfo);
            case "entry":
                return createEntry(module, statModuleInfo);
            case "booklist":
            case "ranklist":
            case "task_free":
            case "subsidy_free":
            case "limited_discount":
            case "limited_free":
            case "free_chapters":
            case "forever_free":
                switch (showType) {
                    case "row":
                        return createRow(module, statModuleInfo);
                    case "rank_list":
                        return createRankList(module, statModuleInfo);
                    case "two_row":
                        return createTwoRow(module, statModuleInfo);
                    case "one_plus_four":
                        return createOnePlusFour(module, statModuleInfo);
                    case "img_row":
                        return createImageRow(module, statModuleInfo);
                    case "row_slide":
                        return createRowSlide(module, statModuleInfo);
                    case "column":
                        return createColumn(module, statModuleInfo);
                    case "countdown":
                        return createCountdown(module, statModuleInfo);
                    // An unmatched showType breaks out of both switches and reaches the error log,
                    // so it is handled the same as an unknown type.
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        Logger2.error("BaseItemMapper", "unknown module type: " + type);
        return new ArrayList<>();
    }

    /**
     * Ignores the module's entries and the stat and returns exactly one GainReadTimeItem.
     */
    private static List<ArchItem> createAdModule(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        GainReadTimeItem item = new GainReadTimeItem();
        item.targetCount = module.canReceiveTimes;
        item.loggedIn = module.isLogin;
        AdAwardBean award = AdAwardManager.getInstance().getCachedAward();
        // With no cached award, or one not saved today, the finished count and target time start
        // at zero.
        if (award == null || !award.isSaveToday()) {
            item.targetTime = 0;
            item.finishedCount = 0;
        } else {
            // The award holds the claims still left, so finished is the target minus that: 5
            // allowed with 3 left gives 2 finished.
            item.finishedCount = item.targetCount - award.canReceiveTimes;
            item.targetTime = award.getEndTime();
        }
        items.add(item);
        return items;
    }

    /**
     * Puts every entry into one BannerTimerGroup that carries the module stat; an empty or null
     * entry list gives an empty result.
     */
    @NonNull
    private static List<ArchItem> createCountdown(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createCountdown: items is empty");
            return items;
        }
        BannerTimerGroup timerGroup = new BannerTimerGroup();
        timerGroup.stat = statModuleInfo;

        for (int i = 0; i < module.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = module.items.get(i);
            BannerTimerItem timerItem = new BannerTimerItem();
            timerItem.coverUrl = item.coverUrl;
            timerItem.name = item.name;
            timerItem.desc = TextUtils.isEmpty(item.customDesc) ? item.shortDesc : item.customDesc;
            // Every timer item gets the same module endTime, and its description prefers
            // customDesc over shortDesc.
            timerItem.remainingTime = module.endTime;
            timerItem.colors = new int[]{-4611960, -3294041};
            timerItem.stat = new StatItemInfo(statModuleInfo, item.bookId, item.name, i);

            String path = "/bookdetail";
            // targetType reader sends taps to the reader; any other value, including null, goes to
            // book detail. String.valueOf turns the numeric bookId into the query value.
            if ("reader".equals(module.targetType)) {
                path = "/reader";
            }
            timerItem.linkUrl = UriRouter.route(path)
                    .appendQueryParameter("bookId", String.valueOf(item.bookId))
                    .build().toString();
            timerGroup.timerItems.add(timerItem);
        }

        items.add(timerGroup);
        return items;
    }

    /**
     * Builds a tabbed ranking page where each entry is a section holding its own books list; the
     * spacer and header are added first.
     */
    @NonNull
    private static List<ArchItem> createRankList(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createRankList: items is empty");
            return items;
        }
        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);
        items.add(createTitleHeader(module, statModuleInfo));

        RankingPage rankingPage = new RankingPage();
        rankingPage.statistics = statModuleInfo;
        // Each section is cut to the length of its shortest one, capped at 8. Sections of 10, 6
        // and 12 books show 6 each; sections of 9, 12 and 15 show 8.
        int minBooks = minBookCount(module.items);
        if (minBooks < 2) {
            Log.w("BaseItemMapper", "createCard: books size is " + minBooks);
            // Drops the spacer and header already added, so a module whose shortest section has
            // fewer than two books shows nothing.
            items.clear();
            return items;
        } else if (minBooks > 8) {
            minBooks = 8;
        }
        for (int idx = 0; idx < module.items.size(); idx++) {
            ItemsBean section = module.items.get(idx);
            RankSection tab = new RankSection();
            tab.title = section.title;
            tab.subtitle = section.customDesc;
            // A section's stat uses id 0 and the section index; the book stats below use the
            // book's index within its section.
            tab.statistics = new StatItemInfo(statModuleInfo, 0, section.title, idx);
            for (int i = 0; i < minBooks; i++) {
                // get(i) stays in range because minBooks never exceeds the size of the shortest
                // section.
                HomePageBean.ModuleBean.ItemsBean item = section.books.get(i);
                com.lanrera.zxbook.book.list.rank.RankBookItem book = new com.lanrera.zxbook.book.list.rank.RankBookItem();
                book.statistics = new StatItemInfo(statModuleInfo, item.bookId, item.name, i);
                book.name = item.name;
                book.author = item.author;
                book.coverUrl = item.coverUrl;
                String path = "/bookdetail";
                if ("reader".equals(module.targetType)) {
                    path = "/reader";
                }
                book.linkUrl = UriRouter.route(path)
                        .appendQueryParameter("bookId", String.valueOf(item.bookId))
                        .build().toString();
                // Only the fifth book of a section (index 4) is flagged selected; when minBooks is
                // below 5, none is.
                book.selected = i == 4;
                tab.books.add(book);
            }
            // Tabs and sections are appended together, so tab k labels section k.
            rankingPage.tabs.add(new TabItem(tab.title));
            rankingPage.sections.add(tab);
        }

        items.add(rankingPage);
        return items;
    }

    /**
     * The first section sets the minimum and later ones can only lower it; an empty list returns
     * -1, which createRankList never sees because it rejects empty lists first. Every section
     * needs a non-null books list.
     */
    private static int minBookCount(List<ItemsBean> items) {
        int minBooks = -1;
        for (ItemsBean tab : items) {
            int count = tab.books.size();
            if (minBooks == -1) {
                minBooks = count;
            } else {
                minBooks = Math.min(minBooks, count);
            }
        }
        return minBooks;
    }

    /**
     * A non-positive endTime or the countDownNotShow flag picks the plain LinkItemModel; otherwise
     * a CountdownLinkItemModel carries endTime as countdownMillis. Both add the module title as a
     * title query parameter to module.linkUrl and use the module stat for exposure.
     */
    private static ArchItem createTitleHeader(ModuleBean module, StatModuleInfo statModuleInfo) {
        if (module.endTime <= 0 || module.countDownNotShow) {
            LinkItemModel header = new LinkItemModel();
            header.title = module.title;
            header.url = Uri.parse(module.linkUrl).buildUpon()
                    .appendQueryParameter("title", module.title)
                    .build().toString();
            header.exposure = statModuleInfo;
            return header;
        }
        CountdownLinkItemModel header = new CountdownLinkItemModel();
        header.title = module.title;
        header.url = Uri.parse(module.linkUrl).buildUpon()
                .appendQueryParameter("title", module.title)
                .build().toString();
        header.countdownMillis = module.endTime;
        header.exposure = statModuleInfo;
        return header;
    }

    /**
     * Lays entries out as two-book rows inside one PairGroupModel, after a spacer and a title
     * header.
     */
    @NonNull
    private static List<ArchItem> createRowSlide(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createRowSlide: items is empty");
            return items;
        }
        int size = module.items.size();
        // Fewer than eight entries returns an empty list, with no spacer or header.
        if (size < 8) {
            Log.w("BaseItemMapper", "createRowSlide: items size is " + size);
            return items;
        }
        // The first half and the second half are zipped into rows: 9 entries give count 4 and rows
        // (0,4), (1,5), (2,6), (3,7), leaving entry 8 unshown. An even size uses every entry.
        int count = size / 2;

        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);
        items.add(createTitleHeader(module, statModuleInfo));

        PairGroupModel group = new PairGroupModel();
        group.stat = statModuleInfo;
        for (int i = 0; i < count; i++) {
            PairItemRow row = new PairItemRow();
            row.stat = statModuleInfo;
            row.leftItem = mapGridBook(module, module.items.get(i), i, statModuleInfo);
            row.rightItem = mapGridBook(module, module.items.get(i + count), i + count, statModuleInfo);
            group.rows.add(row);
        }
        items.add(group);
        return items;
    }

    @NonNull
    private static List<ArchItem> createBannerRow(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createBannerRow: items is empty");
            return items;
        }
        ItemsBean item = module.items.get(0);

        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);

        CardData card = new CardData();
        card.coverUrl = item.imgUrl;
        card.title = item.title;
        card.desc = item.text;
        card.stat = new StatItemInfo(statModuleInfo, 0, item.title, 0);
        card.linkUrl = item.linkUrl;
        items.add(card);
        return items;
    }

    /**
     * Lays entries out as three-book rows inside one TripleGroupModel, after a spacer and a title
     * header.
     */
    @NonNull
    private static List<ArchItem> createTwoRow(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createTwoRow: items is empty");
            return items;
        }
        int size = module.items.size();
        if (size < 6) {
            Log.w("BaseItemMapper", "createTwoRow: items size is " + size);
            return items;
        }
        // The entries form three equal columns zipped into rows: 7 entries give count 2 and rows
        // (0,2,4), (1,3,5), dropping entry 6. Requiring at least six entries gives at least two
        // rows.
        int count = size / 3;

        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);
        items.add(createTitleHeader(module, statModuleInfo));

        TripleGroupModel group = new TripleGroupModel();
        group.stat = statModuleInfo;
        for (int i = 0; i < count; i++) {
            TripleItemRow row = new TripleItemRow();
            row.stat = statModuleInfo;
            row.leftItem = mapBookCard(module, module.items.get(i), i, statModuleInfo);
            row.middleItem = mapBookCard(module, module.items.get(i + count), i + count, statModuleInfo);
            row.rightItem = mapBookCard(module, module.items.get(i + count * 2), i + count * 2, statModuleInfo);
            group.rows.add(row);
        }
        items.add(group);
        return items;
    }

    /**
     * Builds the RankBookItem from the list e package, not the rank package one. The mark falls
     * back straight to bookMark and skips ranking, which is copied to its own field; the
     * description prefers customDesc.
     */
    @NonNull
    private static RankBookItem mapBookCard(ModuleBean module, @NonNull ItemsBean item, int idx, StatModuleInfo statModuleInfo) {
        RankBookItem book = new RankBookItem();
        book.coverUrl = item.coverUrl;
        if (!TextUtils.isEmpty(item.mark)) {
            book.mark = item.mark;
        } else {
            book.mark = item.bookMark;
        }
        book.name = item.name;
        book.desc = TextUtils.isEmpty(item.customDesc) ? item.shortDesc : item.customDesc;
        book.author = item.author;
        book.category = item.category;
        book.readingCount = item.readingCount;
        book.ranking = item.ranking;

        book.stat = new StatItemInfo(statModuleInfo, item.bookId, item.name, idx);
        String path = "/bookdetail";
        if ("reader".equals(module.targetType)) {
            path = "/reader";
        }
        book.linkUrl = UriRouter.route(path)
                .appendQueryParameter("bookId", String.valueOf(item.bookId))
                .build().toString();
        return book;
    }

    /**
     * Needs at least five entries: one wide downloadable card followed by a four-book shelf, with
     * spacers before and after.
     */
    @NonNull
    private static List<ArchItem> createOnePlusFour(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createOnePlusFour: items is empty");
            return items;
        }
        int size = module.items.size();
        if (size < 5) {
            Log.w("BaseItemMapper", "createOnePlusFour: items size is " + size);
            return items;
        }
        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);
        items.add(createTitleHeader(module, statModuleInfo));

        // Entry 0 becomes the wide card, entries 1 to 4 fill the shelf below it, and entries from
        // index 5 on are not shown.
        ItemsBean bookItem = module.items.get(0);
        SimpleDownloadableBookItem book = new SimpleDownloadableBookItem();
        book.coverUrl = bookItem.coverUrl;
        if (!TextUtils.isEmpty(bookItem.mark)) {
            book.mark = bookItem.mark;
        } else {
            // Unlike pickBookMark, this card falls back to ranking only and never to bookMark,
            // which is kept in its own field.
            book.mark = bookItem.ranking;
        }
        book.name = bookItem.name;
        book.bookName = bookItem.name;
        book.author = bookItem.author;
        book.desc = TextUtils.isEmpty(bookItem.customDesc) ? bookItem.shortDesc : bookItem.customDesc;
        book.category = bookItem.category;
        book.wordCount = formatWordCount(bookItem.wordCount);
        book.bookMark = bookItem.bookMark;
        book.readingCount = bookItem.readingCount;
        book.bookId = bookItem.bookId;
        // A download button reads a saved int stored under the book name joined with its id, or 0
        // when nothing is saved. A read button maps to 2, and any other value maps to -1.
        int state = -1;
        if ("download".equals(module.btn)) {
            state = 0;
        } else if ("read".equals(module.btn)) {
            state = 2;
        }
        book.downloadState = state == 0 ? PreferenceUtil.getInt(bookItem.name + bookItem.bookId, 0) : state;
        book.stat = new StatItemInfo(statModuleInfo, bookItem.bookId, bookItem.name, 0);
        // readUrl always opens the reader, while linkUrl follows targetType.
        book.readUrl = UriRouter.route("/reader")
                .appendQueryParameter("bookId", String.valueOf(bookItem.bookId))
                .build().toString();
        book.linkUrl = UriRouter.route("reader".equals(module.targetType) ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(bookItem.bookId))
                .build().toString();
        items.add(book);

        ShelfData group = new ShelfData();
        group.stat = statModuleInfo;
        for (int i = 1; i < 5; i++) {
            group.items.add(mapGridBook(module, module.items.get(i), i, statModuleInfo));
        }
        items.add(group);

        SpaceItemModel space2 = new SpaceItemModel();
        space2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space2.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space2);
        return items;
    }

    /**
     * Builds one or two four-book shelves after a spacer and a title header.
     */
    @NonNull
    private static List<ArchItem> createRow(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createRow: items is empty");
            return items;
        }
        int size = module.items.size();
        // At least four entries are needed to fill the first shelf.
        if (size < 4) {
            Log.w("BaseItemMapper", "createRow: items size is " + size);
            return items;
        }
        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);
        items.add(createTitleHeader(module, statModuleInfo));

        ShelfData group = new ShelfData();
        group.stat = statModuleInfo;
        for (int i = 0; i < 4; i++) {
            group.items.add(mapGridBook(module, module.items.get(i), i, statModuleInfo));
        }
        items.add(group);

        // A 16-dimen gap separates the first shelf from an optional second one.
        SpaceItemModel space2 = new SpaceItemModel();
        space2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space2.height = ResourceUtil.dimen(R.dimen.distance_16);
        items.add(space2);

        // Four to seven entries show one shelf. Eight or more show shelves of entries 0-3 and 4-7
        // and ignore the rest.
        if (size < 8) {
            return items;
        }
        ShelfData group2 = new ShelfData();
        group2.stat = statModuleInfo;
        for (int i = 4; i < 8; i++) {
            group2.items.add(mapGridBook(module, module.items.get(i), i, statModuleInfo));
        }
        items.add(group2);

        SpaceItemModel space3 = new SpaceItemModel();
        space3.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space3.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space3);
        return items;
    }

    /**
     * Reads targetType from the module and passes null as the dataType argument.
     */
    @NonNull
    private static ShelfBookItem mapGridBook(ModuleBean module, HomePageBean.ModuleBean.ItemsBean item, int idx, StatModuleInfo statModuleInfo) {
        return buildBookInfo("reader".equals(module.targetType), item, idx, statModuleInfo, null);
    }

    /**
     * When statModuleInfo is null the book gets no stat at all. Otherwise each stat gets the
     * entry's resultId with the detail and one_row_four_col track values, even for entries from
     * home-page modules. The mark comes from pickBookMark.
     */
    @NonNull
    private static ShelfBookItem buildBookInfo(boolean isTargetReader, HomePageBean.ModuleBean.ItemsBean item, int idx, StatModuleInfo statModuleInfo, String dataType) {
        ShelfBookItem book = new ShelfBookItem();
        book.name = item.name;
        book.author = item.author;
        book.coverUrl = item.coverUrl;
        book.mark = pickBookMark(item);
        if (statModuleInfo != null) {
            SearchItemInfo itemInfo = new SearchItemInfo(statModuleInfo, item.bookId, item.name, idx, dataType);
            itemInfo.setTrackInfo(item.resultId, "detail", "one_row_four_col");
            book.stat = itemInfo;
        }
        book.linkUrl = UriRouter.route(isTargetReader ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(item.bookId))
                .build().toString();
        return book;
    }

    /**
     * Has no minimum beyond one entry and shows every entry as a PlainBookItem in one
     * ShelfSection, between two spacers.
     */
    @NonNull
    private static List<ArchItem> createImageRow(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createImageRow: items is empty");
            return items;
        }
        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);
        items.add(createTitleHeader(module, statModuleInfo));

        ShelfSection shelf = new ShelfSection();
        shelf.stat = statModuleInfo;
        for (int i = 0; i < module.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = module.items.get(i);
            shelf.items.add(mapRowBook(module, item, i, statModuleInfo));
        }
        items.add(shelf);

        SpaceItemModel space2 = new SpaceItemModel();
        space2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space2.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space2);
        return items;
    }

    /**
     * Uses a plain StatItemInfo rather than a SearchItemInfo, so no search track values are
     * attached.
     */
    @NonNull
    private static PlainBookItem mapRowBook(ModuleBean module, @NonNull ItemsBean item, int i, StatModuleInfo statModuleInfo) {
        PlainBookItem book = new PlainBookItem();
        book.coverUrl = item.coverUrl;
        book.mark = pickBookMark(item);
        book.name = item.name;
        book.readingCount = item.readingCount;
        book.stat = new StatItemInfo(statModuleInfo, item.bookId, item.name, i);
        book.linkUrl = UriRouter.route("reader".equals(module.targetType) ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(item.bookId))
                .build().toString();
        return book;
    }

    /**
     * Lists every entry as a full-width downloadable book, each followed by a spacer, after the
     * title header.
     */
    @NonNull
    private static List<ArchItem> createColumn(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createColumn: items is empty");
            return items;
        }
        SpaceItemModel space = new SpaceItemModel();
        space.width = ViewGroup.LayoutParams.MATCH_PARENT;
        space.height = ResourceUtil.dimen(R.dimen.distance_8);
        items.add(space);
        items.add(createTitleHeader(module, statModuleInfo));
        // The button state is worked out once per module; only the download case is looked up per
        // book, from the saved int keyed by name plus bookId.
        int state = -1;
        if ("read".equals(module.btn)) {
            state = 2;
        } else if ("download".equals(module.btn)) {
            state = 0;
        }
        for (int i = 0; i < module.items.size(); i++) {
            HomePageBean.ModuleBean.ItemsBean item = module.items.get(i);
            int downloadState = state == 0 ? PreferenceUtil.getInt(item.name + item.bookId, 0) : state;
            // module.type is passed as the category, so it becomes each book's subtitle.
            items.add(mapBookItem(module, item, module.type, i, downloadState, statModuleInfo));
            SpaceItemModel space2 = new SpaceItemModel();
            space2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            space2.height = ResourceUtil.dimen(R.dimen.distance_8);
            items.add(space2);
        }
        return items;
    }

    /**
     * Same as fillBookItemWithInfo, but with no template info.
     */
    @NonNull
    private static <T extends DownloadableBookItem> T fillBookItem(T book, @Nullable ModuleBean module,
                                                                   ItemsBean item, String category, int i, int downloadState, StatModuleInfo statModuleInfo) {
        return fillBookItemWithInfo(book, module, item, category, i, downloadState, statModuleInfo, null);
    }

    /**
     * Copies the shared book fields into the given subclass instance and returns that same
     * instance. category becomes the subtitle, and downloadProgress starts at 0 on every call. The
     * stat merges the entry's resultId with the optional template info through copyTrackFrom.
     */
    @NonNull
    private static <T extends DownloadableBookItem> T fillBookItemWithInfo(T book, @Nullable ModuleBean module,
                                                                           ItemsBean item, String category, int i,
                                                                           int downloadState, StatModuleInfo statModuleInfo, SearchItemInfo itemInfo) {
        book.bookId = item.bookId;
        book.coverUrl = item.coverUrl;
        book.mark = pickBookMark(item);
        book.name = item.name;
        book.bookName = item.name;
        book.desc = TextUtils.isEmpty(item.customDesc) ? item.shortDesc : item.customDesc;
        book.author = item.author;
        book.wordCount = formatWordCount(item.wordCount);
        book.subtitle = category;
        book.downloadState = downloadState;
        book.downloadProgress = 0;
        SearchItemInfo info = new SearchItemInfo(statModuleInfo, item.bookId, item.name, i);
        info.copyTrackFrom(item.resultId, itemInfo);
        book.stat = info;
        // A null module, as in mapItems, sends linkUrl to /bookdetail; readUrl is the reader route
        // in every case.
        book.linkUrl = UriRouter.route(module != null && "reader".equals(module.targetType) ? "/reader" : "/bookdetail")
                .appendQueryParameter("bookId", String.valueOf(item.bookId))
                .build().toString();
        book.readUrl = UriRouter.route("/reader")
                .appendQueryParameter("bookId", String.valueOf(item.bookId))
                .build().toString();
        return book;
    }

    /**
     * Creates a fresh DownloadableBookItem for each call and fills it.
     */
    @NonNull
    private static DownloadableBookItem mapBookItem(@Nullable ModuleBean module, ItemsBean item, String category, int i, int downloadState, StatModuleInfo statModuleInfo) {
        return fillBookItem(new DownloadableBookItem(), module, item, category, i, downloadState, statModuleInfo);
    }

    /**
     * No spacer or header is added; all entries become CarouselItem models that share the module
     * stat and are indexed by their position.
     */
    @NonNull
    private static List<ArchItem> createEntry(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createEntry: items is empty");
            return items;
        }
        CarouselData carousel = new CarouselData();
        carousel.stat = statModuleInfo;
        for (int i = 0; i < module.items.size(); i++) {
            ItemsBean item = module.items.get(i);
            carousel.items.add(mapEntryItem(item, i, carousel.stat));
        }
        items.add(carousel);
        return items;
    }

    /**
     * Entry items have no book id, so the stat id is 0 and the title names the item.
     */
    private static CarouselItem mapEntryItem(@NonNull ItemsBean item, int i, StatModuleInfo statModuleInfo) {
        CarouselItem carouselItem = new CarouselItem();
        carouselItem.title = item.title;
        carouselItem.imageUrl = item.imgUrl;
        carouselItem.linkUrl = item.linkUrl;
        carouselItem.stat = new StatItemInfo(statModuleInfo, 0, item.title, i);
        return carouselItem;
    }

    /**
     * Puts every entry into one BannerGroup with the module stat; an empty or null entry list
     * gives an empty result.
     */
    @NonNull
    private static List<ArchItem> createBanner(ModuleBean module, StatModuleInfo statModuleInfo) {
        List<ArchItem> items = new ArrayList<>();
        if (module.items == null || module.items.isEmpty()) {
            Log.w("BaseItemMapper", "createBanner: items is empty");
            return items;
        }
        BannerGroup group = new BannerGroup();
        group.stat = statModuleInfo;
        for (int i = 0; i < module.items.size(); i++) {
            ItemsBean item = module.items.get(i);
            group.banners.add(mapBannerItem(item, i, statModuleInfo));
        }
        items.add(group);
        return items;
    }

    /**
     * A banner keeps only image, link and stat; its title appears only in the stat.
     */
    private static BannerItem mapBannerItem(@NonNull ItemsBean item, int i, StatModuleInfo statModuleInfo) {
        BannerItem carouselItem = new BannerItem();
        carouselItem.imageUrl = item.imgUrl;
        carouselItem.linkUrl = item.linkUrl;
        carouselItem.stat = new StatItemInfo(statModuleInfo, 0, item.title, i);
        return carouselItem;
    }

    /**
     * Returns null unless the entry has at least four books, and mapSearchItems then drops the
     * entry. Every book gets index 0, dataType book and a /bookdetail link. The result lists the
     * title first, then the book row, and module must be non-null because its keyword is read.
     */
    private static Collection<ArchItem> mapBookList(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        if (item.books == null || item.books.size() < 4) {
            return null;
        }
        // A derived module stat carries dataType as the template and booklistId as the module id,
        // so the books are tracked under the list rather than the search module.
        SearchModuleInfo statModuleInfo = new SearchModuleInfo(stat);
        statModuleInfo.template = dataType;
        statModuleInfo.moduleId = item.booklistId;
        ListItem list = new ListItem();
        for (int i = 0; i < item.books.size(); i++) {
            list.items.add(buildBookInfo(false, item.books.get(i), 0, statModuleInfo, "book"));
        }

        StatefulSearchItem title = new StatefulSearchItem();
        title.title = item.title;
        title.rankIndex = item.booklistId;
        title.keyword = module.keyword;
        // The title stat uses booklistId and the entry keyword, with the list's rank as its
        // position.
        SearchItemInfo itemInfo = new SearchItemInfo(statModuleInfo, item.booklistId, item.keyword, rank, "title");
        itemInfo.setTrackInfo(null, "booklist", "one_row_four_col");
        title.setItemInfo(itemInfo);
        return Arrays.asList(new ArchItem[]{title, list});
    }

    /**
     * The stat id and name come from the FreelistItem built from the entry, not from the entry's
     * own fields.
     */
    private static ArchItem mapFreeList(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        FreelistItem freelistItem = new FreelistItem(item);
        SearchItemInfo itemInfo = new SearchItemInfo(stat, freelistItem.taskFreelistId, freelistItem.name, rank, dataType);
        itemInfo.setTrackInfo(item.resultId, "booklist", "free_list");
        freelistItem.setItemInfo(itemInfo);
        return freelistItem;
    }

    /**
     * Wraps the entry in a BookSuggestItem whose text names its stat, with id 0 and the given
     * rank.
     */
    private static ArchItem mapExactAuthorSuggest(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        BookSuggestItem suggest = new BookSuggestItem(item);
        suggest.setItemInfo(new StatItemInfo(stat, 0, suggest.text, rank, dataType));
        return suggest;
    }

    /**
     * Same shape as the other suggest mappers, but produces an AuthorSuggestItem.
     */
    private static ArchItem mapAuthorSuggest(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        AuthorSuggestItem suggest = new AuthorSuggestItem(item);
        suggest.setItemInfo(new StatItemInfo(stat, 0, suggest.text, rank, dataType));
        return suggest;
    }

    /**
     * Word suggestions take their stat name from the suggestion text.
     */
    private static ArchItem mapSuggest(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        WordSuggestItem suggestItem = new WordSuggestItem(item);
        suggestItem.setItemInfo(new StatItemInfo(stat, 0, suggestItem.text, rank, dataType));
        return suggestItem;
    }

    /**
     * Passes no template info and an empty subtitle, unlike mapExactBook and mapNormalBook.
     */
    private static ArchItem mapExactBookSuggest(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        return fillBookItem(new ExactBookSuggestItem(), module, item, "", rank, downloadState, stat);
    }

    /**
     * Exact matches carry the book_exact and detail template values into the stat.
     */
    private static ArchItem mapExactBook(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        return fillBookItemWithInfo(new SearchResultItem(), module, item, "", rank, downloadState, stat, SearchItemInfo.create("book_exact", "detail"));
    }

    /**
     * Plain word matches carry the book_normal and detail template values.
     */
    private static ArchItem mapNormalBook(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        return fillBookItemWithInfo(new SearchItem(), module, item, "", rank, downloadState, stat, SearchItemInfo.create("book_normal", "detail"));
    }

    /**
     * The stat id is 0 and is named by the author field of the built BookInfoItem.
     */
    private static ArchItem mapAuthor(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        BookInfoItem authorItem = new BookInfoItem(item);
        SearchItemInfo itemInfo = new SearchItemInfo(stat, 0, authorItem.author, rank, dataType);
        itemInfo.setTrackInfo(item.resultId, "author", "author");
        authorItem.setItemInfo(itemInfo);
        return authorItem;
    }

    /**
     * Child books are filled only when the category exposes a non-null books list. Each child
     * shares the category's rank as its position and gets an empty subtitle.
     */
    private static ArchItem mapCategory(ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat, String dataType) {
        SearchResultCategory categoryItem = new SearchResultCategory(item);
        if (categoryItem.books != null) {
            for (ItemsBean book : categoryItem.books) {
                DownloadableBookItem bookItem = fillBookItem(new DownloadableBookItem(), module, book, "", rank, downloadState, stat);
                categoryItem.mBooks.add(bookItem);
            }
        }
        SearchItemInfo itemInfo = new SearchItemInfo(stat, categoryItem.id, categoryItem.name, rank, dataType);
        itemInfo.setTrackInfo(item.resultId, "booklist", "category_list");
        categoryItem.setItemInfo(itemInfo);
        return categoryItem;
    }

    /**
     * dataType must be non-null, since switching on null throws. Single-model types are wrapped
     * with Collections.singleton, which is immutable, so callers should only read the result or
     * addAll it. bookList can give two models or null, and any unknown dataType returns null.
     */
    @Nullable
    private static Collection<ArchItem> mapDataItem(@Nullable ModuleBean module, ItemsBean item, int rank, int downloadState, StatModuleInfo stat) {
        Collection<ArchItem> archItems = null;
        String dataType = item.dataType;
        switch (dataType) {
            case "exact_word_category":
                archItems = Collections.singleton(mapCategory(module, item, rank, downloadState, stat, dataType));
                break;
            case "exact_word_author":
                archItems = Collections.singleton(mapAuthor(module, item, rank, downloadState, stat, dataType));
                break;
            case "exact_word_book":
                archItems = Collections.singleton(mapExactBook(module, item, rank, downloadState, stat, dataType));
                break;
            case "word":
                archItems = Collections.singleton(mapNormalBook(module, item, rank, downloadState, stat, dataType));
                break;
            case "exact_word_freeList":
                archItems = Collections.singleton(mapFreeList(module, item, rank, downloadState, stat, dataType));
                break;
            case "exact_word_bookList":
                archItems = mapBookList(module, item, rank, downloadState, stat, dataType);
                break;
            case "exact_suggest_author":
                archItems = Collections.singleton(mapExactAuthorSuggest(module, item, rank, downloadState, stat, dataType));
                break;
            case "suggest_author":
                archItems = Collections.singleton(mapAuthorSuggest(module, item, rank, downloadState, stat, dataType));
                break;
            case "exact_suggest_book":
                archItems = Collections.singleton(mapExactBookSuggest(module, item, rank, downloadState, stat, dataType));
                break;
            case "suggest":
                archItems = Collections.singleton(mapSuggest(module, item, rank, downloadState, stat, dataType));
                break;
            default:
                break;
        }
        return archItems;
    }

    /**
     * Returns the first non-empty value of mark, then ranking; otherwise bookMark, even if it is
     * empty or null. With mark empty and ranking set, ranking wins over bookMark.
     */
    private static String pickBookMark(ItemsBean item) {
        return !TextUtils.isEmpty(item.mark)
                ? item.mark
                : !TextUtils.isEmpty(item.ranking)
                ? item.ranking
                : item.bookMark;
    }

    /**
     * Mapper for filter results, where the caller supplies the stat. The mark falls back to
     * bookMark without trying ranking, and the subtitle prefers customDesc.
     */
    public static ConditionQueryItem mapFilterItem(@NonNull ItemsBean itemsBean, StatItemInfo stat) {
        String wordCount = formatWordCount(itemsBean.wordCount);
        String mark = !TextUtils.isEmpty(itemsBean.mark)
                ? itemsBean.mark
                : itemsBean.bookMark;
        String subtitle = TextUtils.isEmpty(itemsBean.customDesc) ? itemsBean.shortDesc : itemsBean.customDesc;

        ConditionQueryItem item = new ConditionQueryItem(itemsBean.bookId,
                itemsBean.author, itemsBean.name, subtitle, itemsBean.coverUrl, itemsBean.endStatus, wordCount, mark);
        item.stat = stat;
        return item;
    }

    /**
     * Below 10,000 the count is printed whole with the character suffix. From 10,000 up it is
     * integer-divided by 10,000 and truncated, so 25,000 and 29,999 both become 2 with the
     * ten-thousand suffix.
     */
    private static String formatWordCount(int wordCount) {
        if (wordCount < 10000) {
            return wordCount + "字";
        }
        return wordCount / 10000 + "万字";
    }

    /**
     * Static, so it lasts for the whole process and is shared by every caller; nothing in this
     * class removes ids from it.
     */
    private static List<Long> seenBookIds = new ArrayList<>();

    /**
     * Records the id and returns true the first time it is seen, and returns false on any repeat:
     * 7 then 7 gives true then false. The long is boxed to Long, and contains compares by value,
     * scanning the list, so the cost grows with the number of ids seen.
     */
    public static boolean tryAddSeenId(long id) {
        if (seenBookIds.contains(id)) {
            return false;
        } else {
            seenBookIds.add(id);
            return true;
        }
    }
}
