/*
 * Opens a purchased Dangdang EPUB and rebuilds the book's chapter list and table of contents from
 * its native structure. process checks the purchase, downloads the book and key files when either
 * is missing, loads the key and opens the file. initEpubInfo then builds one chapter per content
 * file, gives each a chapter id, binds file paths to the old chapters and swaps the new list in on
 * the UI thread. Chapter ids come from a table keyed by the old chapters' display names, with
 * hash-based fallbacks. buildChapter, addNavPoint and initEpubInfo share that table and a map from
 * file path to chapter.
 */
package com.lanrera.zxbook.reader.processor.dangdang;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;
import com.dangdang.reader.dread.jni.BookStructHandler;
import com.dangdang.reader.dread.jni.DangConfig;
import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.Md5Util;
import com.lanrera.lib.dangdang.CssAssets;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.cp.dangdang.DangDangException;
import com.lanrera.zxbook.cp.dangdang.DangDownloadManager;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.dang.DangPluginHelper;
import com.lanrera.zxbook.reader.error.ReaderException;
import com.lanrera.zxbook.reader.error.ReaderFailureException;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.book.BaseBookInfo;
import com.lanrera.zxbook.reader.model.book.BookBase;
import com.lanrera.zxbook.reader.model.book.ChargeableBook;
import com.lanrera.zxbook.reader.model.chapter.EpubOnlineChapter;
import com.lanrera.zxbook.reader.model.chapter.FileChapter;
import com.lanrera.zxbook.reader.model.chapter.TocEntry;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.utils.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * EPub 书籍处理器
 */
public class EPubProcessor {

    /**
     * Created eagerly with the class; the private constructor makes this the only instance.
     */
    private static EPubProcessor instance = new EPubProcessor();

    public static EPubProcessor getInstance() {
        return instance;
    }

    private EPubProcessor() {

    }

    /**
     * 读取书籍结构，仅仅是书籍结构
     */
    public void process(long uid, ChargeableBook book) throws ReaderException {
        StatsUtils.onEvent("read_epub_book", "reader", null);

        //加载当当插件
        DangPluginHelper.getInstance().ensurePluginReady();
        // The CSS copy must succeed before any reading setup, and the success stat event is sent
        // only after this check.
        if (!CssAssets.copyCss()) {
            throw new ReaderException("cp css fail.");
        }

        StatsUtils.onEvent("read_epub_book_success", "reader", null);

        //将阅读设置传给jni
        DangConfig.getInstance().setConfig(ReadingConfig.getInstance());
        // Reading settings reach the native side before the file is opened.
        CssAssets.init(AppHelper.getContext());
        Context context = AppHelper.getContext();

        //checkout purchase
        PurchaseInfo purchase = PurchaseManager.fetchPurchaseInfoFromServer(uid, book.getBookId());
        // A null purchase ends in ReaderException and a partial purchase in
        // ReaderFailureException; only a whole-book purchase goes on to open the file.
        if (purchase != null) {
            if (!purchase.buyWhole) {
                throw new ReaderFailureException("preview not support!");
            }

            String cpBookId = book.getCpBookId();

            //设置文件路径
            String filePath = CssAssets.getBookFilePath(context, cpBookId, true);
            String keyFilePath = CssAssets.getKeyFilePath(context, cpBookId, true);
            // If either file is missing, the download runs inline, before the key is read below.
            if (!new File(filePath).exists() || !new File(keyFilePath).exists()) {
                //如果书籍不存在，则下载
                DangDownloadManager.getInstance().download(cpBookId, true, book.isCanForceDownload());
            }
            //转换key
            String bookKeyStr = FileUtil.readText(keyFilePath);
            byte[] bookKeyArr = CssAssets.convertBookKey(bookKeyStr);
            // The init result is only logged; a failure does not stop the open.
            int initBookKeyRet = CssAssets.getDrmWarp().initBookKey(filePath, bookKeyArr, cpBookId, false);
            Logger2.info("EPubProcessor", "process: dangdang2: book key result: " + initBookKeyRet);
            //open for process
            BookStructHandler bookStructHandler = new BookStructHandler();
            // Open mode 2 is used here, while EpubStructLoader opens local files with mode 1. The
            // return code is only logged, and the handler collects the chapter and nav point lists
            // that initEpubInfo reads.
            int openChaterStructRet = CssAssets.getJniWarp().openFile(filePath, 2, bookStructHandler);
            Logger2.info("EPubProcessor", "process: openfile: " + openChaterStructRet + " want: 1");
            //init for dang
            initEpubInfo(book, bookStructHandler);
        } else {
            throw new ReaderException("dangdang: purchaseinfo empty!");
        }
    }

