/*
 * Models a book catalog that arrives either as a flat chapter list or as volumes, and gives a flat
 * view of either shape. getChaptersIgnoreVolume flattens the volumes when no flat list exists, and
 * getLatestChapter takes the last chapter of that view. insert puts an older catalog in front, and
 * the result keeps the older catalog's shape.
 */
package com.lanrera.zxbook.book.catalog;

import com.lanrera.network.ServiceBean;
import com.lanrera.zxbook.book.detail.BookDetailChargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's catalog as the server sends it: either a flat chapter list or volumes of chapters.
 */
@ServiceBean
public class CatalogBean {
    public BookDetailChargeBean book;
    public List<ChapterBean> chapters;
    public List<VolumeBean> volumes;
    /**
     * Transient, so this flag is not serialized with the rest of the catalog.
     */
    public transient boolean fromCache;

    public List<ChapterBean> getChaptersIgnoreVolume() {
        // A flat list wins when present, and with neither shape the result is null; otherwise a
        // new list is built, so the volumes stay untouched.
        if (chapters != null || volumes == null) {
            return chapters;
        }
        List<ChapterBean> list = new ArrayList<>();
        for (VolumeBean volume : volumes) {
            if (volume.chapters != null) {
                list.addAll(volume.chapters);
            }
        }
        return list;
    }

    public ChapterBean getLatestChapter() {
        List<ChapterBean> list = getChaptersIgnoreVolume();
        // Null when the catalog has no chapters in either shape.
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * This catalog holds the chapters after the old catalog's latest one: puts the old ones in front.
     */
    public void insert(CatalogBean old) {
        if (book == null) {
            book = old.book;
        }
        // A flat old catalog makes the result flat: old chapters [1,2] plus new volumes holding
        // [3] and [4] give chapters [1,2,3,4] and volumes null.
        if (old.chapters != null) {
            List<ChapterBean> merged = new ArrayList<>(old.chapters);
            if (chapters != null) {
                merged.addAll(chapters);
            } else if (volumes != null) {
                for (VolumeBean volume : volumes) {
                    if (volume.chapters != null) {
                        merged.addAll(volume.chapters);
                    }
                }
            }
            chapters = merged;
            volumes = null;
        } else if (old.volumes != null) {
            List<VolumeBean> merged = new ArrayList<>(old.volumes);
            if (volumes != null) {
                for (VolumeBean volume : volumes) {
                    VolumeBean last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
                    // A new volume whose name matches the last merged volume continues it, so its
                    // chapters join that volume instead of forming a second volume with the same
                    // name.
                    if (last != null && last.name != null && last.name.equals(volume.name) && volume.chapters != null) {
                        last.chapters.addAll(volume.chapters);
                    } else {
                        merged.add(volume);
                    }
                }
            } else if (chapters != null && !merged.isEmpty()) {
                // With an old catalog in volumes, new flat chapters are appended to its last
                // volume.
                merged.get(merged.size() - 1).chapters.addAll(chapters);
            }
            volumes = merged;
            chapters = null;
        }
    }

    public static class ChapterBean {
        public long id;
        public long bookId;
        public String name;
        public int price;
        public int inBookIdx;
        public String cpChapterId;
    }

    public static class VolumeBean {
        public String name;
        public List<ChapterBean> chapters = new ArrayList<>();

        public VolumeBean() {
        }
    }
}
