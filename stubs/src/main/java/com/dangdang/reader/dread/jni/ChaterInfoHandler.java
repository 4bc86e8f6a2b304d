// Stand-in for the DangDang EPUB engine's ChaterInfoHandler: a chapter's pages and anchors as the
// engine fills them in.
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.format.DangPageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChaterInfoHandler {
    private final List<DangPageInfo> pageInfos = new ArrayList<>();
    private final Map<String, Integer> anchors = new HashMap<>();

    public List<DangPageInfo> getDangPageInfos() {
        return pageInfos;
    }

    /** The page of an anchor, or 0 when the chapter has no such anchor. */
    public int getPageIndexByAnchor(String anchor) {
        Integer page = anchors.get(anchor);
        return page == null ? 0 : page;
    }
}