    /**
     * 修复章节ID
     *
     * @throws DangDangException 数据异常
     */
    private void initEpubInfo(ChargeableBook book, BookStructHandler bookStructHandler) throws DangDangException {
        List<DangChapter> chapters = bookStructHandler.getDangChapterList();
        List<DangNavPoint> navPoints = bookStructHandler.getNavPointList();
        // A null or empty chapter list counts as a broken file. It is reported, then both book and
        // key files are deleted so that the next process call downloads them again, and error code
        // 5 is thrown.
        if (chapters == null || chapters.size() == 0) {
            Logger2.error("EPubProcessor", "initEpubInfo: ", new Throwable("chapter null!"));
            reportFileError(book);
            deleteBookFiles(book);
            throw new DangDangException(5, "文件解析出错");
        }
        //NavPoints 索引
        Map<String /* fullSrc */, DangNavPoint> navPointsMap = new HashMap<>();
        // Nav points are indexed by full source path so that buildChapter can find the TOC node
        // for each content file.
        indexNavPoints(navPoints, navPointsMap);
        // 映射表 自定义id -> chapterId
        Map<String, Long> mappingTable = new HashMap<>();
        // Each old chapter's display name maps to its chapter id. Only BaseBookInfo chapters
        // contribute, and a repeated name keeps the last id.
        if (book.getChapters().size() > 0) {
            for (Chapter chapter : book.getChapters()) {
                if (chapter instanceof BaseBookInfo) {
                    BaseBookInfo chapter1 = (BaseBookInfo) chapter;
                    mappingTable.put(chapter1.getDisplayName(), chapter1.getChapterId());
                }
            }
        }
        // buildChapters fills this map with every new chapter by path, and buildNavPoints reads it
        // to link TOC entries to chapters.
        Map<String, BaseBookInfo> filePathMap = new HashMap<>();
        //# 构造出没有源 自定义id 的章节
        List<EpubOnlineChapter> bookChapters = buildChapters(chapters, book, mappingTable, navPointsMap, filePathMap);
        if (DangConfig.DEBUG) {
            for (EpubOnlineChapter bookChapter : bookChapters) {
                Logger2.info("EPubProcessor", "initEpubInfo: " + bookChapter);
            }
        }
        //# 将没有源ID的章节，补齐源ID
        for (int i = 0; i < bookChapters.size(); i++) {
            EpubOnlineChapter chapter = bookChapters.get(i);
            if (chapter.getChapterId() == 0) {
                int offset = i;
                //第一个章节向后查找，其余章节向前查找
                boolean forward = i == 0;
                // The walk stops at the first non-zero id or at the end of the list in its
                // direction. A chapter that only sees zeros falls back to its path hash below.
                while (chapter.getChapterId() == 0
                        && (!forward && offset > 0 || forward && offset < bookChapters.size() - 1)) {
                    if (!forward && i == 0) {
                        forward = true;
                    }
                    if (forward) {
                        offset++;
                    } else {
                        offset--;
                    }
                    EpubOnlineChapter temp = bookChapters.get(offset);
                    //拷贝动作
                    chapter.setChapterId(temp.getChapterId());
                    if (TextUtils.isEmpty(chapter.getTitle())) {
                        chapter.setChapterName(temp.getTitle());
                    }
                }
                if (chapter.getChapterId() == 0) {
                    chapter.setChapterId(chapter.hashId);
                }
            }
        }
        //更新绑定关系
        List<Chapter> allChapters = book.getChapters();
        // Binding is by position: the i-th old chapter takes the i-th new chapter's file path, up
        // to the length of the shorter list. The old chapters are still in the book at this point.
        for (int i = 0; i < allChapters.size() && i < bookChapters.size(); i++) {
            Chapter chapter = allChapters.get(i);
            if (chapter instanceof FileChapter) {
                FileChapter c = (FileChapter) chapter;
                c.setFilePath(bookChapters.get(i).filePath);
            }
        }
        //稍微给最后一个章节对其处理
        List<Chapter> currentChapters = book.getChapters();
        // The new last chapter takes the old last chapter's index, even when the two lists differ
        // in length.
        if (currentChapters.size() > 0 && bookChapters.size() > 0) {
            Chapter lastChapter = currentChapters.get(currentChapters.size() - 1);
            if (lastChapter instanceof BookBase) {
                int realIndex = ((BookBase) lastChapter).getChapterIndex();
                EpubOnlineChapter c = bookChapters.get(bookChapters.size() - 1);
                c.setIndex(realIndex);
            }
        }
        // Blocks until the UI thread has swapped in the new chapters, so the TOC step below and
        // later callers see the full list.
        ThreadUtil.runOnUiThreadBlocking(() -> {
            //处理完毕填充
            book.getChapters().clear();
            book.getChapters().addAll(bookChapters);
        });
        //目录
        buildNavPoints(navPoints, book, mappingTable, filePathMap);

    }

