// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): the element areas of a laid-out page.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;

public class ZLTextElementAreaVector {
    private final List<ZLTextElementArea> areas = new ArrayList<>();

    public List<ZLTextElementArea> areas() {
        return areas;
    }

    public void add(ZLTextElementArea area) {
        areas.add(area);
    }

    public void clear() {
        areas.clear();
    }

    public ZLTextRegion findRegion(int x, int y, int maxDistance, ZLTextRegion.Filter filter) {
        return findRegion(x, y, maxDistance, filter, false);
    }

    /** The region of the nearest non-space element within maxDistance; with lineOnly, only on the line at y. */
    public ZLTextRegion findRegion(int x, int y, int maxDistance, ZLTextRegion.Filter filter, boolean lineOnly) {
        ZLTextRegion best = null;
        int bestDistance = maxDistance + 1;
        for (ZLTextElementArea a : areas) {
            if (a.Element instanceof ZLTextWord && " ".equals(((ZLTextWord) a.Element).Text)
                    || lineOnly && (y < a.YStart || y > a.YEnd)) {
                continue;
            }
            int d = a.distanceTo(x, y);
            if (d < bestDistance) {
                ZLTextRegion r = new ZLTextRegion(a);
                if (filter.accepts(r)) {
                    best = r;
                    bestDistance = d;
                }
            }
        }
        return best;
    }
}
