// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): a hit region (one element) of a page.
package org.geometerplus.zlibrary.text.view;

public class ZLTextRegion {
    public interface Filter {
        boolean accepts(ZLTextRegion region);
    }

    public static final Filter AnyRegionFilter = region -> true;

    public static class Soul {
        public final int ParagraphIndex, StartElementIndex, EndElementIndex;

        public Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
            ParagraphIndex = paragraphIndex;
            StartElementIndex = startElementIndex;
            EndElementIndex = endElementIndex;
        }
    }

    private final Soul soul;
    public final ZLTextElementArea Area;

    public ZLTextRegion(ZLTextElementArea area) {
        Area = area;
        soul = new Soul(area.ParagraphIndex, area.ElementIndex, area.ElementIndex);
    }

    public Soul getSoul() {
        return soul;
    }
}