    /**
     * 文件异常错误上报
     */
    private void reportFileError(ChargeableBook book) {
        // md5 and size are computed and sent only when the book file exists; full is always sent
        // as true.
        long bookId = book.getBookId();
        Context context = AppHelper.getContext();
        String cpBookId = book.getCpBookId();
        String filePath = CssAssets.getBookFilePath(context, cpBookId, true);
        File file = new File(filePath);
        boolean exists = file.exists();
        String md5 = null;
        long fileSize = 0;
        if (exists) {
            md5 = Md5Util.md5File(file);
            fileSize = file.length();
        }
        Map<String, String> values = new HashMap<>();
        values.put("book_id", String.valueOf(bookId));
        values.put("full", String.valueOf(true));
        values.put("exists", String.valueOf(exists));
        if (exists) {
            values.put("md5", md5);
            values.put("size", String.valueOf(fileSize));
        }
        Logger2.error("EPubProcessor", "dangdang book file error! " + values);
        StatsUtils.onEvent("dang_file_error", "reader", values);
    }

    /**
     * 删除书籍的相关文件
     */
    private void deleteBookFiles(ChargeableBook book) {

        // Deletes the book file, then the key file. Delete results are not checked, so a missing
        // file is not an error here.
        String path = CssAssets.getBookFilePath(AppHelper.getContext(), book.getCpBookId(), true);
        File file = new File(path);
        file.delete();

        path = CssAssets.getKeyFilePath(AppHelper.getContext(), book.getCpBookId(), true);
        file = new File(path);
        file.delete();
    }


    /**
     * 处理目录信息
     *
     * @param navPoints     遍历的节点
     * @param book          相关书籍对象
     * @param mappingTable  <customId, chapterId>
     * @param filePathTable <filePath, realChapter>
     */
    private List<TocEntry> buildNavPoints(List<DangNavPoint> navPoints,
                                          ChargeableBook book,
                                          final Map<String, Long> mappingTable,
                                          final Map<String, BaseBookInfo> filePathTable) {
        ArrayList<TocEntry> entries = new ArrayList<>();
        for (DangNavPoint navPoint : navPoints) {
            addNavPoint(entries, navPoint, book, mappingTable, filePathTable);
        }
        return entries;
    }

