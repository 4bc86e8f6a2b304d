/*
 * Loads a book's chapter list, preferring chapters already stored for the path. Otherwise it
 * parses the file once, stores the result and converts it to Chapter objects. An empty list comes
 * back when nothing was stored and parsing finds no chapters.
 */
package com.lanrera.zxbook.reader.parse;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalChapterLoader {
    /**
     * Must run off the main thread, since it reads storage and may parse the whole file.
     */
    @WorkerThread
    public static List<Chapter> loadChapters(@NonNull String bookOriginalPath) throws IOException {
        List<LocalTextChapter> localChapters = LocalTextChapter.loadByPath(bookOriginalPath);

        if (localChapters == null || localChapters.isEmpty()) {
            try {
                localChapters = ChapterFileParser.getInstance().parseFile(bookOriginalPath);
                // The parsed list is passed to insert as returned, even when null or empty.
                LocalTextChapter.insert(localChapters);
            } finally {
                // Requests collection and finalisation of the large parse buffers whether or not
                // parsing threw. Any exception still reaches the caller.
                System.gc();
                System.runFinalization();
            }
            if (localChapters != null && !localChapters.isEmpty()) {
                return convertChapters(localChapters);
            }
        } else {
            return convertChapters(localChapters);
        }

        return new ArrayList<>();
    }

    private static List<Chapter> convertChapters(List<LocalTextChapter> localChapters) {
        List<Chapter> chapters = new ArrayList<>(localChapters.size());
        for (LocalTextChapter localChapter : localChapters) {
            chapters.add(LocalTextChapter.createChapter(localChapter));
        }
        return chapters;
    }
}
