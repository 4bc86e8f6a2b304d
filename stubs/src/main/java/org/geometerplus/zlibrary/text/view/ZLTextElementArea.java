// Stand-in for the app's FBReader fork (org.geometerplus, served by no registry): where an element of a page was laid out.
package org.geometerplus.zlibrary.text.view;

public class ZLTextElementArea extends ZLTextPosition {
    public final int ParagraphIndex, ElementIndex;
    public final int XStart, XEnd, YStart, YEnd;
    public final ZLTextElement Element;

    public ZLTextElementArea(int paragraphIndex, int elementIndex, int xStart, int xEnd, int yStart, int yEnd, ZLTextElement element) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
        XStart = xStart;
        XEnd = xEnd;
        YStart = yStart;
        YEnd = yEnd;
        Element = element;
    }

    @Override
    public int getParagraphIndex() {
        return ParagraphIndex;
    }

    @Override
    public int getElementIndex() {
        return ElementIndex;
    }

    @Override
    public int getCharIndex() {
        return 0;
    }

    int distanceTo(int x, int y) {
        int dx = x < XStart ? XStart - x : x > XEnd ? x - XEnd : 0;
        int dy = y < YStart ? YStart - y : y > YEnd ? y - YEnd : 0;
        return Math.max(dx, dy);
    }
}