    /**
     * 添加目录节点及其子节点
     *
     * @param entries       添加的目标
     * @param navPoint      导航对象
     * @param book          书籍对象
     * @param mappingTable  chapterId 映射表
     * @param filePathTable realChapter映射表
     */
    private void addNavPoint(ArrayList<TocEntry> entries, DangNavPoint navPoint,
                             ChargeableBook book,
                             final Map<String, Long> mappingTable,
                             final Map<String, BaseBookInfo> filePathTable) {
        TocEntry entry = new TocEntry();
        entry.title = navPoint.labelText;
        entry.contentUrl = navPoint.anchor;
        entry.href = entry.title;

        // Each ancestor adds its label in front of the href and four spaces in front of the title.
        // Example: node Sec under Ch1 under Part gets href Part-Ch1-Sec and a title with eight
        // leading spaces.
        DangNavPoint tmp = navPoint;
        while (tmp.parent != null) {
            tmp = tmp.parent;
            entry.href = String.format("%s-%s", tmp.labelText, entry.href);
            entry.title = String.format("    %s", entry.title);
        }

        // The lookup key is the CP book id followed by the absolute href hash, zero-padded to 11
        // digits. buildChapter builds the same key from the same label chain, so an entry and its
        // chapter look up the same id. A missing key gives the string null.
        String chapterId = String.format(Locale.CHINA, "%s%011d"
                , book.getCpBookId(), Math.abs(entry.href.hashCode()));
        entry.chapterId = mappingTable != null ? String.valueOf(mappingTable.get(chapterId)) : entry.href.hashCode() + "";
        // filePathTable holds every chapter that buildChapters made. A null here means this nav
        // point's file got no chapter, as with a skipped postface page.
        EpubOnlineChapter chapter = (EpubOnlineChapter) filePathTable.get(navPoint.fullSrc);
        if (navPoint.fullSrc.endsWith("paytip.html")
                || chapter == null) {
            //设置为免费章节
            entry.free = true;
            //章节ID指定为需购买
            entry.chapterId = "CHAPTER_ID_NEED_BUY";
        }
        //建立目录项与章节的双向关联
        if (chapter != null) {
            // A chapter gains several entries when more than one nav point refers to its file.
            if (chapter.tocEntries == null) {
                chapter.tocEntries = new ArrayList<>();
            }
            chapter.tocEntries.add(entry);
            entry.chapter = chapter;
        }

        entries.add(entry);
        if (navPoint.subPoints != null) {
            for (DangNavPoint subPoint : navPoint.subPoints) {
                addNavPoint(entries, subPoint, book, mappingTable, filePathTable);
            }
        }

    }

    /**
     * 构造没有章节ID的章节列表<br>
     * 主要和当当目录进行绑定
     *
     * @param chapters     DangChapter 章节
     * @param book         书籍对象
     * @param mappingTable 固定映射表
     * @param navPointsMap 目录索引
     * @param filePathMap  路径 --EpubOnlineChapter
     */
    private List<EpubOnlineChapter> buildChapters(List<DangChapter> chapters,
                                                  ChargeableBook book,
                                                  @NonNull final Map<String, Long> mappingTable,
                                                  final Map<String, DangNavPoint> navPointsMap,
                                                  final Map<String, BaseBookInfo> filePathMap) {
        ArrayList<EpubOnlineChapter> epubChapters = new ArrayList<>();
        HashSet<Long> ids = new HashSet<>();
        // Files whose path ends in postface.xhtml get no chapter and no filePathMap entry.
        for (DangChapter chapter : chapters) {
            //跳过后记页面
            if (chapter.getPath().endsWith("postface.xhtml")) {
                continue;
            }
            epubChapters.add(buildChapter(chapter, book, ids, mappingTable, navPointsMap, filePathMap));
        }
        return epubChapters;
    }

