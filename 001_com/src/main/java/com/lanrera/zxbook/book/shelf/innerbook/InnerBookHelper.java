/*
 * Imports books bundled as an app asset zip into local caches and the user's shelf.
 * importInnerBooks first unpacks the asset into an "inner-book" folder under the external files
 * directory. It then walks each numeric-named folder, caching the "detail" JSON, the "catalog" and
 * numeric chapter files, and adds a shelf record built from the detail. A preference flag is set
 * only when every book folder succeeds, so a failed run repeats the whole unzip and import on the
 * next call.
 */
package com.lanrera.zxbook.book.shelf.innerbook;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.lanrera.android.log.Logger2;
import com.lanrera.android.util.AppHelper;
import com.lanrera.android.util.FileUtil;
import com.lanrera.android.util.IOUtil;
import com.lanrera.android.util.JsonUtil;
import com.lanrera.zxbook.base.cache.CacheCategory;
import com.lanrera.zxbook.base.cache.CacheManager;
import com.lanrera.zxbook.book.BookManager;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;
import com.lanrera.zxbook.user.shelf.BookShelfManager;
import com.lanrera.zxbook.user.shelf.BookShelfRecord;
import com.lanrera.zxbook.utils.PreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class InnerBookHelper {
    private static final InnerBookHelper INSTANCE = new InnerBookHelper();

    public static InnerBookHelper getInstance() {
        return INSTANCE;
    }

    private InnerBookHelper() {
    }

    public void importInnerBooks(long uid) {
        if (PreferenceUtil.getBoolean("inner_book_1000030", false)) {
            return;
        }
        // Unzip failures are only logged, and the import then works on whatever files are present.
        unzipAsset("inner-book.zip");

        if (checkAllBooks(uid)) {
            PreferenceUtil.putBoolean("inner_book_1000030", true);
        }
    }

    private boolean checkAllBooks(long uid) {
        String baseDir = getBaseDir();
        if (baseDir == null) {
            return false;
        }
        File f = new File(baseDir);
        if (f.isDirectory()) {
            // Only numeric folder names are taken as book ids. The loop stops at the first book
            // with no usable detail, and records added before it remain on the shelf.
            for (File it : f.listFiles()) {
                if (isNumeric(it.getName())) {
                    if (!addBookFromDir(it.getName(), uid)) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a "detail" file parsed. Catalog and chapter files are cached either
     * way.
     */
    private boolean addBookFromDir(String dirName, long uid) {
        File iFile = new File(getBaseDir(), String.valueOf(dirName));
        BookDetailChargeBean detailBean = null;
        if (iFile.isDirectory()) {
            for (File it : iFile.listFiles()) {
                if (it.isFile()) {
                    if (it.getName().equals("detail")) {
                        detailBean = JsonUtil.fromJson(readFileContent(dirName, "detail"), BookDetailChargeBean.class);
                        if (detailBean != null) {
                            // Points the cover at the sibling "cover" file by rewriting the path,
                            // e.g. .../inner-book/123/detail becomes .../inner-book/123/cover.
                            detailBean.coverUrl = it.getAbsolutePath().replace("detail", "cover");
                        }
                        String content = JsonUtil.toJson(detailBean);
                        CacheManager.getInstance().putString(CacheCategory.BookDetail, dirName, content);
                    } else if (it.getName().equals("catalog")) {
                        String catalog = readFileContent(dirName, "catalog");
                        // dirName already passed isNumeric, so parseLong cannot throw here, and
                        // the same holds for chapter file names below.
                        BookManager.getInstance().saveCatalogCache(Long.parseLong(dirName), catalog);
                    } else if (isNumeric(it.getName())) {
                        //chapters
                        String chapterContent = readFileContent(dirName, it.getName());
                        BookManager.getInstance().cacheContent(Long.parseLong(dirName), Long.parseLong(it.getName()), chapterContent);
                    }
                }
            }
        }
        if (detailBean != null) {
            Logger2.debug("InnerBookHelper", "addBook: " + detailBean.toString());
            // The record uses the book's id, name, local cover path and last chapter index from
            // the parsed detail.
            BookShelfRecord record = new BookShelfRecord(detailBean.id, detailBean.name, "", detailBean.coverUrl,
                    3, "推荐", detailBean.lastChapterInBookIdx);
            BookShelfManager.getInstance().addRecord(record, uid);
            return true;
        }
        return false;
    }

    /**
     * Anything Long.valueOf accepts counts, including signed forms such as "-5" or "+7"; null and
     * out-of-range values do not.
     */
    private boolean isNumeric(String str) {
        try {
            Long.valueOf(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Creates the folder if it is absent. Returns null when external storage is unavailable, the
     * folder cannot be created or any exception occurs.
     */
    private String getBaseDir() {
        try {
            File dir = AppHelper.getContext().getExternalFilesDir(null);
            if (dir == null) {
                Log.e("InnerBookHelper", "externalFilesDir == null");
                return null;
            }
            File file = new File(dir, "inner-book");

            if (!file.exists() && !file.mkdirs()) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger2.error("InnerBookHelper", "getFile exception : " + e);
            return null;
        }
    }

    private String readFileContent(String bookDir, String file) {
        // Resolves the base folder again on each call, which creates it if it has been removed.
        File bookDirFile = new File(getBaseDir(), bookDir);
        return FileUtil.readText(new File(bookDirFile, file).getPath());
    }


    @WorkerThread
    private void unzipAsset(String zipName) {
        // 1 MiB copy buffer, reused for every entry.
        byte[] buffer = new byte[1024 * 1024];
        int len;
        Context context = AppHelper.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            Logger2.error("InnerBookHelper", "externalFilesDir == null");
            return;
        }
        File file = new File(dir, "inner-book");

        if (!file.exists() && !file.mkdirs()) {
            return;
        }
        String base = file.getAbsolutePath();

        InputStream inputStream;
        OutputStream outputStream = null;
        ZipEntry entry;
        ZipInputStream zipInputStream = null;
        List<String> unzipFileList = new ArrayList<>();
        try {
            // Empties the folder first, so books from an earlier extraction do not remain.
            IOUtil.deleteChildren(file);
            inputStream = context.getAssets().open(zipName);
            // 以ZIP的形式来读文件
            zipInputStream = new ZipInputStream(inputStream);
            // 获取下一个压缩文件
            while ((entry = zipInputStream.getNextEntry()) != null) {

                String entryName = entry.getName();
                if (!entry.isDirectory()) {
                    String entryPath = base + File.separator + entryName;
                    unzipFileList.add(entryPath);
                    // Each file is written under a "temp" suffix and renamed only after the whole
                    // archive has been read. A failure part way through therefore leaves no final
                    // file behind.
                    File entryFile = new File(entryPath + "temp");
                    if (entryFile.exists()) {
                        entryFile.delete();
                    }
                    outputStream = new FileOutputStream(entryFile);
                    while ((len = zipInputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, len);
                    }
                    // 这个必须放在这里，表示创建完文件后，需要关闭流。
                    outputStream.close();
                } else {
                    // Strips the trailing "/" that marks a directory entry.
                    entryName = entryName.substring(0, entryName.length() - 1);
                    String unzipToPath = base + File.separator + entryName;
                    File f = new File(unzipToPath);
                    f.mkdirs();

                }
                // 跳过当前条目
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            for (String it : unzipFileList) {
                File tempFile = new File(it + "temp");
                File move = new File(it);
                // An existing file at the final path is deleted first so renameTo can take its
                // place.
                if (move.exists()) {
                    move.delete();
                }
                tempFile.renameTo(move);
            }
        } catch (IOException e) {
            // Removes both the temp and the final files of every entry reached so far.
            Logger2.error("InnerBookHelper", "unZipFile exception : " + e);
            for (String it : unzipFileList) {
                File tempFile = new File(it + "temp");
                File move = new File(it);
                if (tempFile.exists()) {
                    IOUtil.deleteQuietly(tempFile);
                }
                if (move.exists()) {
                    IOUtil.deleteQuietly(move);
                }
            }
        } finally {
            // Closes the streams on the error path; on success they are already closed.
            IOUtil.closeQuietly(zipInputStream);
            IOUtil.closeQuietly(outputStream);
        }
    }
}