    /**
     * 构造epub章节，这里处理章节ID问题，助记
     *
     * @param chapter       源章节
     * @param book          处理上下文
     * @param ids           ids 记录去重ID
     * @param mappingTable  映射<customChapterId, chapterId>
     * @param navPointsMap  目录索引
     * @param filePathTable filePath
     */
    private EpubOnlineChapter buildChapter(@NonNull DangChapter chapter,
                                           ChargeableBook book,
                                           Set<Long> ids,
                                           @NonNull final Map<String, Long> mappingTable,
                                           final Map<String, DangNavPoint> navPointsMap,
                                           final Map<String, BaseBookInfo> filePathTable) {
        EpubOnlineChapter ret = new EpubOnlineChapter();
        ret.setFilePath(chapter.getPath());
        ret.dangChapter = chapter;
        ret.indexInBook = chapter.getIndexInBook();
        // The absolute path hash is the fallback id both here and in initEpubInfo.
        ret.hashId = Math.abs(chapter.getPath().hashCode());
        // bookName holds the key file path, and EpcoProcessor deletes the file at this path when
        // the page count is negative.
        ret.bookName = CssAssets.getKeyFilePath(AppHelper.getContext(), book.getCpBookId(), true);

        //查找目录节点
        DangNavPoint navPoint = navPointsMap.get(chapter.getPath());

        // Chapters with no nav point get no id here. initEpubInfo later gives every id of 0 a
        // neighbour's id, or its hashId when no neighbour has one.
        if (navPoint != null) {
            //目录章节不为空
            ret.setChapterName(navPoint.labelText);
            ret.tocIndex = 2;
            ret.bookId = navPoint.labelText;
            DangNavPoint tmp = navPoint;

            // This follows the same label chain as addNavPoint's href, so both compute the same
            // mapping key; the chapter name gains four spaces per ancestor.
            while (tmp.parent != null) {
                tmp = tmp.parent;
                ret.bookId = String.format("%s-%s", tmp.labelText, ret.bookId);
                ret.setChapterName("    " + ret.getTitle());
            }
            String chapterId = String.format(Locale.CHINA, "%s%011d"
                    , book.getCpBookId(), Math.abs(ret.bookId.hashCode()));
            Long mappingChapterId = mappingTable.get(chapterId);
            long useId = mappingChapterId == null ? 0L : mappingChapterId;
            //缓存的章节id
            if (useId != 0) {
                // cachedChapterId keeps the mapped id even when a different id is chosen below.
                ret.cachedChapterId = useId;
            }
            //映射的id不可用时，从hashId开始递减查找未被占用的id
            if (useId == 0 || ids.contains(useId)) {
                // The mapped id is dropped when it is missing or already taken by an earlier
                // chapter. The search then counts down from hashId and skips 0, ids already used
                // and any id in the mapping table. Example: with hashId 1000, 1000 already used
                // and 999 mapped, the chapter gets 998.
                for (useId = ret.hashId; useId == 0 || ids.contains(useId) || mappingTable.values().contains(useId); useId--) {
                }
            }
            ids.add(useId);
            ret.setChapterId(useId);
        }
        // Every chapter is recorded, with or without a nav point, so buildNavPoints can link any
        // file that has one.
        filePathTable.put(chapter.getPath(), ret);
        return ret;
    }


    /**
     * @param tmNavPoints 当当目录节点列表
     */
    private void indexNavPoints(List<DangNavPoint> tmNavPoints
            , Map<String /* fullSrc */, DangNavPoint> navPointsMap) {
        // The walk is depth-first with each parent before its children, so the first node for a
        // source wins: a parent and a child that share a file both map to the parent.
        for (DangNavPoint navPoint : tmNavPoints) {
            // 保留source/location相同的第一个节点
            if (!navPointsMap.containsKey(navPoint.fullSrc)) {
                navPointsMap.put(navPoint.fullSrc, navPoint);
            }
            if (navPoint.subPoints != null) {
                indexNavPoints(navPoint.subPoints, navPointsMap);
            }
        }
    }

}
